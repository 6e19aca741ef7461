package com.lorleza.wifi.sdk.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One access point of the list. Parcelable for extras, Serializable for SdkUtils.deepCopy.
 */
public class WifiVo implements Parcelable, Serializable {
    public String ssid;
    public String bssid;
    public String password;
    // encryption type: 0 open, 1 WEP, 2 WPA, 3 other, -1 unknown
    public int level;
    // saved network id, -1 when none
    public int priority;
    // 1 for a carrier (portal) AP
    public int height;
    // 1 when the cloud lets the password be shared
    public int width;
    // 1 when the ssid is blacklisted
    public int speed;
    public int rssi;
    // signal icon drawable id
    public int frequency;
    // ScanResult.frequency in MHz
    public int securityType;
    // signal label
    public String address;
    // store name, phone and address
    public String province;
    public String city;
    public String district;
    public int channel;
    // store logo url
    public String url;
    public int status;
    // service type: 0 or 1
    public int version;
    public String extra;
    // web card url
    public String token;
    public String title;
    public int count;
    public int index;
    public String message;
    // 1 when "share" was checked in the password dialog
    public int flags;
    public String storeName;

    public WifiVo() {
    }

    protected WifiVo(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        password = in.readString();
        level = in.readInt();
        priority = in.readInt();
        height = in.readInt();
        width = in.readInt();
        speed = in.readInt();
        rssi = in.readInt();
        frequency = in.readInt();
        securityType = in.readInt();
        address = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        channel = in.readInt();
        url = in.readString();
        status = in.readInt();
        version = in.readInt();
        extra = in.readString();
        token = in.readString();
        title = in.readString();
        count = in.readInt();
        index = in.readInt();
        message = in.readString();
        flags = in.readInt();
        storeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(password);
        dest.writeInt(level);
        dest.writeInt(priority);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(speed);
        dest.writeInt(rssi);
        dest.writeInt(frequency);
        dest.writeInt(securityType);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeInt(channel);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeInt(version);
        dest.writeString(extra);
        dest.writeString(token);
        dest.writeString(title);
        dest.writeInt(count);
        dest.writeInt(index);
        dest.writeString(message);
        dest.writeInt(flags);
        dest.writeString(storeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WifiVo> CREATOR = new Creator<WifiVo>() {
        @Override
        public WifiVo createFromParcel(Parcel in) {
            return new WifiVo(in);
        }

        @Override
        public WifiVo[] newArray(int size) {
            return new WifiVo[size];
        }
    };
}

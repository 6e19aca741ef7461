/*
 * Static helpers for the SDK: a throttled toast with a cached typeface, a request JSON built from
 * SdkManager fields and Wi-Fi details, a serialization-based deep copy, string and screen checks,
 * a localized label, a config lookup with a BitmapLoader fallback, and device manufacturer and
 * model. Several helpers read shared singletons such as ToastThrottle, FontCache, SdkManager,
 * ConfigStore and TextConfig, and do nothing or return null when SdkManager has no context. Caught
 * JSON and serialization errors are printed, not thrown.
 */
package com.lorleza.wifi.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.core.BitmapLoader;
import com.lorleza.wifi.sdk.core.ConfigStore;
import com.lorleza.wifi.sdk.core.FontCache;
import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.core.TextConfig;
import com.lorleza.wifi.sdk.core.ToastThrottle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkUtils {

  /**
   * 显示Toast并应用自定义字体，同一文本在5秒内只显示一次
   */
  public static void showToast(String msg, int duration) {
    ToastThrottle throttle = ToastThrottle.getInstance();

    // Throttling is per exact message text: a message last shown at t=1000 ms is skipped at t=4000
    // (3000 < 5000) and shown again at t=7000 (6000 ms). The timestamp is recorded only after a
    // toast is actually shown.
    Long lastShown = throttle.lastShown.get(msg);
    if (lastShown != null) {
      Long now = System.currentTimeMillis();
      if (now - lastShown < 5000) {
        return;
      }
    }

    SdkManager manager = SdkManager.getInstance();
    Context currentContext = SdkManager.getContext();
    // Without a context nothing is shown and no timestamp is stored, so the next call tries again.
    if (currentContext == null) {
      return;
    }

    Toast toast = Toast.makeText(currentContext, msg, duration);
    FontCache cache = FontCache.getInstance();
    Typeface font = cache.getTypeface("");
    // a text toast has no view in an app that targets Android 11 or later
    if (font != null && toast.getView() != null) {
      // The text is taken to be the first child of the toast view; if that child is not a TextView
      // the default font stays.
      ViewGroup group = (ViewGroup) toast.getView();
      View childAt = group.getChildAt(0);
      if (childAt instanceof TextView) {
        ((TextView) childAt).setTypeface(font);
      }
    }

    toast.show();
    throttle.lastShown.put(msg, System.currentTimeMillis());
  }

  /**
   * 构造一个JSON对象
   *
   * @return JSON数据对象
   */
  public static JSONObject buildRequestJson(boolean status, String ssid, String bssid,
                                            int networkType, int signStrength) {
    // Keys come from StringDecoder rather than literals; each optional key is decoded only when
    // its value is added.
    String versionString = StringDecoder.decode(new byte[]{});
    String infoString = StringDecoder.decode(new byte[]{});
    String uidString = StringDecoder.decode(new byte[]{});
    String statusString = StringDecoder.decode(new byte[]{});
    String typeString = StringDecoder.decode(new byte[]{});
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(versionString, "2.2.2");
      jsonObject.put(infoString, SdkManager.info);
      jsonObject.put(uidString, SdkManager.uid);
      jsonObject.put(statusString, status);
      jsonObject.put(typeString, networkType);
      // ssid and bssid are left out when null, and a signStrength of 0 or below leaves its key out
      // entirely.
      if (ssid != null) {
        jsonObject.put(StringDecoder.decode(new byte[]{}), ssid);
      }

      if (bssid != null) {
        jsonObject.put(StringDecoder.decode(new byte[]{}), bssid);
      }

      if (signStrength > 0) {
        jsonObject.put(StringDecoder.decode(new byte[]{}), signStrength);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonObject;
  }

  /**
   * 序列化实例对象的深度复制
   */
  public static <T extends Serializable> T deepCopy(T t) {
    // Copies by writing t to an in-memory object stream and reading it back, so every object
    // reachable from t must be serializable. Any failure, such as a NotSerializableException,
    // yields null, as does a null argument.
    T deepCopy = null;
    if (t != null) {
      ByteArrayOutputStream bos = null;
      ObjectOutputStream oos = null;
      ByteArrayInputStream bis = null;
      ObjectInputStream ois = null;
      try {
        bos = new ByteArrayOutputStream();
        oos = new ObjectOutputStream(bos);
        oos.writeObject(t);

        bis = new ByteArrayInputStream(bos.toByteArray());
        ois = new ObjectInputStream(bis);
        deepCopy = (T) ois.readObject();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Each stream is closed in its own try so that one failing close does not stop the others.
        if (bos != null) {
          try {
            bos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        if (oos != null) {
          try {
            oos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        if (bis != null) {
          try {
            bis.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        if (ois != null) {
          try {
            ois.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return deepCopy;
  }

  /**
   * 如果文本为null、空白字符串及"null"字符串，则返回false表示空字符串
   */
  public static boolean isNotBlank(String text) {
    // The "null" check uses the untrimmed text: "  " and "NULL" give false, but " null " gives
    // true because its spaces stop the match.
    return text != null && text.trim().length() > 0 && !text.equalsIgnoreCase("null");
  }

  /**
   * 获取无免费wifi时的提示文本
   */
  public static String getFreeGroupLabel() {
    // Stays null without a context; otherwise the SDK name from TextConfig is formatted into the
    // no-free-wifi string resource.
    String label = null;
    SdkManager.getInstance();
    Context ctx = SdkManager.getContext();
    if (ctx != null) {
      TextConfig config = TextConfig.getInstance();
      String name = config.sdkName;
      label = ctx.getString(ResourceIds.Strings.lorleza_sdk_label_no_free_wifi_at_free_group,
        name);
    }

    return label;
  }

  public static int getScreenWidth(Resources resources) {
    // A null Resources gives a width of 0 instead of throwing.
    return resources == null ? 0 : resources.getDisplayMetrics().widthPixels;
  }

  // 先查配置表，未找到时由BitmapLoader生成
  public static String getConfigValue(String key) {
    // A null map, a missing key or a key mapped to null all fall through to
    // BitmapLoader.appendSalt(key), whose result is returned without being stored in the map.
    ConfigStore store = ConfigStore.getInstance();
    Map<String, String> serviceConfigs = store.values;
    String implicitKey = null;
    if (serviceConfigs != null) {
      implicitKey = serviceConfigs.get(key);
    }

    if (implicitKey == null) {
      BitmapLoader bitmapLoader = BitmapLoader.getInstance();
      implicitKey = bitmapLoader.appendSalt(key);
    }

    return implicitKey;
  }

  /**
   * 获取设备的制造商
   *
   * @return 返回生产的商家名称，可能是未知的如“unknown”
   */
  public static String getManufacturer() {
    String manufacturer = Build.MANUFACTURER;
    if (TextUtils.isEmpty(manufacturer)) {
      manufacturer = "unknown"; //$NON-NLS-1$
    }
    return manufacturer;
  }

  /**
   * 获取设备的型号
   *
   * @return 设备的型号，可能是未知的如“unknown”
   */
  public static String getModel() {
    String model = Build.MODEL;

    if (TextUtils.isEmpty(model)) {
      model = "unknown";
    }
    return model;
  }
}

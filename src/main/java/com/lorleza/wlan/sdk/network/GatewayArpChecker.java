/*
 * Watches the kernel ARP table for interference with the gateway's address mapping. isArpAnomalous
 * takes the gateway IP from DhcpInfo and parses /proc/net/arp into an IP-to-MAC map. It keeps the
 * first valid gateway MAC in gatewayMac and flags a later change to it, or another IP that shares
 * it. waitForArpAnomaly polls that check; because gatewayMac lives on the instance, the first poll
 * sets the baseline for every later poll on the same object. resolveHosts is a separate DNS lookup
 * helper.
 */
package com.lorleza.wlan.sdk.network;

import android.net.DhcpInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GatewayArpChecker {

    public static final String[] TEST_HOSTS =
            {"mail.163.com", "www.taobao.com", "www.jd.com"};

    public String gatewayIp;
    private String gatewayMac = null;

    public final boolean waitForArpAnomaly(DhcpInfo dhcpInfo) {
        // The 2500 ms budget drops by 100 per clean check, so at most 25 checks run; an anomaly
        // breaks out before sleeping.
        int timeLeftMillis = 2500;
        while (timeLeftMillis > 0) {
            if (!isArpAnomalous(dhcpInfo)) {
                timeLeftMillis -= 100;
            } else {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // An anomaly on the third check leaves 2300 and returns true; 25 clean checks reach 0 and
        // return false.
        return timeLeftMillis > 0;
    }

    /**
     * Returns null for a null name and an empty list when the name cannot be resolved.
     */
    public static List<String> resolveHosts(String hostName) {
        if (hostName == null) {
            return null;
        }
        InetAddress[] addresses = new InetAddress[0];
        try {
            addresses = InetAddress.getAllByName(hostName);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        List<String> addressList = new ArrayList<String>();
        for (InetAddress address : addresses) {
            addressList.add(address.getHostAddress());
        }
        return addressList;
    }

    private boolean isArpAnomalous(DhcpInfo dhcpInfo) {
        // 返回true如果网关mac与首次记录的网关mac不相同（干扰）
        // 返回true如果ARP缓存中存在其他IP与网关mac相同（干扰）
        // 返回false如果未检测到异常
        int gateway = dhcpInfo.gateway;
        gatewayIp = ((gateway & 0xFF)) + "." +
                ((gateway >> 8 & 0xFF)) + "." +
                ((gateway >> 16 & 0xFF)) + "." +
                ((gateway >> 24 & 0xFF));

        String ip, mac;
        HashMap<String, String> parseMap = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            // Discards the header row.
            reader.readLine();
            String readLine;
            while ((readLine = reader.readLine()) != null) {
                // Fields are separated by runs of spaces; field 0 is the IP and field 3 the
                // hardware address, and lines with fewer than six fields are skipped.
                String[] lineTokens = readLine.split("[ ]+");
                int lineTokensLength = lineTokens.length;
                if (lineTokensLength >= 6) {
                    ip = lineTokens[0];
                    mac = lineTokens[3];
                    if (ip != null && mac != null) {
                        parseMap.put(ip, mac);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeSilently
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mac = parseMap.get(gatewayIp);
        // A missing or all-zero gateway MAC counts as no anomaly and does not set the baseline.
        if (mac == null || mac.equals("00:00:00:00:00:00")) {
            return false;
        }
        // The baseline comparison is case-sensitive, while the shared-MAC loop below ignores case.
        if (gatewayMac == null) {
            gatewayMac = mac;
        } else if (!gatewayMac.equals(mac)) {
            return true;
        }
        for (Map.Entry<String, String> entry : parseMap.entrySet()) {
            if (!entry.getKey().equals(gatewayIp)) {
                String value = entry.getValue();
                if (value.equalsIgnoreCase(mac)) {
                    return true;
                }
            }
        }
        return false;
    }
}

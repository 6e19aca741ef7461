/*
 * Classifies network access by fetching a probe URL over HTTP and reading the whole response body.
 * It makes up to two attempts, each with 3 s connect and read timeouts, and stops at the first one
 * that reads a body. It returns "block" when both attempts fail, "ok" when the body contains a
 * fixed marker, and "portal" when the body lacks it.
 */
package com.lorleza.wlan.sdk.network;

import com.lorleza.lib.util.ServerUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用给定URL进行HTTP访问，检测返回响应来判断网络连接状态
 */
public final class PortalProbe {

    /**
     * @return 返回"portal"表示被强制portal，返回"block"表示无法访问，返回"ok"表示正常
     */
    public static String probeConnectivity() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        String resultStr = null;

        int timeoutMillis = 3000;
        int totalCount = 2;
        for (int i = 0; i < totalCount; i++) {
            try {
                String use = "http://probe.example/tag";
                // The literal address goes through ServerUrl.resolve before it is opened.
                URL url = new URL(ServerUrl.resolve(use));
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                inputStream = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                int b;
                while ((b = inputStream.read()) != -1) {
                    outputStream.write(b);
                }
                // Decodes with the platform default charset.
                resultStr = new String(outputStream.toByteArray());
                break;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // closeSilently
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached only after an attempt throws, because a successful read breaks out first; a
            // failed attempt followed by a success has this value overwritten by the body.
            resultStr = "block";
        }

        String status;
        if ("block".equals(resultStr)) {
            status = resultStr;
        } else {
            // Any body without the marker, including an empty one, is reported as "portal".
            if (resultStr != null && resultStr.contains("x8b3AcG")) {
                status = "ok";
            } else {
                status = "portal";
            }
        }
        return status;
    }
}

/*
 * Reads a JSON file from the app's assets through the context stored in AppContext and parses it
 * into a JSONObject; the singleton accessor and the two public config fields are not touched by
 * the loader.
 */
package com.lorleza.geek.app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 功能描述：assets目录配置文件读取。单例。双重校验锁同步机制
 */
public class AssetJsonLoader {

    private static volatile AssetJsonLoader instance = null;

    public JSONObject primaryConfig = null;
    public JSONObject secondaryConfig = null;

    public static AssetJsonLoader getInstance() {
        if (instance == null) {
            synchronized (AssetJsonLoader.class) {
                if (instance == null) {
                    instance = new AssetJsonLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null rather than throwing when the asset is missing, the context is unset or the
     * text is not valid JSON, since every exception is caught and printed.
     */
    public static JSONObject loadJsonAsset(String filePath) {
        JSONObject reqJsonObj = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = AppContext.getInstance().context.getAssets().open(filePath);
            outputStream = new ByteArrayOutputStream();

            byte[] byteBuff = new byte[1024];
            int tmpSize = 0;

            // Copies in 1024-byte chunks until read returns -1, so a file of any length ends up
            // whole in the buffer.
            while ((tmpSize = inputStream.read(byteBuff)) != -1) {
                outputStream.write(byteBuff, 0, tmpSize);
            }
            outputStream.close();
            inputStream.close();
            byte[] reqByte = outputStream.toByteArray();
            // Decodes the bytes with the platform default charset.
            String jsonStr = new String(reqByte);
            reqJsonObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the input again in case an exception skipped the close inside the try block.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return reqJsonObj;
    }

}

package com.lorleza.wifi.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileHashUtil {

    /**
     * 快速返回digest使用
     */
    private static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件的哈希值
     * @return  返回指定文件的哈希值
     */
    public static String computeFileDigest(File file) {
        InputStream fis = null;
        String hash = null;
        if (null != digest) {
            try {
                fis = new FileInputStream(file);
                byte[] buff = new byte[1024];
                int i = 0;
                while ((i = fis.read(buff)) > 0) {
                    digest.update(buff, 0, i);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            byte[] bt = digest.digest();
            hash = toHexString(bt, bt.length).toUpperCase();
        }
        return hash;
    }

    /** 用来将字节转换成 16 进制表示的字符 */
    private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 将字节数组转换为十六进制字符串
     */
    private static String toHexString(byte[] b, int len) {
        StringBuffer sb = new StringBuffer(len * 2);//将字符串拼接
        int n = len + 0;
        for (int i = 0; i < n; i++) {

            byte b0 = b[i];
            char c0 = hexDigits[(b0 & 240) >> 4];//实现高4位的转换
            char c1 = hexDigits[b0 & 15];//实现低4位的转换
            sb.append(c0);
            sb.append(c1);
        }
        return sb.toString();
    }

}

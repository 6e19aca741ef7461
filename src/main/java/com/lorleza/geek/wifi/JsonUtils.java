/*
 * Collects helpers used across the SDK: one-key JSON objects, sleeps that keep the interrupt flag,
 * and an HMAC-MD5 hex digest. It also provides device and app identifiers with an "unknown"
 * fallback, a timestamp tag, writing and zipping files, and a single GET whose status and body
 * come back as JSON. The identifier helpers read InitManager's context, and requestUrl sends its
 * URL through ServerUrl.resolve, as the Volley queue does.
 */
package com.lorleza.geek.wifi;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorleza.geek.upload.InitManager;
import com.lorleza.lib.util.ServerUrl;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the scene SDK: small JSON results, waits, device facts, log files and a plain GET.
 */
public final class JsonUtils {

    public static JSONObject create(String key, int value) {
        JSONObject obj = new JSONObject();
        // A put failure is printed and yields an empty object, so callers get an object rather
        // than an exception.
        try {
            obj.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * An alias of create with the same result.
     */
    public static JSONObject toJson(String key, int value) {
        return create(key, value);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again lets a caller further up notice the interruption
            // that cut the sleep short.
            Thread.currentThread().interrupt();
        }
    }

    public static void delay(long millis) {
        sleep(millis);
    }

    /** HMAC-MD5 of data under key, as 32 hex digits. */
    public static String hash(byte[] data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                // Masking with 0xff turns a negative byte into 0-255 before formatting, so byte -1
                // becomes "ff"; two digits for each of the 16 MAC bytes give the full digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null key, surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValid(String value) {
        // Rejects null, the empty string and the literal text "null", which JSON values can turn
        // into.
        return !TextUtils.isEmpty(value) && !"null".equals(value);
    }

    public static String getDeviceId() {
        Context context = InitManager.getInstance().context;
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to "unknown" when no context is set or the system returns no id.
        return TextUtils.isEmpty(id) ? "unknown" : id;
    }

    public static String getAppVersion() {
        Context context = InitManager.getInstance().context;
        try {
            // A null context or unknown package throws inside the try and yields "unknown".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getDeviceTag() {
        return getDeviceId();
    }

    public static String getTimeTag() {
        // Fourteen digits, year down to second; Locale.US keeps them ASCII digits whatever the
        // device locale.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Writes content to the file at path below the external storage directory. */
    public static void writeToFile(String content, String path) throws Exception {
        // path is appended verbatim, so it must start with a separator: "/geek/a.txt" lands in
        // geek/a.txt under the storage root. An existing file is overwritten, and null content is
        // written as the text "null".
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(String.valueOf(content).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static void saveValue(String content, String key) throws Exception {
        // The key serves directly as the file path.
        writeToFile(content, key);
    }

    public static void saveLevel(String src, String dst) throws Exception {
        // src is the directory that is zipped, and dst is the zip file.
        zip(src, dst);
    }

    /** Zips the files directly in dir into zipPath. */
    public static void zip(String dir, String zipPath) throws Exception {
        File zipFile = new File(zipPath);
        zipFile.getParentFile().mkdirs();
        // Only regular files directly inside dir are added, and subdirectories are skipped; a dir
        // that cannot be listed still produces an empty zip.
        File[] files = new File(dir).listFiles();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (File file : files == null ? new File[0] : files) {
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    // read returns -1 at the end of the stream, so the loop copies each file
                    // whole.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    /** GETs url without following redirects: its status and body (status 0 when it fails). */
    public static JSONObject requestUrl(String url) {
        JSONObject result = new JSONObject();
        HttpURLConnection connection = null;
        try {
            // The URL goes through ServerUrl.resolve first, as Volley requests do.
            connection = (HttpURLConnection) new URL(ServerUrl.resolve(url)).openConnection();
            // With redirects off, a 3xx status and its body are reported as they are.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            // The status goes under one key and the body under another, and readers must use these
            // same keys.
            result.put("sd49365047464550362463536", status);
            // Statuses of 400 and up carry their body in the error stream, which may be null,
            // leaving the body empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            result.put("sd49365047464550363325132", body.toString("UTF-8"));
        } catch (Exception e) {
            // On failure the keys not yet written are simply absent, so a reader using optInt sees
            // status 0.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}

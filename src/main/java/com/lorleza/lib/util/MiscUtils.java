/*
 * Holds static helpers for zlib compression and decompression of byte arrays, a blank-string test,
 * the telephony device id, a network interface's hardware address and reading a text file into one
 * string. decompress uses Inflater(false), which reads the zlib-wrapped format that compress
 * writes with a default Deflater. Failures in the two compression helpers are printed and give an
 * empty array, not an exception.
 */
package com.lorleza.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 杂项工具
 */
public final class MiscUtils {

    public static byte[] compress(byte[] content) {
        // Null input and a failed compression both return this empty array, so a caller cannot
        // tell them apart.
        byte[] compressData = new byte[0];
        if (content != null) {
            Deflater compressor = new Deflater();
            compressor.setLevel(Deflater.BEST_COMPRESSION);
            compressor.setInput(content);
            // finish() makes deflate write the end of the stream so that finished() turns true;
            // without it the loop would never end.
            compressor.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                while (!compressor.finished()) {
                    int i = compressor.deflate(buf);
                    bos.write(buf, 0, i);
                }
                compressData = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // end releases the native zlib state; it still runs after an error because the catch
            // does not rethrow.
            compressor.end();
        }
        return compressData;
    }

    public static byte[] decompress(byte[] content) {
        byte[] decompressData = new byte[0];
        if (content != null) {
            Inflater decompressor = new Inflater(false);
            decompressor.reset();
            decompressor.setInput(content);
            // The buffer starts at the compressed length and grows as output is written.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(content.length);
            try {
                byte[] buf = new byte[8192];
                while (!decompressor.finished()) {
                    int i = decompressor.inflate(buf);
                    // If the input is cut short or needs a preset dictionary, inflate keeps
                    // returning 0, and without this check the loop would spin forever.
                    if (i == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                        // truncated stream: no further progress is possible
                        throw new DataFormatException("incomplete compressed data");
                    }
                    bos.write(buf, 0, i);
                }
                // Output written before an error is discarded, so the result stays empty.
                decompressData = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            decompressor.end();
        }
        return decompressData;
    }

    public static boolean isNotBlank(String str) {
        // For example null and "  " give false, while " a " gives true.
        return str != null && !str.trim().equals("");
    }

    @SuppressWarnings({"deprecation", "MagicConstant"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this call throws SecurityException, which is not
            // caught and reaches the caller; it may also return null.
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Formats the hardware address of the given network interface, or null if there is no such
     * interface or it has no address.
     */
    public static String getMacAddress(String networkInterface) throws SocketException {
        // getByName returns null for an unknown interface name, and an I/O error raises the
        // declared SocketException.
        NetworkInterface named = NetworkInterface.getByName(networkInterface);
        byte[] macBytes = named == null ? null : named.getHardwareAddress();

        if (macBytes != null && macBytes.length != 0) {
            StringBuilder res = new StringBuilder();
            for (byte b : macBytes) {
                res.append(String.format("", b));
            }
            if (res.length() > 0) {
                res.deleteCharAt(res.length() - 1);
            }
            return res.toString();
        }
        return null;
    }

    public static String readFileText(String filePath) throws IOException {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        FileInputStream fs = null;
        // The given path is placed between two decoded strings before the file is opened.
        filePath = ByteStringDecoder.decode(new byte[] {}) + filePath
                + ByteStringDecoder.decode(new byte[] {});
        try {
            fs = new FileInputStream(new File(filePath));
            reader = new BufferedReader(new InputStreamReader(fs));
            String line;
            // readLine drops line endings and the lines are joined with nothing between them, so
            // "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after printing, and the finally block still closes both
            // streams.
            throw e;
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}

package jd.cdyjy.jimcore.ics.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * MD5 of downloaded files.
 */
public class MD5Utils {
    private static final String TAG = MD5Utils.class.getSimpleName();

    /**
     * Returns the file's MD5 as 32 lower-case hex digits. When it equals the expected value apart
     * from letter case, the expected text itself is returned, so callers can compare with
     * equals(). Null when the file cannot be read.
     */
    public static String checkMd5(String expected, File file) {
        String md5 = fileMd5(file);
        if (md5 != null && expected != null && md5.equalsIgnoreCase(expected)) {
            return expected;
        }
        return md5;
    }

    private static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "checkMd5: >>><<< " + file, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "checkMd5: close", e);
                }
            }
        }
    }
}

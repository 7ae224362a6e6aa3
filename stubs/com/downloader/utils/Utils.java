// Stand-in for PRDownloader (not served): path and id helpers shared by the download code.
package com.downloader.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Utils {
    private Utils() {}

    /** Where a download is written until it completes. */
    public static String getTempPath(String dirPath, String fileName) {
        return dirPath + File.separator + fileName + ".temp";
    }

    /** A stable id for one url written to one file. */
    public static int getUniqueId(String url, String dirPath, String fileName) {
        String key = url + File.separator + dirPath + File.separator + fileName;
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // PRDownloader returns the hashCode of the hex digest, which can be any int; this
            // keeps four digest bytes with the sign bit cleared.
            int id = ((hash[0] & 0xff) << 24 | (hash[1] & 0xff) << 16 | (hash[2] & 0xff) << 8 | (hash[3] & 0xff))
                    & 0x7fffffff;
            return id == 0 ? 1 : id; // callers treat 0 as "no id yet"
        } catch (Exception e) {
            return (key.hashCode() & 0x7fffffff) | 1;
        }
    }
}

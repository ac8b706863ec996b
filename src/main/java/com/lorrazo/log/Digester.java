package com.lorrazo.log;

import java.io.InputStream;
import java.security.MessageDigest;

/***
 * MD5 helper: the digest as 32 lowercase hex digits, or null on error
 */
public class Digester {
    private static Digester instance = null;

    public static Digester getInstance() {
        if (instance == null) {
            instance = new Digester();
        }
        return instance;
    }

    public String digest(String src) {
        return digest(src, null);
    }

    /**
     * Digests the UTF-8 bytes of src, then the rest of the stream when one is given.
     */
    public String digest(String src, InputStream is) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src.getBytes("UTF-8"));
            if (is != null) {
                byte[] buf = new byte[4096];
                int read;
                while ((read = is.read(buf)) > 0) {
                    md.update(buf, 0, read);
                }
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.getInstance().error("Digester.digest", e);
            return null;
        }
    }
}

/*
 * Decrypts hex text with AES in ECB mode and PKCS5 padding under a key built into the class,
 * returning the plaintext read as UTF-8.
 */
package com.xy.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录接口的加密: AES, 十六进制文本
 */
public class AES {
    private static final String KEY = "xyLoginConfigKey";

    public static String decode(String hex) {
        try {
            // Two hex characters make one byte, so "0aff" gives {0x0a, 0xff}; a trailing odd
            // character is ignored.
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}

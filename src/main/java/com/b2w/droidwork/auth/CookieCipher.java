/*
 * Encrypts a string with DES in ECB mode and returns Base64 text, using a key built from the
 * digits of the date at construction. The key is fixed per instance, so an instance kept past
 * midnight keeps using the key from the day it was created.
 */
package com.b2w.droidwork.auth;

import android.util.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CookieCipher implements Serializable {
    public static final String DES_ECB_PKCS5_PADDING = "DES/ECB/PKCS5Padding";
    /**
     * Captured once; the three date arrays below are field initializers, so they read this value
     * before the constructor calls setKey.
     */
    private Date currentDate = new Date();

    private byte[] yearKey = formatDate(currentDate, "yy").getBytes();
    private byte[] dayKey = formatDate(currentDate, "dd").getBytes();
    private byte[] monthKey = formatDate(currentDate, "MM").getBytes();


    private Cipher enCipher;

    public CookieCipher() {
        setKey();
    }

    private SecretKey getKeyGen() {
        // DES needs an 8-byte key; six bytes come from the date digit strings and two are fixed.
        byte[] key = {yearKey[1], dayKey[0], monthKey[1], dayKey[1], 1, monthKey[0], 2, yearKey[0]};
        SecretKey desKey = new SecretKeySpec(key, "DES");
        return desKey;
    }

    private void setKey() {
        try {
            enCipher = Cipher.getInstance(DES_ECB_PKCS5_PADDING);
            enCipher.init(Cipher.WRAP_MODE, getKeyGen());
            // The second init replaces the first, so the cipher ends up in encrypt mode.
            enCipher.init(Cipher.ENCRYPT_MODE, getKeyGen());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null if encryption fails or if setKey failed. It uses the platform default charset,
     * and Base64.DEFAULT inserts line breaks into the output.
     */
    public String encrypt(String str) {
        String cipherCookie = null;
        try {
            byte[] utf8 = str.getBytes();
            byte[] enc = enCipher.doFinal(utf8);
            cipherCookie    = Base64.encodeToString(enc, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cipherCookie;
    }

    private String formatDate(Date data, String modo) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(modo);
        return sdf.format(data);
    }
}

package com.melsavo.dobay.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads what the backend sends AES-encrypted (AES/ECB/PKCS5Padding) as Base64 text, such as the
 * open token.
 */
public class AESUtils {
    private static final String KEY = "AES_KEY_PLACEHOLDER_ABCDEFGHIJKL";

    /**
     * The decrypted text, or null when the data is not Base64 text encrypted with the key.
     */
    public static String decode(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}

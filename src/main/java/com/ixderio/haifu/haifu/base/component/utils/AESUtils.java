/*
 * Turns UTF-8 text into single-line Base64 ciphertext and back with AES, where both directions
 * derive the key from the same passphrase string, so one passphrase must be used for a matching
 * encrypt and decrypt pair.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密：128位密钥取自口令的SHA-256前16字节，密文以Base64文本保存
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line with no line breaks; decrypt reads it with the same
        // flag.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        // doFinal throws if the padding check fails, which a different passphrase or altered text
        // typically causes, so callers get an exception rather than wrong text.
        byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // The digest is 32 bytes; keeping 16 gives a 128-bit AES key that is the same on every
        // call for the same passphrase.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}

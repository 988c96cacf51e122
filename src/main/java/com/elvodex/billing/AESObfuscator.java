package com.elvodex.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates the check value of the purchase record with AES. The key is derived from the package
 * name and the device identifier of the first obfuscator made; every later one, such as
 * new AESObfuscator("", "") once isReady() is true, uses that same key.
 */
public class AESObfuscator {

    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static SecretKeySpec sKey;

    public AESObfuscator(String packageName, String deviceIdentifier) {
        if (sKey == null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest((packageName + deviceIdentifier).getBytes(StandardCharsets.UTF_8));
                sKey = new SecretKeySpec(digest, 0, 16, "AES");
            } catch (GeneralSecurityException e) {
                throw new RuntimeException("Invalid environment", e);
            }
        }
    }

    public static boolean isReady() {
        return sKey != null;
    }

    /**
     * A fresh random IV leads the result, so the same value gives a different text each time.
     */
    public String obfuscate(String original) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, sKey, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /**
     * GCM authenticates the text, so one that obfuscate did not make with this key, or that was
     * changed, throws ValidationException.
     */
    public String unobfuscate(String obfuscated) throws ValidationException {
        try {
            byte[] in = Base64.decode(obfuscated, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, sKey, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new ValidationException("Not a valid obfuscated value: " + obfuscated, e);
        }
    }
}

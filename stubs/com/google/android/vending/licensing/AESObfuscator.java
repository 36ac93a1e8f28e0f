// Stand-in for the Google Play Licensing Library (LVL, not served): AES obfuscation of the cached
// policy values, keyed by salt, application id and device id.
package com.google.android.vending.licensing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    /**
     * The IV is the first 16 salt bytes, zero-filled when the salt is shorter, whereas the library
     * uses a fixed IV and header, so values stored by one do not read back in the other.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
            byte[] bytes = factory.generateSecret(spec).getEncoded();
            key = new SecretKeySpec(bytes, "AES");
            byte[] ivBytes = new byte[16];
            System.arraycopy(salt, 0, ivBytes, 0, Math.min(16, salt.length));
            iv = new IvParameterSpec(ivBytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Invalid environment", e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }

    @Override
    public String obfuscate(String original, String name) {
        if (original == null) {
            return null;
        }
        try {
            byte[] plain = (name + "|" + original).getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Invalid environment", e);
        }
    }

    @Override
    public String unobfuscate(String obfuscated, String name) {
        if (obfuscated == null) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(obfuscated));
            String text = new String(plain, StandardCharsets.UTF_8);
            return text.startsWith(name + "|") ? text.substring(name.length() + 1) : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}

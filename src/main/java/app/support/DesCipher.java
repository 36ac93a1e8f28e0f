/*
 * Decrypts Base64 text with a DES key built from a passphrase. create builds the object and
 * derives the key from the passphrase's UTF-8 bytes; the constructor alone leaves key null.
 * decrypt Base64-decodes the input, decrypts it with the transformation name for the method and
 * returns the plaintext read as UTF-8.
 */
package app.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

  /**
   * Algorithm name from getTransformation, used both for the key factory and for
   * Cipher.getInstance.
   */
  public  String transformation;

   public SecretKey key;

    public DesCipher(final EncryptionMethod method, final String passPhrase) {
        // EM_UNKNOWN already fails here with InvalidParameterException, so no object is built for
        // it.
        this.transformation = this.getTransformation(method);
        this.key = null;
    }


    public static DesCipher create(final EncryptionMethod method, final String passPhrase) throws GeneralSecurityException {
        final DesCipher result = new DesCipher(method, passPhrase);
        try {
            // DESKeySpec uses the first 8 bytes and throws InvalidKeyException when fewer are
            // given; a 10-character ASCII passphrase keys with its first 8 characters.
            final byte[] decryptKey = passPhrase.getBytes("UTF8");
            switch (method) {
                case EM_DES: {
                    final DESKeySpec keySpec = new DESKeySpec(decryptKey);
                    final String transformation = result.getTransformation(method);
                    final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(transformation);
                    result.key = keyFactory.generateSecret(keySpec);
                    break;
                }
                default: {
                    throw new InvalidParameterException(String.format(
                            "Internal error: encryption method '%s' not supported", method.toString()));
                }
            }
        } catch (GeneralSecurityException e) {
            // Rethrow keeping stack trace intact
            throw new GeneralSecurityException(e.getLocalizedMessage(), e);
        } catch (UnsupportedEncodingException e) {
            // UTF8 is guaranteed to be a valid encoding, this should not happen
            throw new NullPointerException(String.format("Internal error: encoding '%s' not supported", "UTF8"));
        }

        return result;
    }


    public String decrypt(final String string) throws GeneralSecurityException {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and that exception
            // is not caught here.
            final byte[] data = Base64.decode(string, Base64.DEFAULT);
            // A new Cipher on each call, so separate decrypt calls share no cipher state.
            final Cipher cipher = Cipher.getInstance(this.transformation);
            cipher.init(Cipher.DECRYPT_MODE, this.key);
            // Failures from doFinal, such as a padding error, are rewrapped below as
            // GeneralSecurityException.
            return new String(cipher.doFinal(data), "UTF8");
        } catch (GeneralSecurityException e) {
            // Rethrow keeping stack trace intact
            throw new GeneralSecurityException(e.getLocalizedMessage(), e);
        } catch (UnsupportedEncodingException e) {
            // UTF8 is guaranteed to be a valid encoding, this should not happen
            throw new NullPointerException(String.format("Internal error: encoding '%s' not supported", "UTF8"));
        }
    }

    public final String getTransformation(final EncryptionMethod method) {
        // Every value except EM_DES ends in InvalidParameterException.
        switch (method) {
            case EM_DES:
                return "DES";
            default:
                throw new InvalidParameterException(String.format(
                        "Internal error: encryption method '%s' not supported", method.toString()));
        }
    }
}

/*
 * Produces one plaintext string by decrypting a Base64 field with password-based DES, whose key is
 * derived through MD5 from the password, salt and iteration count fields. Callers get the lazily
 * created shared instance and call decrypt, which returns the api.url system property when it is
 * set and otherwise runs decryptOrThrow. decryptOrThrow builds the key, keeps the initialised
 * cipher in the cipher field, decodes and decrypts the data, and reads the bytes as UTF-8. All
 * fields are public and mutable, so changing password, salt, iterationCount or encryptedData
 * before decrypt changes the result.
 */
package app.crypto;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class StringDecryptor {
    /**
     * Null until the first getInstance call, which assigns it. Later calls return that same
     * object.
     */
    public static StringDecryptor instance;
    public String password = "PASSWORD_PLACEHOLDER";
    /**
     * Holds the cipher built by the most recent decryptOrThrow call and is null before the first
     * one. Each call replaces it.
     */
    public Cipher cipher;
    public String encryptedData = "8MZCmYbybOAUCUd3uYd1TWjzQ3ARGipd8pxM05jNaS591im64cPDBQ==";
    public byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Used both for key derivation and for the cipher parameters, and both must get the same salt
     * and count, as decryptOrThrow passes them.
     */
    public int iterationCount = 19;

    public static StringDecryptor getInstance() {
        if (instance == null) {
            instance = new StringDecryptor();
        }
        return instance;
    }

    /**
     * Returns null after printing the stack trace when decryptOrThrow throws a checked exception.
     * Unchecked exceptions still propagate. The system property api.url, when set, is returned
     * instead.
     */
    public String decrypt() {
        String decrypted = System.getProperty("api.url");
        if (decrypted != null) return decrypted;
        try {
            decrypted = decryptOrThrow();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public String decryptOrThrow() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // PBEWithMD5AndDES takes an 8-byte salt, which matches the length of the salt array.
        PBEKeySpec pbeKeySpec = new PBEKeySpec(this.password.toCharArray(), this.salt, this.iterationCount);
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(pbeKeySpec);
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(this.salt, this.iterationCount);
        // key.getAlgorithm() names the key factory's PBE scheme, so the cipher always matches the
        // key it is initialised with.
        this.cipher = Cipher.getInstance(key.getAlgorithm());
        this.cipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
        // DES works in 8-byte blocks, so a decoded length that is not a multiple of 8 throws
        // IllegalBlockSizeException.
        byte[] cryptData = Base64.decode(this.encryptedData, Base64.DEFAULT);
        byte[] decValue = this.cipher.doFinal(cryptData);
        // Invalid UTF-8 sequences are replaced rather than thrown, so a wrong key usually fails
        // earlier with BadPaddingException.
        return new String(decValue, "UTF-8");
    }
}

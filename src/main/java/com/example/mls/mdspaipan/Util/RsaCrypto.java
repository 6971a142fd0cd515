/*
 * Encrypts a string with a fixed RSA public key and returns the ciphertext as hex. encrypt decodes
 * the key's hex text, builds an X.509 public key from it, runs RSA/ECB/PKCS1Padding over the
 * string's bytes and hex-encodes the result. The key-building and cipher steps print their checked
 * exceptions and return null, and a null ciphertext makes encrypt return null.
 */
package com.example.mls.mdspaipan.Util;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCrypto {
    public static String toHex(byte[] data) {
        // Null or empty input gives null, not an empty string.
        if( data == null ) return null;
        if( data.length <= 0 ) return null;
        char[] out = new char[data.length * 2];
        int p = 0;
        char[] HEX_ARR = "0123456789abcdef".toCharArray();
        for ( int i = 0; i < data.length; i++ ) {
            // Writes the high nibble, then the low nibble; & 0xf drops the sign bits, so byte -1
            // gives "ff" and 16 gives "10".
            out[p++] = HEX_ARR[(data[i] >> 4) & 0xf];
            out[p++] = HEX_ARR[data[i] & 0xf];
        }
        return new String(out);
    }
    private byte[] encryptRsa(PublicKey key,byte[] plaintext) {
        byte[] ret = null;

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Plaintext too long for a single RSA block makes doFinal throw
            // IllegalBlockSizeException, which is caught below, so the method returns null.
            ret = cipher.doFinal(plaintext);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return ret;
    }
    private PublicKey buildPublicKey(byte[] keyBytes) {
        PublicKey ret = null;

        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            ret = keyFactory.generatePublic(x509KeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static byte[] fromHex(String str) {
        if( str == null || str.equals("") ) return null;
        byte[] buf = null;
        // Accepts only lowercase hex digits; any other character returns null. An odd-length
        // string drops its last character, e.g. "abc" gives the single byte 0xab.
        int byteArrayLength = str.length() / 2;
        char[] charArray = str.toCharArray();
        buf = new byte[byteArrayLength];
        for ( int i = 0; i < byteArrayLength; i++ ) {
            int b1 = "0123456789abcdef".indexOf(charArray[i * 2]);
            int b2 = "0123456789abcdef".indexOf(charArray[i * 2 + 1]);
            if( b1 == -1 || b2 == -1 ) return null;
            buf[i] = (byte) ((b1 << 4) | b2);
        }
        return buf;
    }
    // 系统属性 mdspaipan.rsaPublicKey 可换用另一公钥，默认用下面的字面量。
    String publicKeyHex = System.getProperty("mdspaipan.rsaPublicKey", "305c300d06092a864886f70d0101010500034b003048024100b8a7788766c3492146538301fec3ed161f1b456bd596800cf3ce12da16f1ea31b05cac9862a4b50689c5ca212be976e5890ad616b492115355a8713c88003e930203010001");
    public String encrypt(String s) {
        // The key is rebuilt from publicKeyHex on every call, and the string is turned into bytes
        // with the platform default charset.
        PublicKey publicKey = buildPublicKey(fromHex(publicKeyHex));
        byte[] bytes = encryptRsa(publicKey,s.getBytes());
        return toHex(bytes);
    }
}

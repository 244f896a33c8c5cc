package jd.cdyjy.jimcore.tools;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * RSA 加密 of group chat parameters (member pins).
 */
public class ChatGroupsRsaSignature {
    private static final String TAG = ChatGroupsRsaSignature.class.getSimpleName();

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Encrypts data with the X.509 (DER) public key, in blocks of key size - 11 bytes as PKCS#1
     * padding requires, and returns the joined cipher blocks as Base64 without line breaks, as text
     * in the given charset. Null when the key or the cipher fails.
     */
    public static String rsaEncrypt(byte[] data, byte[] publicKey, String charset) throws UnsupportedEncodingException {
        byte[] encrypted;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int blockSize = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                int len = Math.min(blockSize, data.length - offset);
                out.write(cipher.doFinal(data, offset, len));
            }
            encrypted = out.toByteArray();
        } catch (Exception e) {
            LogUtils.e(TAG, "rsaEncrypt: >>><<<", e);
            return null;
        }
        return new String(Base64.encode(encrypted, Base64.NO_WRAP), charset);
    }
}

/*
 * AES in CBC mode with PKCS7 padding, plus MD5 hex digests. encrypt and decrypt Base64-decode the
 * key string and use the decoded bytes both as the AES key and, through their first 16 bytes, as
 * the IV. A given key therefore always yields the same IV. byteArrayToHex turns the digest bytes
 * into lowercase text for getMd5.
 */
package com.calrelor.im.droid.presentation.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String AES_NAME = "AES";
    private static final String ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * AES加密
     *
     * @param key    要加密的密钥 {@link String}
     * @param text 要加密的内容 {@link byte[]}
     * @return 返回加密后的byte[]数组 {@link byte[]}
     */
    public static byte[] encrypt( String key,byte[] text) throws Exception {
        // The decoded key must be 16, 24 or 32 bytes for AES, and it must be at least 16 bytes for
        // the IV slice below, or the call throws.
        final byte[] raw = Base64.decode(key);
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, AES_NAME);
        final Cipher cipher = Cipher.getInstance(ALGORITHM);
        final IvParameterSpec IV = new IvParameterSpec(raw,0,16);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,IV);
        return cipher.doFinal(text);
    }
    /**
     * AES 解密(用特殊的AES密钥方式)
     *
     * @param key      要解密的密钥 {@link String}
     * @param contentBuffer 要解密的内容 {@link byte[]}
     * @return 返回解密后的byte[]数组 {@link byte[]}
     * @throws Exception
     */
    public static byte[] decrypt(String key, byte[] contentBuffer) throws Exception {
        final byte[] raw = Base64.decode(key);
        final SecretKeySpec skeySpec = new SecretKeySpec(raw, AES_NAME);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // Decryption must use the same key bytes, and therefore the same IV, as encryption, or
        // doFinal fails on padding or returns wrong bytes.
        final IvParameterSpec IV = new IvParameterSpec(raw,0,16);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec,IV);
        return cipher.doFinal(contentBuffer);
    }
    /**
     *  (用特殊的AES密钥方式)
     * @param contentBuffer 要解密的内容 {@link byte[]}
     * @return 返回解密后的byte[]数组 {@link byte[]}
     * @throws Exception
     */
    public static byte[] decrypt(byte[] contentBuffer) throws Exception {
        return decrypt(AES_NAME,contentBuffer);
    }

    public static String byteArrayToHex(byte[] byteArray) {
        char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        char[] resultCharArray =new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The byte becomes a sign-extended int, so the mask keeps only the high nibble. For
            // 0xA5, 0xFFFFFFA5 >>> 4 & 0xf gives 0xa, and the next line gives 5, so the result is
            // "a5".
            resultCharArray[index++] = hexDigits[b>>>4 & 0xf];
            resultCharArray[index++] = hexDigits[b& 0xf];
        }
        return new String(resultCharArray);
    }
    /**
     * Returns 32 lowercase hex chars. A null input, or MD5 being unavailable, returns an empty
     * string. getBytes uses the platform default charset.
     */
    public static String getMd5(String src) {
        String output = "";
        try {
            if (null!=src){
                // 1.指定摘要算法类型
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // 2.将字符串转换成byte类型的数组,然后计算摘要
                digest.update(src.getBytes());
                output = byteArrayToHex(digest.digest());

            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }




}

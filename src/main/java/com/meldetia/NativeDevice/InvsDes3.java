/*
 * Encrypts a byte array with Triple DES in CBC mode through the JCE, first widening a two-part key
 * to three parts. The result is the ciphertext, whose length is a multiple of 8 bytes.
 */
package com.meldetia.NativeDevice;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES(DESede) CBC 加密
 */
public class InvsDes3 {

    /**
     * @param key  16 或 24 字节的密钥（16 字节时按 K1K2K1 使用）
     * @param iv   8 字节向量，null 时为全 0
     * @param data 明文，PKCS5 补位
     */
    public static byte[] des3EncodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
        byte[] key24 = key.length == 16 ? Arrays.copyOf(key, 24) : key;
        if (key.length == 16) {
            // For a 16-byte key, bytes 0 to 7 are copied to 16 to 23, so the key reads K1 K2 K1. A
            // 24-byte key is used as given; a shorter key makes DESedeKeySpec throw
            // InvalidKeyException, and a longer one has only its first 24 bytes used.
            System.arraycopy(key, 0, key24, 16, 8);
        }
        SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESedeKeySpec(key24)),
                new IvParameterSpec(iv == null ? new byte[8] : iv));
        // PKCS5 padding always adds 1 to 8 bytes, so 16 bytes of input give 24 bytes of output.
        return cipher.doFinal(data);
    }
}

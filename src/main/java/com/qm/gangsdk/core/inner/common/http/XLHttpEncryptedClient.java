/*
 * Encrypted encoding for the shared request path. post in XLHttpClient calls encodeBody, which
 * encrypts the JSON with a key derived from the api key held by GangSDKCore, and contentType
 * labels the body as encrypted. encrypt and decrypt are static inverses, so anyone holding the
 * same api key can read a body produced here.
 */
package com.qm.gangsdk.core.inner.common.http;

import android.util.Base64;

import com.qm.gangsdk.core.GangSDKCore;
import com.qm.gangsdk.core.inner.common.http.client.XLHttpClient;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述：加密请求。请求体用 apikey 派生的 AES 密钥加密（AES/CBC，随机 IV 置于密文前），再做 Base64。
 */
public class XLHttpEncryptedClient extends XLHttpClient {
    private static final XLHttpEncryptedClient mInstance = new XLHttpEncryptedClient();
    public static final String CONTENT_TYPE = "application/x-gang-encrypted";

    public static XLHttpEncryptedClient getInstance() {
        return mInstance;
    }

    @Override
    protected String encodeBody(String json) {
        try {
            return encrypt(GangSDKCore.getInstance().getApiKey(), json);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors are rethrown unchecked; because encodeBody runs inside the
            // body Callable, this lands in execute's catch and ends in onError.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String contentType() {
        return CONTENT_TYPE;
    }

    private static SecretKeySpec key(String apikey) throws GeneralSecurityException {
        // The key is the first 16 bytes of SHA-256 over the UTF-8 api key, giving AES-128, and the
        // same api key always gives the same key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(apikey).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encrypt(String apikey, String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A fresh random IV on every call, so encrypting the same text twice gives different
        // output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(apikey), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Layout is 16 IV bytes followed by the ciphertext; for example, 20 bytes of text pad to
        // 32, giving 48 bytes before Base64.
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    /**
     * 用 apikey 解密，密钥不符时抛出 GeneralSecurityException
     */
    public static String decrypt(String apikey, String base64) throws GeneralSecurityException {
        byte[] all = Base64.decode(base64, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(apikey), new IvParameterSpec(all, 0, 16));
        // Decrypts from byte 16 to the end, because bytes 0 to 15 hold the IV; input shorter than
        // 16 bytes throws.
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}

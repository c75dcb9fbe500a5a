// Stands in for the XG push SDK's Rijndael cipher (com.tencent.android.tpush.encrypt): a working
// replacement, AES-128/CBC with a fixed key, Base64 text; what encrypt writes decrypt reads back.
package com.tencent.android.tpush.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rijndael {
    private static final byte[] KEY = "xg.otherpush.key".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "xg.otherpush.ivs".getBytes(StandardCharsets.UTF_8);

    /** Null in, null out; a failure gives "". */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Null in, null out; text that is not a cipher text of encrypt gives "". */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}

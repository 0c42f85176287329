/*
 * Encrypts and decrypts strings with AES under a key derived from a random UUID, stored in default
 * preferences under "temporary", plus a caller-supplied validate string. encode creates and stores
 * the UUID on first use; decode only reads it, so decoding before any encode fails. Plaintext is
 * Base64-encoded before encryption and the ciphertext is Base64-encoded again; decode undoes both
 * layers in reverse order. Blank input or any exception yields "".
 */
package jp.co.norvolin.util;

import android.content.Context;
import android.util.Base64;

import java.security.Key;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.norvolin.common.DefaultSharedPreferencesManager;

/**
 * CryptUtil.java
 *
 * よく利用する暗号処理をまとめたもの.
 *  自動的に作成されたUUIDを共通鍵として利用します.
 */
public class CryptUtil {
    //アルゴリズム名
    private static String CIPHER_ALGORITHM = "AES";
    //共通鍵の保存キー
    private static String UUID_KEY = "temporary";


    /**
     * UUID_KEYを使って文字列の暗号化を実行します.
     *
     * 暗号作成に失敗した場合は、空の暗号化文字列をリターンする.
     *
     * @param context コンテキスト
     * @param originText 暗号対象の文字
     * @param validate 鍵の作成に付加する文字列
     * @return 暗号化された文字列
     */
    public static String encode(Context context,String originText, String validate){
        // Returns before any key work, so blank input never creates the stored UUID.
        if(CommonUtil.isBlank(originText)){
            return "";
        }

        String key = "";
        try {
            key = getKeyBase(context);
            // The first call generates and persists the key base; later calls reuse it, so earlier
            // ciphertexts stay decryptable.
            if(key == null){
                key = createKeyBase(context);
            }

            Key keySpec = createKey(key,validate);
            // "AES" alone leaves mode and padding to the provider's defaults; decode uses the same
            // string, so both sides match.
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            byte[] plainTextByte = Base64.encode(originText.getBytes(),Base64.DEFAULT);
            byte[] cipherByte = cipher.doFinal(plainTextByte);
            // Base64.DEFAULT output can contain line breaks; decode's Base64.decode accepts them.
            return new String(Base64.encode(cipherByte,Base64.DEFAULT));
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * UUID_KEYを使って文字列の復号を実行します.
     *
     * 復号に失敗した場合は、空の文字列をリターンする.
     *
     * @param context コンテキスト
     * @param encodeTxt 復号対象の文字
     * @param validate 鍵の作成に付加する文字列
     * @return 復号された文字列
     */
    public static String decode(Context context,String encodeTxt, String validate){
        if(CommonUtil.isBlank(encodeTxt)){
            return "";
        }

        try {
            // With no stored key base, createKey receives null and throws, which the catch turns
            // into "".
            Key keySpec = createKey(getKeyBase(context),validate);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] cipherByte = Base64.decode(encodeTxt.getBytes(),Base64.DEFAULT);
            byte[] planeTextByte = cipher.doFinal(cipherByte);
            // The decrypted bytes are the inner Base64 layer; decoding them restores the original
            // bytes.
            return new String(Base64.decode(planeTextByte,Base64.DEFAULT));
        } catch (Exception e) {
            return "";
        }

    }


    //暗号用キーの作成.
    // keyBase と validate を元に作成します.
    private static Key createKey(String keyBase,String validate){
        // Base64 text is ASCII, so keeping the first 16 characters yields 16 bytes, a 128-bit AES
        // key. The same keyBase and validate must be used for encode and decode.
        String key = new String(Base64.encode(keyBase.getBytes(),Base64.NO_WRAP));
        key += validate;
        key = key.substring(0,16);
        return new SecretKeySpec(key.getBytes(), CIPHER_ALGORITHM);
    }


    //UUIDからkeyBaseを作成します.
    private static String createKeyBase(Context context){
        // A random UUID string is 36 characters with hyphens; storing it replaces any previous key
        // base.
        String key = UUID.randomUUID().toString();
        DefaultSharedPreferencesManager.setPreference(context, UUID_KEY, key);
        return key;
    }


    //暗号用に作成されたベースキーを返します.
    // もしなければnullをかえします。
    private static String getKeyBase(Context context){
        // A null default lets encode tell an absent key base from a stored one.
        return DefaultSharedPreferencesManager.getPreference(context, UUID_KEY, null);
    }
}

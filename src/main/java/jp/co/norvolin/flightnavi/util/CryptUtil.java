package jp.co.norvolin.flightnavi.util;

import android.content.Context;
import android.util.Base64;

import java.security.Key;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;

/**
 * 暗号・復号に関するUtilクラス
 */
public class CryptUtil {

	/**
	 * 暗号化につかう UUIDを保存するキー
	 */
	private static String UUID_KEY = "temporary";

	/**
	 * 暗号化につかうアルゴリズム
	 */
	private static String CIPHER_ALGORITHM = "AES";

	/**
	 * 文字列の暗号化
	 *
	 * @param context コンテキスト
	 * @param source 暗号化前
	 * @return 暗号化後
	 */
	public static String encode(Context context, String source) {

		// Blank input and any failure both give "", so an empty result does not tell the two
		// apart.
		if(FlightNaviUtil.isBlank(source)) return "";

		try {
			// UUIDを取得
			String uuid = getKeyBase(context);
			// まだ UUIDが作成されていなければ作成
			if(uuid == null) uuid = createKeyBase(context);
			// UUIDから キーを作成する
			Key keySpec = createKey(uuid);
			// 暗号化
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);

			// The plaintext is Base64-encoded before encryption and the ciphertext Base64-encoded
			// again. decode undoes both in reverse order.
			byte[] encrypted = cipher.doFinal(Base64.encode(source.getBytes(), Base64.DEFAULT));
			return new String(Base64.encode(encrypted,Base64.DEFAULT));
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * 文字列の復号
	 *
	 * @param context コンテキスト
	 * @param source 暗号化後
	 * @return 暗号化前
	 */
	public static String decode(Context context, String source) {

		if(FlightNaviUtil.isBlank(source)) return "";

		// decode never creates a key base. If none is stored, createKey fails on null and "" is
		// returned.
		try {
			// UUIDを取得
			String uuid = getKeyBase(context);
			// UUIDから キーを作成する
			Key keySpec = createKey(uuid);
			// 復号
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] decrypted = cipher.doFinal(Base64.decode(source.getBytes(),Base64.DEFAULT));
			return new String(Base64.decode(decrypted,Base64.DEFAULT));

		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * AESで暗号化する際の キーを作成する
	 *
	 * @param uuid 端末に割当てる UUID
	 * @return SecretKeySpecのインスタンス
	 */
	private static Key createKey(String uuid) {

		// A 36-character UUID gives 48 Base64 characters, so all 16 kept characters come from the
		// UUID. The pad only fills shorter input, and 16 bytes make an AES-128 key.
		String keyDigest = new String(Base64.encode(uuid.getBytes(),Base64.NO_WRAP));
		keyDigest = keyDigest + "PLACEHOLDER_PAD_";
		keyDigest = keyDigest.substring(0, 16);

		return new SecretKeySpec(keyDigest.getBytes(),CIPHER_ALGORITHM);
	}

	/**
	 * 暗号化に必要な KeyBaseを作成する
	 *
	 * @param context コンテキスト
	 * @return UUID
	 */
	private static String createKeyBase(Context context) {

		// ランダムに作成される UUID
		String keyBase = UUID.randomUUID().toString();
		// 暗号化に使用するキーを保存する
		SharedPreferencesManager.setPreference(context, UUID_KEY, keyBase);

		return keyBase;
	}

	/**
	 * 保存されている UUIDを取得する
	 *
	 * @param context コンテキスト
	 * @return UUID
	 */
	private static String getKeyBase(Context context) {

		// null until a key base has been stored.
		return SharedPreferencesManager.getPreference(context, UUID_KEY, null);
	}
}

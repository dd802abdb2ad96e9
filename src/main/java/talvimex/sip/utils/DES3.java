/*
 * Encrypts a string's UTF-8 bytes with Triple-DES (ECB, PKCS5 padding) under a fixed key, and
 * returns the ciphertext as Base64 with no line breaks.
 */
package talvimex.sip.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class DES3 {

	private final static String KEY = "talvimexCallbackDes3Key!";

	public static String encode(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// DESede needs a 24-byte key, so KEY must stay 24 ASCII characters.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}

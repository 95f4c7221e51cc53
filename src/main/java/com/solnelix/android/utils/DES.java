/*
 * Encrypts a string with DES and returns the result as Base64 text.
 */
package com.solnelix.android.utils;

import org.apache.commons.codec.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption of texts sent to the server.
 */
public class DES {

	/**
	 * DES/ECB/PKCS5Padding with the bytes of the 8-character key; the UTF-8 text is encrypted and
	 * the cipher bytes are returned as Base64. A null text gives null.
	 */
	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		if (encryptString == null) {
			return null;
		}
		SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes("UTF-8"), "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// DES works in 8-byte blocks, so padding grows the output to the next multiple of 8: a
		// 5-byte text gives 8 cipher bytes and an 8-byte text gives 16, before Base64.
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return new String(Base64.encodeBase64(encryptedData));
	}
}

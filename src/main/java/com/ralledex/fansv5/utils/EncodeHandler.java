/*
 * Turns a password into the Base64 text the server stores and compares, so a typed password
 * matches only after it has gone through encode(). Any charset or cipher error is rethrown
 * unchecked.
 */
package com.ralledex.fansv5.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes passwords before they are sent: AES/ECB with Consts.AES_KEY (zero-padded or cut to 16
 * bytes), then Base64. The same input always gives the same output.
 */
public class EncodeHandler {
	public static String encode(String text) {
		try {
			byte[] key = Arrays.copyOf(Consts.AES_KEY.getBytes("UTF-8"), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			// NO_WRAP keeps the result on one line, with no line breaks inside it or at the end.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

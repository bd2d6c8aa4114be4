package com.asiainfo.openplatform.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stand-in for the ESB client library's RSA helper, which can't be had here: RSA/ECB/PKCS1Padding
 * block by block with Base64 keys and Base64 cipher text.
 */
public class RSAUtils {
	private static final int PADDING = 11;

	public static String encryptByPublicKey(String text, String publicKey) throws Exception {
		Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		return Base64.getEncoder().encodeToString(inBlocks(Cipher.ENCRYPT_MODE, key, data, PADDING));
	}

	public static String decryptByPrivateKey(String text, String privateKey) throws Exception {
		Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
		return new String(inBlocks(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text), 0), StandardCharsets.UTF_8);
	}

	// A block of cipher text is the modulus size; a block of plain text is that less the padding.
	private static byte[] inBlocks(int mode, Key key, byte[] data, int padding) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		int blockSize = ((RSAKey) key).getModulus().bitLength() / 8 - padding;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}
}

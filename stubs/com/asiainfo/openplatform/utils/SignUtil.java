package com.asiainfo.openplatform.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the ESB client library's signer, which can't be had here: SHA256withRSA with the
 * rsa_private_key setting over the parameters sorted by name, then the body.
 */
public class SignUtil {
	public static String generateSign(Map<String, String> params, String body) throws Exception {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (content.length() > 0) {
				content.append("&");
			}
			content.append(entry.getKey()).append("=").append(entry.getValue());
		}
		content.append(body);
		byte[] key = Base64.getDecoder().decode(AIESBConfig.getValue("rsa_private_key"));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}

package com.ai.bmg.bcof.cmpt.service.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import com.asiainfo.openplatform.utils.AIESBConfig;
import com.asiainfo.openplatform.utils.SecurityUtils;
import com.sun.net.httpserver.HttpServer;

import standin.StandInEsb;

public class ESBHttpJSONInvokeTest {
	@Test
	public void invokeESBReturnsTheEsbEcho() throws Exception {
		Map<String, Object> sysParam = new HashMap<String, Object>();
		sysParam.put("OP_CODE", "42");
		sysParam.put("REQ_SERIAL_NO", "S1");
		Map<String, Object> busiParam = new HashMap<String, Object>();
		busiParam.put("userId", "u1");
		HttpServer esb = StandInEsb.start();
		try {
			Map ret = (Map) ESBHttpJSONInvoke.invokeESB("svc_echo", busiParam, sysParam);
			assertEquals("0000", ret.get("RSP_CODE"));
			assertEquals("svc_echo", ret.get("method"));
			Map reqParam = (Map) ret.get("REQ_PARAM");
			assertEquals(sysParam, reqParam.get("PUB_INFO"));
			assertEquals(busiParam, reqParam.get("BUSI_INFO"));
		} finally {
			esb.stop(0);
		}
	}

	@Test
	public void decryptMessageRules() throws Exception {
		// app_key is hex, so decodeHexUpper turns it into the raw AES key used below to build the
		// cipher text.
		String key = ApplicationUtil.getStringVal("app_key");
		assertEquals("{}", ESBHttpJSONInvoke.decryptMessage("", "1", key, "AES"));
		assertEquals("ABC", ESBHttpJSONInvoke.decryptMessage("ABC", "0", key, "AES"));
		String hex = SecurityUtils.encodeAES256HexUpper("{\"a\":1}", SecurityUtils.decodeHexUpper(key));
		assertEquals("{\"a\":1}", ESBHttpJSONInvoke.decryptMessage(hex, "1", key, "AES"));
	}

	@Test
	public void invokeESBThrowsWhenTheEsbIsUnreachable() {
		try {
			ESBHttpJSONInvoke.invokeESB("svc_echo", new HashMap<String, Object>(), new HashMap<String, Object>());
			fail("no ESB answers, yet invokeESB returned");
		} catch (Exception expected) {
		}
	}

	// encrypt_type as the client (which reads it once) and the stand-in ESB see it, for one call.
	private static Map invokeWithEncryptType(String type) throws Exception {
		// Both fields are static, so null is passed as the target in the get and set calls below.
		Field client = ESBHttpJSONInvoke.class.getDeclaredField("encryptType");
		Field settings = AIESBConfig.class.getDeclaredField("properties");
		client.setAccessible(true);
		settings.setAccessible(true);
		Properties properties = (Properties) settings.get(null);
		String shipped = properties.getProperty("encrypt_type");
		HttpServer esb = StandInEsb.start();
		try {
			client.set(null, type);
			properties.setProperty("encrypt_type", String.valueOf(type));
			return (Map) ESBHttpJSONInvoke.invokeESB("svc_echo", Collections.<String, Object>singletonMap("userId", "u1"), new HashMap<String, Object>());
		} finally {
			// Restored in finally even when the call throws, so the later tests see the shipped
			// encrypt_type.
			client.set(null, shipped);
			properties.setProperty("encrypt_type", shipped);
			esb.stop(0);
		}
	}

	@Test
	public void rsaAnswersAreDecryptedAndFailedEncryptionStopsTheCall() throws Exception {
		Map reqParam = (Map) invokeWithEncryptType("RSA").get("REQ_PARAM");
		assertEquals(Collections.singletonMap("userId", "u1"), reqParam.get("BUSI_INFO"));
		try {
			// With a null encrypt_type the call must end in a NullPointerException rather than
			// return an answer.
			invokeWithEncryptType(null);
			fail("encryption failed, yet the call went out");
		} catch (NullPointerException expected) {
		}
	}
}

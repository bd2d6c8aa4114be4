package com.ai.bmg.bcof.cmpt.service.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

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
}

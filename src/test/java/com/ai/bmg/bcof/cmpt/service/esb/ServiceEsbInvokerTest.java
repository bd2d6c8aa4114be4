package com.ai.bmg.bcof.cmpt.service.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.ai.bmg.bcof.engine.api.service.DomainInterfaceModel;
import com.sun.net.httpserver.HttpServer;

import standin.StandInEngine;
import standin.StandInEsb;

public class ServiceEsbInvokerTest {
	private static AnnotationConfigApplicationContext context;
	private static HttpServer esb;

	@BeforeClass
	public static void start() throws Exception {
		context = new AnnotationConfigApplicationContext("com.ai.bmg.bcof");
		esb = StandInEsb.start();
	}

	@AfterClass
	public static void stop() {
		esb.stop(0);
		context.close();
	}

	/**
	 * Checks the echoed method before returning the part, so every test also confirms that the
	 * service code reached the ESB.
	 */
	private static Map invoke(Map sysParam, Map busiParam, String part) throws Exception {
		Map ret = (Map) StandInEngine.invoker(context, "2").invokeService("svc_engine", new DomainInterfaceModel(), busiParam, sysParam);
		assertEquals("svc_engine", ret.get("method"));
		return (Map) ((Map) ret.get("REQ_PARAM")).get(part);
	}

	@Test
	public void invokerWithKey2SendsRoutingCodesAndBusinessFields() throws Exception {
		Map<String, Object> sysParam = new HashMap<String, Object>();
		sysParam.put("abilityCode", "A1");
		sysParam.put("tenantCode", "T1");
		sysParam.put("scenarioCode", "S1");
		sysParam.put("channelCode", "C1");
		Map<String, Object> busiParam = new HashMap<String, Object>();
		busiParam.put("userId", "u1");
		Map<String, Object> expected = new HashMap<String, Object>(busiParam);
		expected.putAll(sysParam);
		// The expected map is busiParam plus every sysParam entry, e.g. userId=u1 with
		// abilityCode=A1 and the other three codes.
		assertEquals(expected, invoke(sysParam, busiParam, "BUSI_INFO"));
	}

	@Test
	public void emptyHeaderFieldsTakeDefaultsAndBusiInfoMapIsSentInstead() throws Exception {
		Map<String, Object> sysParam = new HashMap<String, Object>();
		for (String key : new String[] { "opCode", "opOrgId", "channelCode", "busiSerial" }) {
			sysParam.put(key, "");
		}
		Map pubInfo = invoke(sysParam, new HashMap(), "PUB_INFO");
		assertEquals("10086001", pubInfo.get("OP_CODE"));
		assertEquals("abilityOperateServer", pubInfo.get("OP_ORG_ID"));
		assertEquals("0", pubInfo.get("CHANNEL_ID"));
		// A busiSerial left empty must be replaced by a generated serial: twenty digits, a dot,
		// then one or more digits.
		assertTrue(((String) pubInfo.get("REQ_SERIAL_NO")).matches("\\d{20}\\.\\d+"));

		Map<String, Object> busiParam = new HashMap<String, Object>();
		busiParam.put("BUSI_INFO", Collections.singletonMap("userId", "u2"));
		busiParam.put("outer", "x");
		Map busiInfo = invoke(sysParam, busiParam, "BUSI_INFO");
		assertEquals("u2", busiInfo.get("userId"));
		// Only the nested map is sent, so the outer key next to it must be absent.
		assertFalse(busiInfo.containsKey("outer"));
	}
}

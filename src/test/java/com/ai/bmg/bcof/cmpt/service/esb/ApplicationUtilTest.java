/*
 * Checks that ApplicationUtil returns the shipped values, with http_timeout_ms parsed to an
 * Integer, and returns null for an absent key in both the string and the integer lookup.
 */
package com.ai.bmg.bcof.cmpt.service.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ApplicationUtilTest {
	@Test
	public void readsShippedSettingsAndNullForAbsentKeys() {
		assertEquals("AES", ApplicationUtil.getStringVal("encrypt_type"));
		assertEquals(Integer.valueOf(10000), ApplicationUtil.getIntegerVal("http_timeout_ms"));
		assertNull(ApplicationUtil.getStringVal("no_such_key"));
		assertNull(ApplicationUtil.getIntegerVal("no_such_key"));
	}
}

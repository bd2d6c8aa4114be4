package com.asiainfo.openplatform.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the ESB client library's settings class, which can't be had here: reads
 * application.properties from the classpath once.
 */
public class AIESBConfig {
	private static final Properties properties = new Properties();

	static {
		try (InputStream is = AIESBConfig.class.getClassLoader().getResourceAsStream("application.properties")) {
			properties.load(is);
		} catch (Exception e) {
			throw new IllegalStateException("application.properties could not be loaded", e);
		}
	}

	public static String getValue(String key) {
		return properties.getProperty(key);
	}

	public static String getAppId() {
		return getValue("app_id");
	}

	public static String getAppKey() {
		return getValue("app_key");
	}

	public static String getRsaPublicKey() {
		return getValue("rsa_public_key");
	}

	public static String getSignMethod() {
		return getValue("sign_method");
	}

	public static String getHttpConnectUrl() {
		return getValue("http_connect_url");
	}
}

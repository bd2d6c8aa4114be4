package standin;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import com.ai.bmg.bcof.cmpt.service.esb.ESBHttpJSONInvoke;
import com.alibaba.fastjson.JSONObject;
import com.asiainfo.openplatform.utils.AIESBConfig;
import com.asiainfo.openplatform.utils.RSAUtils;
import com.asiainfo.openplatform.utils.SecurityUtils;
import com.asiainfo.openplatform.utils.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ESB gateway, which can't be had here: issues access tokens, checks the token and
 * the RSA sign of each service call, decrypts its body and answers with an echo of the method and
 * the REQ_PARAM received, encrypted back as the settings say. Port and paths come from
 * token_http_uri and http_connect_url.
 */
public class StandInEsb {
	private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in ESB listening on " + AIESBConfig.getHttpConnectUrl());
	}

	public static HttpServer start() throws Exception {
		URI tokenUri = URI.create(AIESBConfig.getValue("token_http_uri"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", tokenUri.getPort()), 0);
		server.createContext(tokenUri.getPath(), StandInEsb::token);
		server.createContext(URI.create(AIESBConfig.getHttpConnectUrl()).getPath(), StandInEsb::service);
		server.start();
		return server;
	}

	private static void token(HttpExchange exchange) {
		Map<String, String> query = query(exchange);
		JSONObject answer = new JSONObject();
		if (AIESBConfig.getAppId().equals(query.get("app_id")) && AIESBConfig.getAppKey().equals(query.get("app_key"))) {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			answer.put("access_token", token);
			System.out.println(exchange.getRequestURI().getPath() + " token issued to " + query.get("app_id"));
		} else {
			answer = fail(exchange, query, "invalid app_id or app_key");
		}
		reply(exchange, answer.toJSONString());
	}

	private static void service(HttpExchange exchange) {
		Map<String, String> query = query(exchange);
		String encryptEnv = AIESBConfig.getValue("encrypt_env");
		String encryptType = AIESBConfig.getValue("encrypt_type");
		String answer;
		try (Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8")) {
			String body = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			JSONObject json;
			String sign = query.remove("sign");
			if (!tokens.contains(query.get("accessToken"))) {
				json = fail(exchange, query, "invalid accessToken");
			} else if ("RSA".equals(AIESBConfig.getSignMethod()) && !SignUtil.generateSign(query, body).equals(sign)) {
				json = fail(exchange, query, "sign mismatch");
			} else {
				String key = encryptType.endsWith("RSA") ? AIESBConfig.getValue("rsa_private_key") : AIESBConfig.getAppKey();
				String request = ESBHttpJSONInvoke.decryptMessage(body, encryptEnv, key, encryptType);
				json = new JSONObject();
				json.put("RSP_CODE", "0000");
				json.put("method", query.get("method"));
				json.put("REQ_PARAM", JSONObject.parseObject(request).get("REQ_PARAM"));
				System.out.println(exchange.getRequestURI().getPath() + " " + query.get("method") + " " + request);
			}
			answer = json.toJSONString();
			if (!"0".equals(encryptEnv) && encryptType.endsWith("AES")) {
				answer = SecurityUtils.encodeAES256HexUpper(answer, SecurityUtils.decodeHexUpper(AIESBConfig.getAppKey()));
			} else if (!"0".equals(encryptEnv) && encryptType.endsWith("RSA")) {
				answer = RSAUtils.encryptByPublicKey(answer, AIESBConfig.getRsaPublicKey());
			}
		} catch (Exception e) {
			answer = fail(exchange, query, "request could not be read: " + e).toJSONString();
		}
		reply(exchange, answer);
	}

	private static JSONObject fail(HttpExchange exchange, Map<String, String> query, String reason) {
		System.out.println(exchange.getRequestURI().getPath() + " " + query.get("method") + " refused: " + reason);
		JSONObject json = new JSONObject();
		json.put("RSP_CODE", "9999");
		json.put("RSP_DESC", reason);
		return json;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			try {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				query.put(pair, "");
			}
		}
		return query;
	}

	// Each answer closes its connection, so a restarted stand-in never meets a stale pooled one.
	private static void reply(HttpExchange exchange, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Connection", "close");
		try (OutputStream out = exchange.getResponseBody()) {
			exchange.sendResponseHeaders(200, bytes.length);
			out.write(bytes);
		} catch (Exception e) {
			System.out.println(exchange.getRequestURI().getPath() + " answer not sent: " + e);
		}
	}
}

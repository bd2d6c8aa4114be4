/*
 * Calls an ESB capability over HTTP in one pass: fetch an access token, wrap the header and
 * business maps into a REQ_PARAM JSON body, encrypt that body, sign the system query parameters,
 * post, then decrypt and parse the reply into a Map. All endpoints, keys and cipher and sign
 * choices are static fields read from AIESBConfig once, when the class loads. invokeESB is the
 * entry point; the private helpers run in the order call for the token, encryptMessage,
 * signMessage, call, and then decryptMessage.
 */
package com.ai.bmg.bcof.cmpt.service.esb;

import com.alibaba.fastjson.JSONObject;
import com.asiainfo.openplatform.utils.AIESBConfig;
import com.asiainfo.openplatform.utils.RSAUtils;
import com.asiainfo.openplatform.utils.SecurityUtils;
import com.asiainfo.openplatform.utils.SignUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ESBHttpJSONInvoke {
    private static transient Log log = LogFactory.getLog(ESBHttpJSONInvoke.class);


    public static String DEFAULT_CHARSET = "UTF-8";
    public static String ENCRYPT_NO = "0"; //不加密

    private static String appId = AIESBConfig.getAppId();
    private static String format = "json";

    /**
     * When this equals ENCRYPT_NO, encryptMessage and decryptMessage pass text through unchanged.
     */
    private static String encryptEnv = AIESBConfig.getValue("encrypt_env");
    private static String secKey = AIESBConfig.getAppKey();
    private static String pubKey = AIESBConfig.getRsaPublicKey();
    private static String priKey = AIESBConfig.getValue("rsa_private_key");
    /**
     * Matched by suffix: a value ending in RSA or AES selects the cipher, and any other value
     * leaves the body as plain text.
     */
    private static String encryptType = AIESBConfig.getValue("encrypt_type");
    private static String signType = AIESBConfig.getSignMethod();
    
    private static String tokenHttpUri = AIESBConfig.getValue("token_http_uri");
    private static String redirectUri = AIESBConfig.getValue("redirect_uri");

    private static String connectUrl = AIESBConfig.getHttpConnectUrl();

    /**
     * sysParam becomes the query string only when non-empty, and busiParam is posted as the body;
     * the token request passes both empty, so the token URL is posted as given.
     */
    private static String call(String esbUrl, String sysParam, String busiParam) throws Exception {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(esbUrl);
        if (!StringUtils.isEmpty(sysParam)) {
            httpUrl.append("?").append(sysParam);
        }

        return HttpConnectionPoolUtil.post(httpUrl.toString(),busiParam);
    }


    //加密信息
    private static String encryptMessage(String busiParam, String encryptEnv, String encryptKey, String encryptType) throws Exception {
        String encryptionContent = "";
        // An empty body yields an empty string even when encryption is on.
        if (StringUtils.isEmpty(busiParam)) return "";
        if (ENCRYPT_NO.equals(encryptEnv)) {
            return busiParam;
        }
        //明文转暗文传输
        try {
            // RSA encrypts with the key string as given, while AES first decodes the key from
            // upper-case hex into bytes.
            if (encryptType.endsWith("RSA")) {
                encryptionContent = RSAUtils.encryptByPublicKey(busiParam, encryptKey);
            } else if (encryptType.endsWith("AES")) {
                encryptionContent = SecurityUtils.encodeAES256HexUpper(busiParam, SecurityUtils.decodeHexUpper(encryptKey));
            } else {
                encryptionContent = busiParam;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return encryptionContent;
    }

    //解密信息
    public static String decryptMessage(String message, String encryptEnv, String encryptKey, String encryptType) throws Exception {
        // A null or empty reply becomes {}, so parsing later yields an empty map; because message
        // is never empty after this, the emptiness check below always passes.
        message = StringUtils.isEmpty(message) ? "{}" : message;
        String decryptMessage = message;
        if (ENCRYPT_NO.equals(encryptEnv)) {
            return decryptMessage;
        }
        //暗文转明文传输
        try {
            if (!StringUtils.isEmpty(message)) {
                // AES is tested before RSA; any other type returns the message unchanged.
                if (encryptType.endsWith("AES")) {
                    decryptMessage = SecurityUtils
                            .decodeAES256HexUpper(message, SecurityUtils.decodeHexUpper(encryptKey));
                } else if (encryptType.endsWith("RSA")) {
                    decryptMessage = RSAUtils.decryptByPrivateKey(message, encryptKey);
                }
            }
        } catch (Exception e) {
            // Decryption errors are not rethrown, so the caller receives the undecrypted message.
            e.printStackTrace();
        }
        return decryptMessage;
    }

    private static String signMessage(String sysParam, String busiParam, String signKey, String signType) throws Exception {
        Map<String, String> sysParamMap = new HashMap<String, String>();
        // Each &-separated pair must contain '='; text after a second '=' in a pair is dropped,
        // and a repeated key keeps its last value.
        String[] sysKeyValue = sysParam.split("&");
        for (int i = 0; i < sysKeyValue.length; i++) {
            String[] sysParamStr = sysKeyValue[i].split("=");
            sysParamMap.put(sysParamStr[0], sysParamStr[1]);
        }

        StringBuffer sysParamSb = new StringBuffer();
        String sign = "";
        try {
            // Only RSA produces a signature, computed by SignUtil from the parameter map and the
            // already-encrypted body; any other type sends an empty sign value.
            if (signType.equals("RSA")) {
                sign = SignUtil.generateSign(sysParamMap, busiParam);
            } else if (signType.equals("SHA")) {
            }

            // HashMap order is unspecified, so parameters may leave in a different order than they
            // were built; each non-empty value is URL-encoded and sign is always appended last.
            for (Map.Entry<String, String> entry : sysParamMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!StringUtils.isEmpty(value)) {
                    value = URLEncoder.encode(value, DEFAULT_CHARSET);
                }
                sysParamSb.append(key).append("=").append(value).append("&");
            }
            sysParamSb.append("sign=").append(URLEncoder.encode(sign, DEFAULT_CHARSET));

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return sysParamSb.toString();
    }

    public static Object invokeESB(String esbCode, Map<String, Object> busiParamMap, Map<String, Object> sysParamMap) throws Exception {
        // Every invocation fetches a fresh token with the client-credentials grant; the reply must
        // be a JSON object carrying access_token.
        String tokenUrl = tokenHttpUri + "?grant_type=client_credentials&app_id=" + appId+ "&app_key=" + secKey + "&redirect_uri=" + redirectUri;
        String token = call(tokenUrl, "", "");
        JSONObject tokenJson = (JSONObject) JSONObject.parse(token);
        token = tokenJson.getString("access_token");
        
        
        // REQ_SERIAL_NO must be a String if present. When it is absent, a 14-digit timestamp is
        // followed by a random double in [100000, 1000000); for example, a random value of 0.5
        // gives (4.5 + 1) * 100000 and appends "550000.0".
        String busiSerial = (String)sysParamMap.get("REQ_SERIAL_NO");
        if(StringUtils.isEmpty(busiSerial)) {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            busiSerial = sdf.format(new Date()) + (Math.random() * 9 + 1) * 100000;
        }
        
        JSONObject reqJson = new JSONObject();
        JSONObject pubJson = null;
        // Both maps are round-tripped through JSON text to obtain JSONObjects, giving the body
        // {"REQ_PARAM":{"PUB_INFO":header,"BUSI_INFO":business}}.
        String sysParamStr = JSONObject.toJSONString(sysParamMap);
        pubJson = JSONObject.parseObject(sysParamStr);
        
        reqJson.put("PUB_INFO", pubJson);
        String busiParamStr = JSONObject.toJSONString(busiParamMap);
        JSONObject busiJson = JSONObject.parseObject(busiParamStr);
        reqJson.put("BUSI_INFO", busiJson);
        
        JSONObject inputJson = new JSONObject();
        inputJson.put("REQ_PARAM", reqJson);
        String busiParam = inputJson.toString();
        
        try {

            //设置系统参数
            StringBuffer sysParamUrl = new StringBuffer();
            // Values appended here stay unencoded; signMessage splits this string again and
            // URL-encodes each value.
            sysParamUrl.append("method=").append(esbCode);
            sysParamUrl.append("&format=").append(format);

            sysParamUrl.append("&appId=").append(appId);

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = sdf2.format(Calendar.getInstance().getTime());
            sysParamUrl.append("&timestamp=").append(timestamp);


            sysParamUrl.append("&accessToken=").append(token);
            sysParamUrl.append("&busiSerial=").append(busiSerial);

            String encryptKey = "";
            if (!StringUtils.isEmpty(encryptType)) {
                // RSA encryption uses the public key, while AES, and an empty type, use the app
                // key.
                encryptKey = encryptType.endsWith("RSA") ? pubKey : secKey;
            } else {
                encryptKey = "";
            }

            busiParam = encryptMessage(inputJson.toString(), encryptEnv, encryptKey, encryptType);
            // signKey is passed on, but the RSA branch of signMessage signs through SignUtil
            // without reading it.
            String signKey = signType.equals("RSA") ? pubKey : secKey;

            String sysParam = signMessage(sysParamUrl.toString(), busiParam, signKey, signType);

            String response = call(connectUrl, sysParam, busiParam);

            // An RSA response is decrypted with the private key; AES uses the same app key.
            response = decryptMessage(response, encryptEnv, StringUtils.endsWith(encryptType, "RSA") ? priKey : encryptKey, encryptType);
            // The decrypted reply must be a JSON object; it is returned as a Map.
            return JSONObject.parseObject(response,Map.class);
        } catch (Exception e) {
        	// Commons Logging does not fill placeholders, so "{}" appears literally; the exception
        	// is logged, then rethrown to the caller.
        	log.error("ESBHttpJSONInvoke.invokeESB--{}调用能开编码<"+esbCode+">出现异常",e);
            throw e;
        }
    }

    /**
     * Sample call with a fixed header and a business body nested under INPUT; any failure is only
     * printed.
     */
    public static void main(String[] args) {
        // 报文头
        Map sysParam = new HashMap();
        sysParam.put("ORG_CODE", "DEMO_ORG");
        sysParam.put("OP_ORG_ID", "71995000");
        sysParam.put("CHANNEL_ID", "0");
        sysParam.put("REQ_SERIAL_NO", "100861820471947220190817104510");

        // 报文体
        Map input = new HashMap();
        input.put("abilityCode", "Ability_rule_sec");
        input.put("tenantCode", "112");
        input.put("scenarioCode", "Scenario_rule_sec");
        input.put("channelCode", "0");
        Map busiParam = new HashMap();
        busiParam.put("INPUT", input);
        
        try {
			invokeESB("rule_IUserManagerCSV_getUserInfo", busiParam, sysParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}

/*
 * Spring-registered invoker, identified by the key "2", that adapts an engine service call to the
 * ESB request shape. It builds the upper-case header from sysParam with a default for each missing
 * field, copies the ability, tenant, scenario and channel codes into the body, and merges in the
 * business parameters. It then calls ESBHttpJSONInvoke.invokeESB with the service code and logs
 * how long the call took.
 */
package com.ai.bmg.bcof.cmpt.service.esb;

import com.ai.bmg.bcof.engine.api.service.DomainInterfaceModel;
import com.ai.bmg.bcof.engine.api.service.IServiceInvoker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ServiceEsbInvoker implements IServiceInvoker{
	/**
	 * SimpleDateFormat is not thread-safe, so each thread calling this bean has its own instance.
	 */
	private static ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmmss"));
	
	private static final transient Logger log = LoggerFactory.getLogger(ServiceEsbInvoker.class);

	@Override
	public String getKey() {
		return "2";
	}
	

	@Override
    public Object invokeService(String domainServiceCode, DomainInterfaceModel info, Map busiParam, Map sysParam) throws Exception{
        // Missing header values fall back to fixed defaults, and the cast fails if any of these
        // entries is not a String.
        Map newSysParam = new HashMap();
        String opCode = (String) sysParam.get("opCode");
		if(StringUtils.isEmpty(opCode)) {
			opCode = "10086001";
		}
		String opOrgId = (String) sysParam.get("opOrgId");
		if(StringUtils.isEmpty(opOrgId)) {
			opOrgId = "abilityOperateServer";
		}
		
		// channelCode feeds both CHANNEL_ID, which defaults to "0", and the body's channelCode,
		// which stays null when absent.
		String channelId = (String) sysParam.get("channelCode");
		if(StringUtils.isEmpty(channelId)) {
			channelId = "0";
		}
		
		String busiSerial = (String) sysParam.get("busiSerial");
		if(StringUtils.isEmpty(busiSerial)) {
			// Same serial scheme as in ESBHttpJSONInvoke, for example a timestamp followed by
			// "550000.0".
			busiSerial = sdf.get().format(new Date()) + (Math.random() * 9 + 1) * 100000;
		}
		
		newSysParam.put("OP_CODE", opCode);
		newSysParam.put("OP_ORG_ID", opOrgId);
		newSysParam.put("CHANNEL_ID", channelId);
		newSysParam.put("REQ_SERIAL_NO", busiSerial);
		
		
		Map newBusiParam = new HashMap();
		
		String abilityCode = (String) sysParam.get("abilityCode");
		String tenantCode = (String) sysParam.get("tenantCode");
		String scenarioCode = (String) sysParam.get("scenarioCode");
		String channelCode = (String) sysParam.get("channelCode");
		
		newBusiParam.put("abilityCode", abilityCode);
		newBusiParam.put("tenantCode", tenantCode);
		newBusiParam.put("scenarioCode", scenarioCode);
		newBusiParam.put("channelCode", channelCode);
		
		// If BUSI_INFO is a Map, only its entries are merged; a non-Map BUSI_INFO adds no business
		// data; with no BUSI_INFO, the whole busiParam is merged. Merged keys overwrite the four
		// codes set above.
		Object tempObj = busiParam.get("BUSI_INFO");
		if(null == tempObj) {
			newBusiParam.putAll(busiParam);
		}else if(tempObj instanceof Map){
			newBusiParam.putAll((Map) tempObj);
		}
		
		long startTime = new Date().getTime();
        Object ret = ESBHttpJSONInvoke.invokeESB(domainServiceCode, newBusiParam, newSysParam);
        long endTime = new Date().getTime();
		long costTime = endTime - startTime;
		// Logged at error level after each successful call; a failed call propagates without
		// reaching this line.
		log.error("ESB:" + abilityCode + "|" + tenantCode + "|" + scenarioCode + "|" + channelCode + "|" + domainServiceCode + ">costTime"+ costTime);
		
		return ret;
    }
}

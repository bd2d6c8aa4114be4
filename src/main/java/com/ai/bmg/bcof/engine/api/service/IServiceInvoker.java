package com.ai.bmg.bcof.engine.api.service;

import java.util.Map;

/**
 * A service invoker of the engine; the engine picks one among the beans by its key.
 */
public interface IServiceInvoker {
	/**
	 * The engine selects an invoker by this key, so no two invokers should share one.
	 */
	String getKey();

	Object invokeService(String domainServiceCode, DomainInterfaceModel info, Map busiParam, Map sysParam) throws Exception;
}

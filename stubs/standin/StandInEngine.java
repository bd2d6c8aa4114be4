package standin;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.ai.bmg.bcof.engine.api.service.DomainInterfaceModel;
import com.ai.bmg.bcof.engine.api.service.IServiceInvoker;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the engine that loads this component: finds the IServiceInvoker bean by its key and
 * calls it. Arguments: key, service code, sysParam JSON, busiParam JSON.
 */
public class StandInEngine {
	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.bmg.bcof")) {
			Map sysParam = JSONObject.parseObject(args[2]);
			Map busiParam = JSONObject.parseObject(args[3]);
			Object ret = invoker(context, args[0]).invokeService(args[1], new DomainInterfaceModel(), busiParam, sysParam);
			System.out.println(JSONObject.toJSONString(ret));
		}
	}

	public static IServiceInvoker invoker(ApplicationContext context, String key) {
		for (IServiceInvoker invoker : context.getBeansOfType(IServiceInvoker.class).values()) {
			if (invoker.getKey().equals(key)) {
				return invoker;
			}
		}
		throw new IllegalArgumentException("no IServiceInvoker with key " + key);
	}
}

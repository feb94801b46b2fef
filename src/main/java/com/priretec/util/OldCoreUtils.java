package com.priretec.util;

import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.Transport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OldCoreUtils {
	
	/** Возвращает значение метода для Java класса, который передан в параметре.
	 * 
	 * @param superClass объект класса, который будет обработан.
	 * @param params имена методов (геттеров), которые вызываются по очереди,
	 * например params = {"getTransportNetwork", "getTransportType", "getSystemName"}, означает, что
	 * 1. будет вызван метод getTransportNetwork для объекта superClass, который вернет некоторый объект класса
	 * 2. к возвращенному объекту будет применен метод getTransportType
	 * 3. к объекту, возвращенному методом getTransportType, будет применен метод getSystemName
	 * 
	 * @return получение результата после выполнения цепочки методов. Если методы не переданы,
	 * метод не был найден или его вызов не удался, то вернет null
	 */
	public static Object getObjectByClass(Object superClass, String... params){
		// An empty chain returns null rather than the start object.
		if (params.length == 0) return null;

		Object _class = superClass;
		try {
			for (String param : params){
				if (_class == null) return null;
				// getMethod finds only public methods with no arguments, inherited ones included.
				Method method = _class.getClass().getMethod(param);
				_class = method.invoke(_class);	
			}
		} catch (NoSuchMethodException ex) {
			// A missing method, a getter that throws, or blocked access all collapse to null, so
			// callers cannot tell these apart from a null result.
			return null;
		} catch (InvocationTargetException ex) {
			return null;
		} catch (IllegalAccessException ex) {
			return null;
		}
			
		return _class;
	}
	
	/**
	 * The cast throws ClassCastException if the chain ends in something other than a Transport.
	 */
	public static Transport getTransport(TransportNetwork transportNetwork) {
		return (Transport) getObjectByClass(transportNetwork,
				"getTransportType",
				"getTransport");
	}
	
	public static String getTransportTypeName(NetworkAccess netAccess) {
		return (String) getObjectByClass(netAccess,
				"getTransportNetwork",
				"getTransportType",
				"getSystemName");
	}

	public static String getTransportTypeName(TransportNetwork transportNetwork) {
		return (String) getObjectByClass(transportNetwork,
				"getTransportType",
				"getSystemName");
	}
}

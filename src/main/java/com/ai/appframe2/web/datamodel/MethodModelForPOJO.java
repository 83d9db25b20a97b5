package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.web.WebClassLoader;

/**
 * MethodModelForService over a plain class: implservice_name is a class name, made with its
 * public no-argument constructor.
 */
public class MethodModelForPOJO extends MethodModelForService {
	protected Object getInvokeObject(String name) throws Exception {
		return WebClassLoader.loadClass(name).newInstance();
	}
}

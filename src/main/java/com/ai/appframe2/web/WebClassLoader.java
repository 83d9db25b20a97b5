/*
 * Static entry point that loads a class by name through the shared AIClassLoader instance.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.AIClassLoader;

public class WebClassLoader {
	
	public static Class loadClass(String name) throws ClassNotFoundException{
		return AIClassLoader.getInstance().loadClass(name);
	}
}

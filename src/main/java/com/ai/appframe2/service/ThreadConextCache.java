/*
 * Keeps a per-thread map from context name to naming Context. Each thread sees only its own
 * entries, in a map created empty on first use, and the entries stay until that thread calls
 * clear().
 */
package com.ai.appframe2.service;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

/**
 * The naming contexts of the current thread, by context name.
 */
public class ThreadConextCache
{
	private static ThreadLocal s_contexts = new ThreadLocal()
	{
		protected Object initialValue()
		{
			return new HashMap();
		}
	};

	public static Context getContext(String name)
	{
		return (Context) ((Map) s_contexts.get()).get(name);
	}

	public static void setContext(String name, Context context)
	{
		((Map) s_contexts.get()).put(name, context);
	}

	public static void clear()
	{
		((Map) s_contexts.get()).clear();
	}
}

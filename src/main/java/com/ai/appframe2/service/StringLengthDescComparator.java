package com.ai.appframe2.service;

import java.util.Comparator;

/**
 * Orders strings longest first, so that the longest matching prefix is tried first; nulls go last.
 */
public class StringLengthDescComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		int l1 = o1 == null ? -1 : ((String) o1).length();
		int l2 = o2 == null ? -1 : ((String) o2).length();
		return l2 - l1;
	}
}

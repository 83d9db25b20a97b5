package com.ai.appframe2.set;

/**
 * A data operation a set declares (OpList/Op).
 */
public class OperatorDB {
	private String name;

	public OperatorDB(String aName) {
		name = aName;
	}

	public String getName() {
		return name;
	}
}

/*
 * Stand-in for the validation error list of the outside XML data-binding runtime (no served
 * package has it). Adding another ErrorList adds its errors; adding null adds nothing.
 */
package com.borland.xml.toolkit;

import java.util.ArrayList;

public class ErrorList extends ArrayList {
	public boolean add(Object error) {
		if (error == null) {
			return false;
		}
		if (error instanceof ErrorList) {
			return addAll((ErrorList) error);
		}
		return super.add(error);
	}
}

package com.ai.appframe2.web.tag;

import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.set.TypeCollection.TypeCollection;

/**
 * Sizes of the form's input elements, from TypeCollection.type.
 */
public class DBFormElementFactory {
	/**
	 * The size named editType + middle + suffix (e.g. DBEdit_WIDTH) in the type collection; 0
	 * when it is not there.
	 */
	public static int getFieldLength(String editType, String middle, String suffix) {
		TypeCollection types = FieldTypeSetDBFactory.getTypeCollection(true);
		String value = types == null ? null : types.getTypeValue(editType + middle + suffix);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}

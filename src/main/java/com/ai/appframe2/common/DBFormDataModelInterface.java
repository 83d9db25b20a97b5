/*
 * A form's data model, set up from the request and its tag, then asked for the form's data.
 */
package com.ai.appframe2.common;

import javax.servlet.ServletRequest;

/**
 * Data model of a form.
 */
public interface DBFormDataModelInterface {
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception;

	public Object getFormData() throws Exception;
}

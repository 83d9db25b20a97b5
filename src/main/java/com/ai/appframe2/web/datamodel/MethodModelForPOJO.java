package com.ai.appframe2.web.datamodel;

import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.web.WebClassLoader;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;

/**
 * MethodModelForService over a plain class: implservice_name is a class name, made with its
 * public no-argument constructor. A class that is itself a grid model (querymethod getGridData,
 * countmethod count) gets init, count and getGridData; its request parameters are the grid's
 * parameters first, so a page turn keeps them.
 */
public class MethodModelForPOJO extends MethodModelForService {
	private DBGridDataModelInterface model;

	protected Object getInvokeObject(String name) throws Exception {
		Object object = WebClassLoader.loadClass(name).newInstance();
		if (object instanceof DBGridDataModelInterface) {
			model = (DBGridDataModelInterface) object;
		}
		return object;
	}

	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception {
		super.init(request, gfInterface);
		if (model != null) {
			model.init(new ServletRequestWrapper(request) {
				public String getParameter(String name) {
					Object value = getModelParaNameAdnValues().get(name);
					return value != null ? value.toString() : super.getParameter(name);
				}
			}, gfInterface);
		}
	}

	public int count() throws Exception {
		return model != null ? model.count() : super.count();
	}

	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {
		return model != null ? model.getGridData(startRowIndex, endRowIndex) : super.getGridData(startRowIndex, endRowIndex);
	}
}

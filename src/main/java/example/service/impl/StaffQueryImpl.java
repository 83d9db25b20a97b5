package example.service.impl;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNodeInterface;
import com.ai.appframe2.web.tag.dbtree.QueryTreeDataInterface;

import example.service.interfaces.IStaffQuery;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The data of the README's example page (service example.service.StaffQuery): the rows of
 * business object example.Staff (table EXAMPLE_STAFF), whose NAME holds the NAME parameter when
 * one is given; paged for the grid, and under the root "0" for the query tree.
 */
public class StaffQueryImpl implements IStaffQuery, QueryTreeDataInterface {
	private DataContainer[] rows(Map params) throws Exception {
		Object name = params == null ? null : params.get("NAME");
		HashMap sqlParams = new HashMap();
		if (name != null) {
			sqlParams.put("NAME", "%" + name + "%");
		}
		return (DataContainer[]) ServiceManager.getDataStore().retrieve(DataContainer.class,
				SessionManager.getObjectTypeFactory().getInstance("example.Staff"), name == null ? null : "NAME like :NAME",
				sqlParams);
	}

	/** Rows startRowIndex to endRowIndex (from 1), or all with -1. */
	public DataContainer[] query(Map params, int startRowIndex, int endRowIndex) throws Exception {
		DataContainer[] rows = rows(params);
		if (startRowIndex > 0) {
			return (DataContainer[]) Arrays.copyOfRange(rows, Math.min(startRowIndex - 1, rows.length),
					endRowIndex == -1 ? rows.length : Math.min(endRowIndex, rows.length));
		}
		return rows;
	}

	public int count(Map params) throws Exception {
		return rows(params).length;
	}

	public Object getTreeData(AIDBTreeNodeInterface parent, HashMap paraMap) throws Exception {
		return "0".equals(parent.getValue()) ? rows(paraMap) : new DataContainer[0];
	}
}

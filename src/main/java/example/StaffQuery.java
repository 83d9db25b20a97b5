package example;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNodeInterface;
import com.ai.appframe2.web.tag.dbtree.QueryTreeDataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of the README's example page (set example.Staff): staff rows for the grid, filtered by
 * the NAME parameter and paged, and for the query tree, under its root "0".
 */
public class StaffQuery implements QueryTreeDataInterface {
	private static final Object[][] ROWS = { { new Long(1), "张三", "1" }, { new Long(2), "李四", "2" },
			{ new Long(3), "王五", "1" } };

	private List rows(Map params) {
		Object name = params == null ? null : params.get("NAME");
		List list = new ArrayList();
		for (int i = 0; i < ROWS.length; i++) {
			if (name == null || ((String) ROWS[i][1]).indexOf(name.toString()) >= 0) {
				DataContainer dc = new DataContainer();
				dc.set("STAFF_ID", ROWS[i][0]);
				dc.set("NAME", ROWS[i][1]);
				dc.set("SEX", ROWS[i][2]);
				list.add(dc);
			}
		}
		return list;
	}

	/** Rows startRowIndex to endRowIndex (from 1), or all with -1. */
	public DataContainer[] query(Map params, int startRowIndex, int endRowIndex) {
		List list = rows(params);
		if (startRowIndex > 0) {
			list = list.subList(Math.min(startRowIndex - 1, list.size()), Math.min(endRowIndex, list.size()));
		}
		return (DataContainer[]) list.toArray(new DataContainer[0]);
	}

	public int count(Map params) {
		return rows(params).size();
	}

	public Object getTreeData(AIDBTreeNodeInterface parent, HashMap paraMap) {
		return "0".equals(parent.getValue()) ? rows(paraMap).toArray(new DataContainer[0]) : new DataContainer[0];
	}
}

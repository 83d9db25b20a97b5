package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBGridInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last rendering of each grid under a pk (the excelOutputPK of its table info), so an
 * export can fetch it once and drop it.
 */
public class DBGridInterfaceManager {
	private static long s_nextPk = 1;
	private static Map s_grids = new HashMap();
	/** sessionId + table id to the pk of that grid's last rendering in the session. */
	private static Map s_lastPks = new HashMap();

	/** Replaces the session's earlier rendering of the same grid (table id). */
	public static synchronized long addDBGridInterfaceForExcelOutput(String sessionId, DBGridInterface grid) {
		Long pk = new Long(s_nextPk++);
		Long earlier = (Long) s_lastPks.put(sessionId + "|" + grid.getTableid(), pk);
		if (earlier != null) {
			s_grids.remove(earlier);
		}
		s_grids.put(pk, new Object[] { sessionId, grid });
		return pk.longValue();
	}

	/** The grid of that pk if it belongs to the session, removed; else null. */
	public static synchronized DBGridInterface getDBGridInterfaceForExcelOutput(String sessionId, long pk) {
		Object[] entry = (Object[]) s_grids.get(new Long(pk));
		if (entry == null || !entry[0].equals(sessionId)) {
			return null;
		}
		s_grids.remove(new Long(pk));
		return (DBGridInterface) entry[1];
	}
}

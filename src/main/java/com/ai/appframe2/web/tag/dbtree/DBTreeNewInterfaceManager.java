package com.ai.appframe2.web.tag.dbtree;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the DB trees rendered for each session under a pk, so DBTreeServlet can find them when
 * the page asks for children, and drop them when the page leaves.
 */
public class DBTreeNewInterfaceManager {
	private static long s_nextPk = 1;
	/** pk (Long) to {sessionId, tree}. */
	private static Map s_trees = new HashMap();

	public static synchronized long addDBTreeInterface(String sessionId, DBTreeNewInterface tree) {
		long pk = s_nextPk++;
		s_trees.put(new Long(pk), new Object[] { sessionId, tree });
		return pk;
	}

	/** The tree of that pk if it belongs to the session; else null. */
	public static synchronized DBTreeNewInterface findDBTreeInterface(String sessionId, long pk) {
		Object[] entry = (Object[]) s_trees.get(new Long(pk));
		return entry == null || !entry[0].equals(sessionId) ? null : (DBTreeNewInterface) entry[1];
	}

	/** Drops the tree of that pk if it belongs to the session. */
	public static synchronized void clearSingleObj(String sessionId, Long pk) {
		Object[] entry = (Object[]) s_trees.get(pk);
		if (entry != null && entry[0].equals(sessionId)) {
			s_trees.remove(pk);
		}
	}

}

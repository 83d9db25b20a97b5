/*
 * Stand-in for the old Sun cached row set (the rowset.jar class, served nowhere). It hands on to
 * the JDK's javax.sql.rowset cached row set: populate it from a result set, then read it after
 * the connection is gone.
 */
package sun.jdbc.rowset;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.RowSetProvider;

public class CachedRowSet {
	private javax.sql.rowset.CachedRowSet rowSet;

	public CachedRowSet() throws SQLException {
		rowSet = RowSetProvider.newFactory().createCachedRowSet();
	}

	public void populate(ResultSet rs) throws SQLException {
		rowSet.populate(rs);
	}
}

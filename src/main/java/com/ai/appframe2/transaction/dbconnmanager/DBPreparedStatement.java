/*
 * Wraps a driver PreparedStatement held in the inherited m_statement and forwards the JDBC calls
 * to it. Alongside, it keeps m_parameters, a record of bound values by position, for monitoring.
 * executeQuery, executeUpdate and execute time only the driver call, then pass the SQL given at
 * construction, the start and end times and the record to TransactionMonitor.monitorSQL. A
 * SQLException from the driver goes to the inherited dealWithQueryTimeOutException instead. Binds
 * must come before an execute for the record to match what the driver ran, and clearParameters and
 * close empty the record.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import com.ai.appframe2.monitor.TransactionMonitor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DBPreparedStatement extends DBStatement implements
                       java.sql.PreparedStatement {

   /**
    * Slot i holds the value of parameter i+1, as setParameter records it: setString(1,"a") then
    * setInt(2,5) gives ["a", 5], and binding 1 again replaces "a".
    */
   private List m_parameters;
    /**
     * 类构造函数
     * @param ps PreparedStatement
     */
    public DBPreparedStatement(PreparedStatement ps,String sql) {
        // m_sql, set here, is the text handed to monitorSQL on every execute; it is not read back
        // from the driver.
        super(ps);
        m_parameters = new ArrayList();
        this.m_sql = sql;
    }
    
    /**
     * The driver statement is closed first. If that throws, the recorded parameters stay in place.
     */
    public void close() throws SQLException {
        super.close();
        this.m_parameters.clear();
    }
    
    /**
	 * 进行监控处理的SQL处理函数
	 */
    public ResultSet executeQuery() throws SQLException {
        try {
			long startTime = System.currentTimeMillis();
			// Only the driver call is timed. monitorSQL is reached only when the call returns
			// normally, so failed executions are not reported to it.
			ResultSet result = ( (PreparedStatement) m_statement).executeQuery();
			long endTime = System.currentTimeMillis();
			TransactionMonitor.monitorSQL(m_sql, startTime, endTime,
										  m_parameters,-1);
			// The result set is added to the inherited m_sets list before it is returned.
			m_sets.add(result);
			return result;
		} catch (SQLException ex)
		{
			dealWithQueryTimeOutException(ex ,m_sql);
			// If dealWithQueryTimeOutException returns rather than throwing, the caller gets null
			// instead of a result set.
			return null;
		}
    }

	/**
	 * 进行监控处理的SQL处理函数
	 */
	public int executeUpdate() throws SQLException {
		try {
			long startTime = System.currentTimeMillis();
			// This uses the same timing and monitoring as executeQuery, but no result set is kept.
			int result = ( (PreparedStatement) m_statement).executeUpdate();
			long endTime = System.currentTimeMillis();
			TransactionMonitor.monitorSQL(m_sql, startTime, endTime,
										  m_parameters,-1);
			return result;
		} catch (SQLException ex)
		{
			dealWithQueryTimeOutException(ex ,m_sql);
			// Likewise, the caller gets an update count of 0 when dealWithQueryTimeOutException
			// returns.
			return 0;
		}
	}

    /**
     * Each setter binds on the driver first and records second, so a bind the driver rejects
     * leaves the record unchanged. setNull records the text "NULL", which the record cannot tell
     * apart from a bound string "NULL".
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {

       ( (PreparedStatement) m_statement).setNull(parameterIndex, sqlType);
       setParameter(parameterIndex, "NULL");
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        ( (PreparedStatement) m_statement).setBoolean(parameterIndex, x);
        // Primitive values are boxed so they fit in the Object list.
        setParameter(parameterIndex, new Boolean(x));

    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        ( (PreparedStatement) m_statement).setByte(parameterIndex, x);
        setParameter(parameterIndex, new Byte(x));

    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        ( (PreparedStatement) m_statement).setShort(parameterIndex, x);
        setParameter(parameterIndex, new Short(x));

    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        ( (PreparedStatement) m_statement).setInt(parameterIndex, x);
        setParameter(parameterIndex, new Integer(x));
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        ( (PreparedStatement) m_statement).setLong(parameterIndex, x);
        setParameter(parameterIndex, new Long(x));

    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        ( (PreparedStatement) m_statement).setFloat(parameterIndex, x);
        setParameter(parameterIndex, new Float(x));

    }

    public void setDouble(int parameterIndex, double x) throws SQLException {

       ( (PreparedStatement) m_statement).setDouble(parameterIndex, x);
       setParameter(parameterIndex, new Double(x));

    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws
            SQLException {

        ( (PreparedStatement) m_statement).setBigDecimal(parameterIndex, x);
        // A null BigDecimal is recorded as null, the same as a slot that was never bound; only
        // setNull records "NULL".
        setParameter(parameterIndex, x);

    }

    public void setString(int parameterIndex, String x) throws SQLException {
       ( (PreparedStatement) m_statement).setString(parameterIndex, x);
       setParameter(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
      ( (PreparedStatement) m_statement).setBytes(parameterIndex, x);
      // The array itself is recorded, not a copy, so later changes the caller makes to it show in
      // the record.
      setParameter(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        ( (PreparedStatement) m_statement).setDate(parameterIndex, x);
        setParameter(parameterIndex, x);

    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        ( (PreparedStatement) m_statement).setTime(parameterIndex, x);
        setParameter(parameterIndex, x);

    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
            {
        ( (PreparedStatement) m_statement).setTimestamp(parameterIndex, x);
        setParameter(parameterIndex, x);

    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        ( (PreparedStatement) m_statement).setAsciiStream( parameterIndex,  x,  length);
        // Stream, LOB, Ref, Array, RowId, SQLXML and similar values are recorded as fixed
        // placeholder text, so their contents are never read for monitoring.
        setParameter(parameterIndex, "AsciiStream不能导出");
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        ( (PreparedStatement) m_statement).setUnicodeStream( parameterIndex,  x,  length);
        setParameter(parameterIndex, "UnicodeStream不能导出");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        ( (PreparedStatement) m_statement).setBinaryStream( parameterIndex,  x,  length);
        setParameter(parameterIndex, "BinaryStream不能导出");
    }

    /** Records the value of parameter parameterIndex, replacing the one bound before. */
    private void setParameter(int parameterIndex, Object x) {
        // The list is padded with nulls up to parameterIndex. On an empty list, setInt(3, 7) gives
        // [null, null, 7], and slots 1 and 2 stay null until they are bound. An index of 0 or less
        // reaches set with a negative index, which throws IndexOutOfBoundsException.
        while (m_parameters.size() < parameterIndex) {
            m_parameters.add(null);
        }
        m_parameters.set(parameterIndex - 1, x);
    }

    /**
     * The record is emptied before the driver call, so it stays empty even if the driver then
     * throws.
     */
    public void clearParameters() throws SQLException {
        // The record is cleared together with the driver's parameters.
        m_parameters.clear();
        ( (PreparedStatement) m_statement).clearParameters();
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType,
                          int scale) throws SQLException {
        ( (PreparedStatement) m_statement).setObject( parameterIndex,  x,  targetSqlType, scale);
        // The value is recorded as given; targetSqlType and scale do not change what is recorded.
        setParameter(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException {
        ( (PreparedStatement) m_statement).setObject( parameterIndex,  x,  targetSqlType);
        setParameter(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        ( (PreparedStatement) m_statement).setObject( parameterIndex,  x);
        setParameter(parameterIndex, x);
    }

	/* (non-Javadoc)
	 * @see java.sql.PreparedStatement#execute()
	 */
    public boolean execute() throws SQLException{
        try{
			long startTime = System.currentTimeMillis();
			// This follows the same pattern as executeQuery. monitorSQL runs only after a normal
			// return, and the caller gets false if dealWithQueryTimeOutException returns.
			boolean result = ((PreparedStatement)m_statement).execute();
			long endTime = System.currentTimeMillis();
            TransactionMonitor.monitorSQL(m_sql, startTime, endTime, m_parameters,-1);
			return result;
        }
        catch (SQLException ex) {
			dealWithQueryTimeOutException(ex, m_sql);
			return false;
        }
    }
    /**
     * Nothing is recorded for a batch. m_parameters keeps the values bound last, and the next
     * binds overwrite them slot by slot.
     */
    public void addBatch() throws SQLException {
        ( (PreparedStatement) m_statement).addBatch();
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        ( (PreparedStatement) m_statement).setCharacterStream( parameterIndex,  reader,  length);
        setParameter(parameterIndex, "CharacterStream不能导出");
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        ((PreparedStatement) m_statement).setRef(parameterIndex,x);
        setParameter(parameterIndex, "Ref引用不能导出");
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        ( (PreparedStatement) m_statement).setBlob( parameterIndex,  x);
        setParameter(parameterIndex, "Blob不能导出");
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        ( (PreparedStatement) m_statement).setClob( parameterIndex,  x);
        setParameter(parameterIndex, "Clob不能导出");
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        ( (PreparedStatement) m_statement).setArray( parameterIndex,  x);
        setParameter(parameterIndex, "Array不能导出");
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // getMetaData and getParameterMetaData go straight to the driver and record nothing.
        return ( (PreparedStatement) m_statement).getMetaData();
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        ( (PreparedStatement) m_statement).setDate( parameterIndex,  x,  cal);
        // Only the date is recorded; the Calendar passed to the driver is not.
        setParameter(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        ( (PreparedStatement) m_statement).setTime( parameterIndex,  x,  cal);
        setParameter(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        ( (PreparedStatement) m_statement).setTimestamp( parameterIndex,  x,  cal);

        setParameter(parameterIndex, x);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        ( (PreparedStatement) m_statement).setNull( parameterIndex,  sqlType,  typeName);
        // The typeName variant records the same "NULL" text; neither sqlType nor typeName is
        // recorded.
        setParameter(parameterIndex, "NULL");
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        ( (PreparedStatement) m_statement).setURL( parameterIndex, x);
        setParameter(parameterIndex, x);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        return ( (PreparedStatement) m_statement).getParameterMetaData();
    }

@Override
public void closeOnCompletion() throws SQLException {
	
}

@Override
public boolean isCloseOnCompletion() throws SQLException {
	return false;
}

@Override
public void setBlob(int parameterIndex, InputStream inputStream, long length)
		throws SQLException {
	((PreparedStatement) m_statement).setBlob(parameterIndex, inputStream,
			length);
	// The InputStream and Reader overloads below follow the same rule as their int-length forms:
	// the driver gets the data and the record gets placeholder text.
	setParameter(parameterIndex, "Blob不能导出");
}

@Override
public void setBlob(int parameterIndex, InputStream inputStream)
		throws SQLException {
	((PreparedStatement) m_statement).setBlob(parameterIndex, inputStream);
	setParameter(parameterIndex, "Blob不能导出");
}

@Override
public void setCharacterStream(int parameterIndex, Reader reader, long length)
		throws SQLException {
	((PreparedStatement) m_statement).setCharacterStream(parameterIndex,
			reader, length);
	setParameter(parameterIndex, "CharacterStream不能导出");
}

@Override
public void setCharacterStream(int parameterIndex, Reader reader)
		throws SQLException {
	((PreparedStatement) m_statement).setCharacterStream(parameterIndex,
			reader);
	setParameter(parameterIndex, "CharacterStream不能导出");
}

@Override
public void setClob(int parameterIndex, Reader reader, long length)
		throws SQLException {
	((PreparedStatement) m_statement).setClob(parameterIndex, reader, length);
	setParameter(parameterIndex, "Clob不能导出");
}

@Override
public void setClob(int parameterIndex, Reader reader) throws SQLException {
	((PreparedStatement) m_statement).setClob(parameterIndex, reader);
	setParameter(parameterIndex, "Clob不能导出");
}

@Override
public void setNCharacterStream(int parameterIndex, Reader value, long length)
		throws SQLException {
	((PreparedStatement) m_statement).setNCharacterStream(parameterIndex,
			value, length);
	setParameter(parameterIndex, "NCharacterStream不能导出");
}

@Override
public void setNCharacterStream(int parameterIndex, Reader value)
		throws SQLException {
	((PreparedStatement) m_statement).setNCharacterStream(parameterIndex, value);
	setParameter(parameterIndex, "NCharacterStream不能导出");
}

@Override
public void setNClob(int parameterIndex, NClob value) throws SQLException {
	((PreparedStatement) m_statement).setNClob(parameterIndex, value);
	setParameter(parameterIndex, "NClob不能导出");
}

@Override
public void setNClob(int parameterIndex, Reader reader, long length)
		throws SQLException {
	((PreparedStatement) m_statement).setNClob(parameterIndex, reader, length);
	setParameter(parameterIndex, "NClob不能导出");
}

@Override
public void setNClob(int parameterIndex, Reader reader) throws SQLException {
	((PreparedStatement) m_statement).setNClob(parameterIndex, reader);
	setParameter(parameterIndex, "NClob不能导出");
}

@Override
public void setNString(int parameterIndex, String value) throws SQLException {
	((PreparedStatement) m_statement).setNString(parameterIndex, value);
	// Unlike setString, this records a placeholder rather than the string value.
	setParameter(parameterIndex, "NString不能导出");
}

@Override
public void setRowId(int parameterIndex, RowId x) throws SQLException {
	((PreparedStatement) m_statement).setRowId(parameterIndex, x);
	setParameter(parameterIndex, "RowId不能导出");
}

@Override
public void setSQLXML(int parameterIndex, SQLXML xmlObject)
		throws SQLException {
	((PreparedStatement) m_statement).setSQLXML(parameterIndex, xmlObject);
	setParameter(parameterIndex, "SQLXML不能导出");
}

@Override
public void setAsciiStream(int parameterIndex, InputStream x, long length)
		throws SQLException {
	((PreparedStatement) m_statement).setAsciiStream(parameterIndex, x, length);
	setParameter(parameterIndex, "AsciiStream不能导出");
}

@Override
public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
	((PreparedStatement) m_statement).setAsciiStream(parameterIndex, x);
	setParameter(parameterIndex, "AsciiStream不能导出");
}

@Override
public void setBinaryStream(int parameterIndex, InputStream x, long length)
		throws SQLException {
	((PreparedStatement) m_statement).setBinaryStream(parameterIndex, x, length);
	setParameter(parameterIndex, "BinaryStream不能导出");
}

@Override
public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
	((PreparedStatement) m_statement).setBinaryStream(parameterIndex, x);
	setParameter(parameterIndex, "BinaryStream不能导出");
}

}

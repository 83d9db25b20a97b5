/*
 * Adds the CallableStatement side to DBPreparedStatement. Each method here casts the inherited
 * m_statement to CallableStatement and passes its arguments through unchanged, returning the
 * driver's result and letting its SQLException propagate. This class records no state of its own,
 * so calls reach the driver in exactly the order the caller makes them. JDBC still requires OUT
 * parameters to be registered before execute and read after it.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a CallableStatement handed out by DBConnection.prepareCall. Positional binding and
 * execution are monitored as in DBPreparedStatement; out parameters and named binding go straight
 * to the wrapped statement.
 */
public class DBCallableStatement extends DBPreparedStatement implements CallableStatement {

    /**
     * The statement and its SQL text go to the superclass constructor. Every method below casts
     * m_statement back to CallableStatement, so all of them depend on m_statement being this cs.
     */
    public DBCallableStatement(CallableStatement cs, String sql) {
        super(cs, sql);
    }

    /**
     * Getters taking a String find the OUT parameter by the name declared in the procedure.
     * Getters taking an int use its 1-based position among the call's placeholders.
     */
    public Array getArray(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getArray(parameterName);
    }

    public Array getArray(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getArray(parameterIndex);
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getBigDecimal(parameterName);
    }

    /**
     * This is the deprecated JDBC form: x is the number of digits to keep after the decimal point,
     * not a second parameter index.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int x) throws SQLException {
        return ((CallableStatement) m_statement).getBigDecimal(parameterIndex, x);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getBigDecimal(parameterIndex);
    }

    /**
     * Blob and Clob results are locators. JDBC keeps such a locator valid for at least the
     * transaction in which it was read.
     */
    public Blob getBlob(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getBlob(parameterName);
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getBlob(parameterIndex);
    }

    /**
     * Primitive getters cannot return null, so an SQL NULL comes back as false, 0 or 0.0. Call
     * wasNull, at the end of this class, straight after the read to tell NULL from a real zero.
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getBoolean(parameterName);
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getBoolean(parameterIndex);
    }

    public byte getByte(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getByte(parameterName);
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getByte(parameterIndex);
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getBytes(parameterName);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getBytes(parameterIndex);
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getCharacterStream(parameterName);
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getCharacterStream(parameterIndex);
    }

    public Clob getClob(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getClob(parameterName);
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getClob(parameterIndex);
    }

    /**
     * The Calendar supplies the time zone used to build the date when the database value carries
     * none. The forms without it use the JVM's default zone.
     */
    public Date getDate(String parameterName, Calendar x) throws SQLException {
        return ((CallableStatement) m_statement).getDate(parameterName, x);
    }

    public Date getDate(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getDate(parameterName);
    }

    public Date getDate(int parameterIndex, Calendar x) throws SQLException {
        return ((CallableStatement) m_statement).getDate(parameterIndex, x);
    }

    public Date getDate(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getDate(parameterIndex);
    }

    public double getDouble(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getDouble(parameterName);
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getDouble(parameterIndex);
    }

    public float getFloat(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getFloat(parameterName);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getFloat(parameterIndex);
    }

    public int getInt(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getInt(parameterName);
    }

    public int getInt(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getInt(parameterIndex);
    }

    public long getLong(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getLong(parameterName);
    }

    public long getLong(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getLong(parameterIndex);
    }

    /**
     * The N-prefixed getters are for national character parameters such as NCHAR, NVARCHAR and
     * NCLOB.
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getNCharacterStream(parameterName);
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getNCharacterStream(parameterIndex);
    }

    public NClob getNClob(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getNClob(parameterName);
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getNClob(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getNString(parameterName);
    }

    public String getNString(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getNString(parameterIndex);
    }

    /**
     * Asks the driver to convert the OUT value to the given Java class. A driver that cannot make
     * that conversion throws SQLException.
     */
    public <T> T getObject(String parameterName, Class<T> x) throws SQLException {
        return ((CallableStatement) m_statement).getObject(parameterName, x);
    }

    /**
     * The map names, for each SQL user-defined type, the Java class to build. The forms without a
     * map use the connection's type map instead.
     */
    public Object getObject(String parameterName, Map<String, Class<?>> x) throws SQLException {
        return ((CallableStatement) m_statement).getObject(parameterName, x);
    }

    public Object getObject(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getObject(parameterName);
    }

    public <T> T getObject(int parameterIndex, Class<T> x) throws SQLException {
        return ((CallableStatement) m_statement).getObject(parameterIndex, x);
    }

    public Object getObject(int parameterIndex, Map<String, Class<?>> x) throws SQLException {
        return ((CallableStatement) m_statement).getObject(parameterIndex, x);
    }

    public Object getObject(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getObject(parameterIndex);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getRef(parameterName);
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getRef(parameterIndex);
    }

    public RowId getRowId(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getRowId(parameterName);
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getRowId(parameterIndex);
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getSQLXML(parameterName);
    }

    /**
     * An SQLXML result can be read only once through its getter methods.
     */
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getSQLXML(parameterIndex);
    }

    public short getShort(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getShort(parameterName);
    }

    public short getShort(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getShort(parameterIndex);
    }

    public String getString(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getString(parameterName);
    }

    public String getString(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getString(parameterIndex);
    }

    public Time getTime(String parameterName, Calendar x) throws SQLException {
        return ((CallableStatement) m_statement).getTime(parameterName, x);
    }

    public Time getTime(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getTime(parameterName);
    }

    public Time getTime(int parameterIndex, Calendar x) throws SQLException {
        return ((CallableStatement) m_statement).getTime(parameterIndex, x);
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getTime(parameterIndex);
    }

    /**
     * As with getDate, the Calendar matters only for values stored without a time zone.
     */
    public Timestamp getTimestamp(String parameterName, Calendar x) throws SQLException {
        return ((CallableStatement) m_statement).getTimestamp(parameterName, x);
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getTimestamp(parameterName);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar x) throws SQLException {
        return ((CallableStatement) m_statement).getTimestamp(parameterIndex, x);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getTimestamp(parameterIndex);
    }

    /**
     * The value must be a well-formed URL; otherwise the driver throws SQLException.
     */
    public URL getURL(String parameterName) throws SQLException {
        return ((CallableStatement) m_statement).getURL(parameterName);
    }

    public URL getURL(int parameterIndex) throws SQLException {
        return ((CallableStatement) m_statement).getURL(parameterIndex);
    }

    /**
     * This form registers an OUT parameter of a user-defined, REF or other named SQL type. x is
     * the java.sql.Types code and arg2 is the fully qualified SQL type name.
     */
    public void registerOutParameter(String parameterName, int x, String arg2) throws SQLException {
        ((CallableStatement) m_statement).registerOutParameter(parameterName, x, arg2);
    }

    /**
     * Here arg2 is the scale, the number of digits after the decimal point, used for NUMERIC and
     * DECIMAL OUT parameters.
     */
    public void registerOutParameter(String parameterName, int x, int arg2) throws SQLException {
        ((CallableStatement) m_statement).registerOutParameter(parameterName, x, arg2);
    }

    public void registerOutParameter(String parameterName, int x) throws SQLException {
        ((CallableStatement) m_statement).registerOutParameter(parameterName, x);
    }

    public void registerOutParameter(int parameterIndex, int x, String arg2) throws SQLException {
        ((CallableStatement) m_statement).registerOutParameter(parameterIndex, x, arg2);
    }

    public void registerOutParameter(int parameterIndex, int x, int arg2) throws SQLException {
        ((CallableStatement) m_statement).registerOutParameter(parameterIndex, x, arg2);
    }

    /**
     * Each OUT parameter must be registered through one of these forms before the statement
     * executes, or the getters above cannot read it.
     */
    public void registerOutParameter(int parameterIndex, int x) throws SQLException {
        ((CallableStatement) m_statement).registerOutParameter(parameterIndex, x);
    }

    /**
     * Stream setters read from x when the statement executes, not when they are called, so the
     * stream must stay open until then. arg2 is the number of bytes to send.
     */
    public void setAsciiStream(String parameterName, InputStream x, int arg2) throws SQLException {
        ((CallableStatement) m_statement).setAsciiStream(parameterName, x, arg2);
    }

    /**
     * The long-length form serves streams longer than an int can count.
     */
    public void setAsciiStream(String parameterName, InputStream x, long arg2) throws SQLException {
        ((CallableStatement) m_statement).setAsciiStream(parameterName, x, arg2);
    }

    /**
     * Without a length, the driver reads the stream until it ends.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        ((CallableStatement) m_statement).setAsciiStream(parameterName, x);
    }

    /**
     * Name-based setters bind the procedure parameter of that name. A driver that does not support
     * named parameters throws SQLFeatureNotSupportedException.
     */
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        ((CallableStatement) m_statement).setBigDecimal(parameterName, x);
    }

    public void setBinaryStream(String parameterName, InputStream x, int arg2) throws SQLException {
        ((CallableStatement) m_statement).setBinaryStream(parameterName, x, arg2);
    }

    public void setBinaryStream(String parameterName, InputStream x, long arg2) throws SQLException {
        ((CallableStatement) m_statement).setBinaryStream(parameterName, x, arg2);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        ((CallableStatement) m_statement).setBinaryStream(parameterName, x);
    }

    /**
     * When a length is given, the stream must supply that many bytes, or the driver throws
     * SQLException when it runs.
     */
    public void setBlob(String parameterName, InputStream x, long arg2) throws SQLException {
        ((CallableStatement) m_statement).setBlob(parameterName, x, arg2);
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        ((CallableStatement) m_statement).setBlob(parameterName, x);
    }

    /**
     * Passes an existing Blob object, whereas the InputStream forms above build the value from the
     * stream.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException {
        ((CallableStatement) m_statement).setBlob(parameterName, x);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        ((CallableStatement) m_statement).setBoolean(parameterName, x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        ((CallableStatement) m_statement).setByte(parameterName, x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        ((CallableStatement) m_statement).setBytes(parameterName, x);
    }

    /**
     * Reader setters work like the stream ones above: the reader is read at execution and arg2
     * counts characters, not bytes.
     */
    public void setCharacterStream(String parameterName, Reader x, int arg2) throws SQLException {
        ((CallableStatement) m_statement).setCharacterStream(parameterName, x, arg2);
    }

    public void setCharacterStream(String parameterName, Reader x, long arg2) throws SQLException {
        ((CallableStatement) m_statement).setCharacterStream(parameterName, x, arg2);
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        ((CallableStatement) m_statement).setCharacterStream(parameterName, x);
    }

    public void setClob(String parameterName, Reader x, long arg2) throws SQLException {
        ((CallableStatement) m_statement).setClob(parameterName, x, arg2);
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        ((CallableStatement) m_statement).setClob(parameterName, x);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        ((CallableStatement) m_statement).setClob(parameterName, x);
    }

    /**
     * The Calendar decides the time zone used to build the value that is sent; without it, the
     * JVM's default zone is used.
     */
    public void setDate(String parameterName, Date x, Calendar arg2) throws SQLException {
        ((CallableStatement) m_statement).setDate(parameterName, x, arg2);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        ((CallableStatement) m_statement).setDate(parameterName, x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        ((CallableStatement) m_statement).setDouble(parameterName, x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        ((CallableStatement) m_statement).setFloat(parameterName, x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        ((CallableStatement) m_statement).setInt(parameterName, x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        ((CallableStatement) m_statement).setLong(parameterName, x);
    }

    public void setNCharacterStream(String parameterName, Reader x, long arg2) throws SQLException {
        ((CallableStatement) m_statement).setNCharacterStream(parameterName, x, arg2);
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        ((CallableStatement) m_statement).setNCharacterStream(parameterName, x);
    }

    /**
     * The NClob setters take national character data. With a length, the reader must supply that
     * many characters.
     */
    public void setNClob(String parameterName, Reader x, long arg2) throws SQLException {
        ((CallableStatement) m_statement).setNClob(parameterName, x, arg2);
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        ((CallableStatement) m_statement).setNClob(parameterName, x);
    }

    public void setNClob(String parameterName, NClob x) throws SQLException {
        ((CallableStatement) m_statement).setNClob(parameterName, x);
    }

    /**
     * Sends the text as a national character value rather than as an ordinary string.
     */
    public void setNString(String parameterName, String x) throws SQLException {
        ((CallableStatement) m_statement).setNString(parameterName, x);
    }

    /**
     * This form covers user-defined and REF parameters, where the driver needs the SQL type name
     * as well as the Types code x.
     */
    public void setNull(String parameterName, int x, String arg2) throws SQLException {
        ((CallableStatement) m_statement).setNull(parameterName, x, arg2);
    }

    /**
     * For other types, the java.sql.Types code x alone tells the driver which kind of null to
     * send.
     */
    public void setNull(String parameterName, int x) throws SQLException {
        ((CallableStatement) m_statement).setNull(parameterName, x);
    }

    /**
     * arg2 is the java.sql.Types code the value is converted to before sending. arg3 is the scale,
     * which JDBC uses only for DECIMAL and NUMERIC targets.
     */
    public void setObject(String parameterName, Object x, int arg2, int arg3) throws SQLException {
        ((CallableStatement) m_statement).setObject(parameterName, x, arg2, arg3);
    }

    public void setObject(String parameterName, Object x, int arg2) throws SQLException {
        ((CallableStatement) m_statement).setObject(parameterName, x, arg2);
    }

    /**
     * Without a target type, the driver chooses the SQL type from the Java class of x.
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        ((CallableStatement) m_statement).setObject(parameterName, x);
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        ((CallableStatement) m_statement).setRowId(parameterName, x);
    }

    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        ((CallableStatement) m_statement).setSQLXML(parameterName, x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        ((CallableStatement) m_statement).setShort(parameterName, x);
    }

    /**
     * The driver may send the string as VARCHAR or LONGVARCHAR, depending on its length and the
     * driver's limits.
     */
    public void setString(String parameterName, String x) throws SQLException {
        ((CallableStatement) m_statement).setString(parameterName, x);
    }

    public void setTime(String parameterName, Time x, Calendar arg2) throws SQLException {
        ((CallableStatement) m_statement).setTime(parameterName, x, arg2);
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        ((CallableStatement) m_statement).setTime(parameterName, x);
    }

    /**
     * As with setDate, the Calendar only decides the time zone used to build the timestamp that is
     * sent.
     */
    public void setTimestamp(String parameterName, Timestamp x, Calendar arg2) throws SQLException {
        ((CallableStatement) m_statement).setTimestamp(parameterName, x, arg2);
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        ((CallableStatement) m_statement).setTimestamp(parameterName, x);
    }

    /**
     * The driver converts the URL to an SQL DATALINK value.
     */
    public void setURL(String parameterName, URL x) throws SQLException {
        ((CallableStatement) m_statement).setURL(parameterName, x);
    }

    /**
     * Reports whether the last OUT parameter read through any getter was SQL NULL, so it must come
     * straight after that getter with no other read between. With the primitive getters, it is the
     * only way to tell NULL from 0 or false.
     */
    public boolean wasNull() throws SQLException {
        return ((CallableStatement) m_statement).wasNull();
    }

}

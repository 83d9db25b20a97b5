/*
 * Extends the standard UserTransaction with a bound TransactionStatus, connections by data source
 * name, and suspend and resume hooks that the manager calls around its status stack.
 */
package com.ai.appframe2.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.UserTransaction;

public interface AIUserTransaction extends UserTransaction
{
    public void setTransactionStatus(TransactionStatus status);

    public Connection getConnection(String dataSourceName) throws SQLException;

    public void suspend() throws Exception;

    public void resume() throws Exception;
}

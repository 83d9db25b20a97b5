/*
 * Binds the XA pool and creates TRANS_T before any test. It then checks, through the Bitronix
 * UserTransaction status, that startTransaction("JTA") begins a global transaction, that commit
 * and rollback end it, and that suspend detaches it until resume. Rows are written and checked
 * with AITransactionManagerTest's helpers.
 */
package com.ai.appframe2.transaction;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JTA transaction of transaction.xml: TransactionServer begins, commits and rolls back the
 * UserTransaction it looks up through JNDI (Bitronix), and the JNDI data source's XA connections
 * join it.
 */
public class TransactionServerTest {

    @BeforeAll
    static void host() throws Exception {
        // The pool must be bound before the JTA data source is looked up, and the shared table
        // creation is harmless to repeat.
        JndiHost.bind();
        AITransactionManagerTest.table();
    }

    /**
     * Looks up the UserTransaction through the Bitronix JNDI factory. Its status reflects the
     * global transaction of the calling thread.
     */
    static UserTransaction userTransaction() throws Exception {
        java.util.Hashtable env = new java.util.Hashtable();
        env.put("java.naming.factory.initial", "bitronix.tm.jndi.BitronixInitialContextFactory");
        return (UserTransaction) new InitialContext(env).lookup("UserTransaction");
    }

    @Test
    void jtaTransactionCommitsAndRollsBackThroughTheUserTransaction() throws Exception {
        Session session = ServiceManager.getSession();
        session.startTransaction("JTA");
        assertTrue(userTransaction().getStatus() == Status.STATUS_ACTIVE);
        Connection conn = session.getConnection();
        // Inside a JTA transaction, the unnamed and the "JTA" lookups return the same connection.
        assertSame(conn, session.getConnection("JTA"));
        AITransactionManagerTest.insert(conn, 100);
        session.commitTransaction();
        assertTrue(userTransaction().getStatus() == Status.STATUS_NO_TRANSACTION);
        assertTrue(AITransactionManagerTest.exists(100));

        session.startTransaction("JTA");
        AITransactionManagerTest.insert(session.getConnection(), 101);
        session.rollbackTransaction();
        assertFalse(AITransactionManagerTest.exists(101));
    }

    @Test
    void suspendDetachesTheGlobalTransaction() throws Exception {
        Session session = ServiceManager.getSession();
        session.startTransaction("JTA");
        AITransactionManagerTest.insert(session.getConnection(), 110);
        session.suspend();
        // After suspend the thread has no global transaction, so the inner one starts fresh and
        // commits row 111. Resume reattaches the outer one, and its rollback drops row 110.
        assertTrue(userTransaction().getStatus() == Status.STATUS_NO_TRANSACTION);
        session.startTransaction("JTA");
        AITransactionManagerTest.insert(session.getConnection(), 111);
        session.commitTransaction();
        session.resume();
        assertTrue(userTransaction().getStatus() == Status.STATUS_ACTIVE);
        session.rollbackTransaction();
        assertTrue(AITransactionManagerTest.exists(111));
        assertFalse(AITransactionManagerTest.exists(110));
    }
}

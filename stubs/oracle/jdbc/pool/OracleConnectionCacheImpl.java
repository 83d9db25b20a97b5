package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Stand-in for the Oracle driver's connection cache, which no served Oracle driver still ships:
 * a small cache of pooled connections over a ConnectionPoolDataSource, with the members
 * DataSrcForOracle calls. A logical connection closed by its user puts its pooled connection back
 * in the cache; one that reports an error is dropped. Up to maxLimit idle connections are kept.
 */
public class OracleConnectionCacheImpl implements ConnectionEventListener {
    private final ConnectionPoolDataSource dataSource;
    private final LinkedList idle = new LinkedList();
    private final Set active = new HashSet();
    private int minLimit;
    private int maxLimit;
    private int cacheScheme;

    public OracleConnectionCacheImpl(ConnectionPoolDataSource cpds) throws SQLException {
        this.dataSource = cpds;
    }

    public synchronized Connection getConnection() throws SQLException {
        PooledConnection pc;
        if (idle.isEmpty()) {
            pc = dataSource.getPooledConnection();
            pc.addConnectionEventListener(this);
        } else {
            pc = (PooledConnection) idle.removeFirst();
        }
        active.add(pc);
        return pc.getConnection();
    }

    public synchronized void connectionClosed(ConnectionEvent event) {
        PooledConnection pc = (PooledConnection) event.getSource();
        if (active.remove(pc)) {
            if (idle.size() < Math.max(maxLimit, minLimit)) {
                idle.add(pc);
            } else {
                discard(pc);
            }
        }
    }

    public synchronized void connectionErrorOccurred(ConnectionEvent event) {
        PooledConnection pc = (PooledConnection) event.getSource();
        active.remove(pc);
        idle.remove(pc);
        discard(pc);
    }

    /**
     * Takes the physical connection out of the cache and closes it.
     */
    public synchronized void closeSingleConnection(PooledConnection pc) throws SQLException {
        active.remove(pc);
        idle.remove(pc);
        pc.removeConnectionEventListener(this);
        pc.close();
    }

    public synchronized void close() throws SQLException {
        List all = new ArrayList(idle);
        all.addAll(active);
        idle.clear();
        active.clear();
        for (int i = 0; i < all.size(); i++) {
            discard((PooledConnection) all.get(i));
        }
    }

    private void discard(PooledConnection pc) {
        pc.removeConnectionEventListener(this);
        try {
            pc.close();
        } catch (SQLException e) {
            // already unusable
        }
    }

    public synchronized int getActiveSize() {
        return active.size();
    }

    public void setMinLimit(int minLimit) {
        this.minLimit = minLimit;
    }

    public int getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    public void setCacheScheme(int cacheScheme) {
        this.cacheScheme = cacheScheme;
    }
}

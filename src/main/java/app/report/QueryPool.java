package app.report;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

import org.greenrobot.greendao.AbstractDao;

/**
 * Hands out query instances per thread ID and drops entries whose queries are gone. Only holds query instances as
 * WeakReferences. Call getQuery to get an instance.
 */
public abstract class QueryPool<T, Q extends AbstractQuery<T>> {

    public final AbstractDao<T, ?> dao;

    public final String sqlText;

    public final String[] defaultParameters;

    /**
     * Keyed by thread id. Weak references let a thread's query be collected once nothing else
     * holds it.
     */
    public final SparseArray<WeakReference<Q>> queryByThread;

    public QueryPool(AbstractDao<T, ?> dao, String sql, String[] initialValues) {
        this.dao = dao;
        this.sqlText = sql;
        this.defaultParameters = initialValues;
        queryByThread = new SparseArray<>();
    }

    public abstract Q createQuery();

    /**
     * On the owner thread, reuses the instance after restoring default parameters. On any other
     * thread, it hands out that thread's pooled query instead.
     */
    public Q reuseOrCreate(Q bulkInstance) {
        if (Thread.currentThread() == bulkInstance.ownerThread) {
            System.arraycopy(defaultParameters, 0, bulkInstance.parameters, 0, defaultParameters.length);
            return bulkInstance;
        } else {
            // Single query is being used from a different thread, hand out a regular query instead
            return getQuery();
        }
    }

    public Q getQuery() {
        int threadId = android.os.Process.myTid();
        // Java thread ids are long. Ids beyond int range are rejected because SparseArray keys are
        // int.
        if (threadId == 0) {
            // No native thread id available: fall back to the Java thread id
            long tid = Thread.currentThread().getId();
            if (tid < 0 || tid > 0x7fffffff) {
                throw new RuntimeException("Cannot handle thread ID: " + tid);
            }
            threadId = (int) tid;
        }
        synchronized (queryByThread) {
            Q query = null;
            WeakReference<Q> queryRef = queryByThread.get(threadId);
            if (queryRef != null) {
                query = queryRef.get();
            }
            if (query == null) {
                // Stale entries are only purged when a new query must be created.
                cleanupStaleQueries();
                query = createQuery();
                queryByThread.put(threadId, new WeakReference<>(query));
            } else {
                // Only the first defaultParameters.length slots are reset, so a reused query
                // starts from the defaults again.
                System.arraycopy(defaultParameters, 0, query.parameters, 0, defaultParameters.length);
            }
            return query;
        }
    }

    public void cleanupStaleQueries() {
        synchronized (queryByThread) {
            // Walks backwards so removing an entry does not shift the indexes still to be visited.
            for (int i = queryByThread.size() - 1; i >= 0; i--) {
                if (queryByThread.valueAt(i).get() == null) {
                    queryByThread.remove(queryByThread.keyAt(i));
                }
            }
        }
    }
}

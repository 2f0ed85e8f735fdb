/*
 * Base for a query bound to a DAO, its SQL text and a mutable array of string parameters. The
 * thread that builds it becomes the owner, and checkThread makes setParameter throw on any other
 * thread, so each thread needs its own instance.
 */
package app.report;

import org.greenrobot.greendao.DaoException;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.InternalQueryDaoAccess;

public abstract class AbstractQuery<T> {

    public final String sql;

    public final InternalQueryDaoAccess<T> daoStatements;

    public final Thread ownerThread;

    public final AbstractDao<T, ?> dao;

    public final String[] parameters;

    /**
     * The parameter array is stored by reference, so setParameter writes straight into the array
     * the caller passed in.
     */
    public AbstractQuery(AbstractDao<T, ?> dao, String query, String[] initialValues) {
        this.dao = dao;
        this.daoStatements = new InternalQueryDaoAccess<>(dao);
        sql = query;
        parameters = initialValues;
        ownerThread = Thread.currentThread();
    }

    /**
     * Converts each value with toString and keeps nulls at their positions, e.g. {5, null} becomes
     * {"5", null}.
     */
    public static String[] toStringArray(Object[] values) {
        int length = values.length;
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            Object object = values[i];
            if (object != null) {
                strings[i] = object.toString();
            } else {
                strings[i] = null;
            }
        }
        return strings;
    }

    public void checkThread() {
        if (Thread.currentThread() != ownerThread) {
            throw new DaoException("Method may be called only in owner thread, use forCurrentThread to get an instance for this thread");
        }
    }

    public AbstractQuery<T> setParameter(int index, Object parameter) {

        checkThread();
        if (parameter != null) {
            parameters[index] = parameter.toString();
        } else {
            parameters[index] = null;
        }
        return this;
    }
}

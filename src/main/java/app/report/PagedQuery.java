/*
 * Adds limit and offset slots to the base query, held at fixed positions in the parameter array,
 * where an index of -1 means the slot does not exist. The generic, boolean and date setters all go
 * through setParameterChecked so they cannot overwrite those slots. Only setLimit and setOffset
 * write to them.
 */
package app.report;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;

public abstract class PagedQuery<T> extends AbstractQuery<T> {

    public final int limitIndex;
    public final int offsetIndex;

    public PagedQuery(AbstractDao<T, ?> dao, String sql, String[] initialValues, int limitIndex, int offsetIndex) {
        super(dao, sql, initialValues);
        this.limitIndex = limitIndex;
        this.offsetIndex = offsetIndex;
    }

    @Override
    public AbstractQuery<T> setParameter(int index, Object parameter) {
        return setParameterChecked(index, parameter);
    }

    public void setLimit(int limit) {

        checkThread();
        // An index of -1 means the builder created no limit slot, so there is no position to write
        // the value into.
        if (limitIndex == -1) {
            throw new IllegalStateException("Limit must be set with QueryBuilder before it can be used here");
        }

        parameters[limitIndex] = Integer.toString(limit);
    }

    public PagedQuery<T> setBoolean(int index, Boolean parameter) {
        // Stored as "1", "0" or null, e.g. true becomes "1".
        return setParameterChecked(index, parameter != null ? (parameter ? 1 : 0) : null);
    }

    public void setOffset(int offset) {

        checkThread();
        if (offsetIndex == -1) {
            throw new IllegalStateException("Offset must be set with QueryBuilder before it can be used here");
        }

        parameters[offsetIndex] = Integer.toString(offset);
    }

    public PagedQuery<T> setParameterChecked(int index, Object parameter) {
        // The index >= 0 test stops an absent slot (-1) from matching. With limitIndex 3, index 3
        // throws, while index 2 passes to the base setter, which then checks the thread.
        if (index >= 0 && (index == limitIndex || index == offsetIndex)) {
            throw new IllegalArgumentException("Illegal parameter index: " + index);
        }

        return (PagedQuery<T>) super.setParameter(index, parameter);
    }

    public PagedQuery<T> setDate(int index, Date parameter) {
        // Dates are stored as epoch milliseconds, e.g. the epoch itself becomes "0".
        return setParameterChecked(index, parameter != null ? parameter.getTime() : null);
    }
}

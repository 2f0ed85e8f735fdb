/*
 * Runs under Robolectric to check the parameter rules of a paged query and a pool that gives each
 * thread its own query. Query fixes an SQL text with three parameters, using slots 1 and 2 for
 * LIMIT and OFFSET. Pool supplies the defaults a, 10 and 0 and clones them for each query.
 * onOtherThread runs work on a fresh thread and waits for it, which is how the tests reach a query
 * from a thread other than its owner.
 */
package app.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.greendao.DaoException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    /** A caller's query: parameter 0 is a value, 1 the LIMIT slot, 2 the OFFSET slot. */
    static class Query extends PagedQuery<Object> {
        Query(String[] values, int limitIndex, int offsetIndex) {
            super(null, "SELECT * FROM T WHERE A = ? LIMIT ? OFFSET ?", values, limitIndex, offsetIndex);
        }
    }

    static class Pool extends QueryPool<Object, Query> {
        Pool() {
            super(null, "SELECT * FROM T WHERE A = ? LIMIT ? OFFSET ?", new String[]{"a", "10", "0"});
        }

        @Override
        public Query createQuery() {
            // Cloning gives each query its own array, so one query's setParameter cannot change
            // another query's values or the defaults.
            return new Query(defaultParameters.clone(), 1, 2);
        }
    }

    private static <T> T onOtherThread(java.util.function.Supplier<T> work) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        // join makes the value set on the worker visible when result is read afterward.
        Thread thread = new Thread(() -> result.set(work.get()));
        thread.start();
        thread.join();
        return result.get();
    }

    @Test
    public void parametersFollowTheSlotsAndTheOwnerThread() throws Exception {
        Query query = new Query(new String[3], 1, 2);
        // Expected encodings: true becomes 1, false becomes 0, and a Date becomes its milliseconds
        // as text.
        query.setBoolean(0, true);
        assertEquals("1", query.parameters[0]);
        query.setBoolean(0, false);
        assertEquals("0", query.parameters[0]);
        query.setDate(0, new Date(1234L));
        assertEquals("1234", query.parameters[0]);
        query.setLimit(5);
        query.setOffset(20);
        assertArrayEquals(new String[]{"1234", "5", "20"}, query.parameters);
        query.setParameter(0, null);
        assertNull(query.parameters[0]);

        // The limit and offset slots are reserved, so writing them through setParameter must fail.
        assertThrows(IllegalArgumentException.class, () -> query.setParameter(1, "9"));
        assertThrows(IllegalArgumentException.class, () -> query.setParameter(2, "9"));
        // With no slots configured, setLimit and setOffset must fail with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new Query(new String[3], -1, -1).setLimit(5));
        assertThrows(IllegalStateException.class, () -> new Query(new String[3], -1, -1).setOffset(5));
        // A query used from a thread other than its creator must throw DaoException, which is
        // caught and returned so the test thread can check it.
        Throwable fromOtherThread = onOtherThread(() -> {
            try {
                query.setParameter(0, "x");
                return null;
            } catch (DaoException e) {
                return e;
            }
        });
        assertTrue(fromOtherThread instanceof DaoException);
    }

    @Test
    public void poolHandsEachThreadItsOwnQuery() throws Exception {
        Pool pool = new Pool();
        Query mine = pool.getQuery();
        mine.setParameter(0, "changed");
        mine.setLimit(99);
        // On the same thread getQuery must hand back the same query, with its parameters reset to
        // the defaults.
        assertSame(mine, pool.getQuery());
        assertArrayEquals(new String[]{"a", "10", "0"}, mine.parameters);

        Query other = onOtherThread(pool::getQuery);
        assertNotSame(mine, other);
        mine.setParameter(0, "changed");
        // reuseOrCreate on the owning thread returns the same query with a restored in slot 0; on
        // another thread it gives a new query.
        assertSame(mine, pool.reuseOrCreate(mine));
        assertEquals("a", mine.parameters[0]);
        assertNotSame(mine, onOtherThread(() -> pool.reuseOrCreate(mine)));
    }

    @Test
    public void poolDropsCollectedEntries() throws Exception {
        Pool pool = new Pool();
        Query mine = pool.getQuery();
        WeakReference<Query> gone = onOtherThread(() -> new WeakReference<>(pool.getQuery()));
        // Up to 100 collection attempts, 10 ms apart, give the collector time to clear the weak
        // reference.
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(gone.get());
        // After collection the map still holds two entries, the collected one included.
        assertEquals(2, pool.queryByThread.size());
        onOtherThread(pool::getQuery);
        // A new thread's lookup is expected to add its own entry and drop the collected one, so
        // the size stays at 2.
        assertEquals(2, pool.queryByThread.size());
        assertSame(mine, pool.getQuery());
    }
}

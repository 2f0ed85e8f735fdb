/*
 * Shared executors: a background pool sized from the CPU count and a single-thread scheduler. Each
 * has its own thread factory that names its threads and sets their priority. Static fields
 * initialize in declaration order, so each factory must stay above the executor that uses it.
 */
package app.util;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    /**
     * BACKGROUND_PRIORITY 7 is above Thread.NORM_PRIORITY (5).
     */
    public static final int WORKING_PRIORITY = Thread.MIN_PRIORITY;
    public static final int BACKGROUND_PRIORITY = 7;
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * The base is at least 4. With 2 cores it is 4, giving a core size of 5 and a max of 9; with 8
     * cores the core size is 9 and the max is 17.
     */
    public static final int BASE_POOL_SIZE = CPU_COUNT < 4 ? 4 : CPU_COUNT;
    public static final int CORE_POOL_SIZE = BASE_POOL_SIZE + 1;
    public static final int MAX_POOL_SIZE = BASE_POOL_SIZE * 2 + 1;

    public static final ThreadFactory BACKGROUND_THREAD_FACTORY = new ThreadFactory() {
        public static ChangeQuickRedirect changeQuickRedirect;
        // One counter is shared by every thread this factory makes, which gives the names
        // BackgroundThread-1, BackgroundThread-2 and so on.
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{r},this,changeQuickRedirect,false,180,new Class[]{Runnable.class},Thread.class);
            if(proxyResult.isSupported){
                return (Thread) proxyResult.result;
            }
            Thread thread = new Thread(r, "BackgroundThread-" + threadNumber.getAndIncrement());
            thread.setPriority(BACKGROUND_PRIORITY);
            return thread;
        }
    };

    /**
     * Because the LinkedBlockingQueue is unbounded, extra tasks wait in the queue rather than
     * starting threads beyond the core size. The 1-second keep-alive applies only to threads above
     * the core size.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), BACKGROUND_THREAD_FACTORY);

    public static final ThreadFactory WORKING_THREAD_FACTORY = new ThreadFactory() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Thread newThread(Runnable r) {
            PatchProxyResult proxyResult=PatchProxy.proxy(new Object[]{r},this,changeQuickRedirect,false,181,new Class[]{Runnable.class},Thread.class);
            if(proxyResult.isSupported){
                return (Thread) proxyResult.result;
            }
            // Every thread from this factory gets this same name and the lowest thread priority.
            Thread thread = new Thread(r, "WorkingThread");
            thread.setPriority(WORKING_PRIORITY);
            return thread;
        }
    };

    /**
     * A single thread runs the scheduled tasks one at a time, so a long task delays the ones after
     * it.
     */
    public static final ScheduledExecutorService WORKING_SCHEDULER = Executors.newSingleThreadScheduledExecutor(WORKING_THREAD_FACTORY);
}

/*
 * Runs small BaseTask subclasses, the probes, either through BackgroundTasksExecutor.initialize,
 * which builds them from their classes, or by calling run on the test thread. Each probe adds
 * itself to CREATED when it is constructed and records the start time of every doTask. The tests
 * therefore find the executor's instances by class and judge scheduling from the gaps between
 * starts. Executor tests start the pool, sleep, shut down and only then assert.
 */
package oracle.tas.rest.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import oracle.tas.rest.common.service.tasks.BaseTask;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.common.utils.RestUserRole;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BaseTask run by the BackgroundTasksExecutor: instance names, fixed-rate against fixed-delay
 * scheduling, disabled tasks, the clustered lease and the background identity around doTask.
 */
public class BackgroundTasksExecutorTest {
    /**
     * This list is shared by all tests and never cleared; each probe class is used by one test
     * only, so created(c) sees just that test's instances.
     */
    private static final List<Probe> CREATED = Collections.synchronizedList(new ArrayList<Probe>());

    @BeforeClass
    public static void config() {
        MBeanHelper.useInMemoryStore();
    }

    /** Starts at once, every second, each doTask taking workMillis. */
    public abstract static class Probe extends BaseTask {
        final List<Long> starts = Collections.synchronizedList(new ArrayList<Long>());
        long workMillis = 0;
        /**
         * Optional hook that runs before the sleep; an exception thrown from it leaves doTask
         * without sleeping.
         */
        Runnable body = null;

        Probe(boolean doAsOps) {
            super(doAsOps);
            CREATED.add(this);
        }

        @Override
        public void doTask() {
            starts.add(System.currentTimeMillis());
            if (body != null) {
                body.run();
            }
            try {
                Thread.sleep(workMillis);
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the interrupt flag; setting it again keeps
                // the interrupt visible to the caller.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public long getInitialDelayInSec() {
            return 0;
        }

        @Override
        public long getInitialDelayOffsetInSec() {
            return 0;
        }

        @Override
        public long getIntervalInSec() {
            return 1;
        }

        @Override
        public long getClusteredLockDurationInSec() {
            // The lease lasts 5 s, longer than the gap between the back-to-back run calls in the
            // lease test, so it cannot lapse in between.
            return 5;
        }
    }

    public static class Single extends Probe {
        public Single() { super(false); }
    }

    public static class Three extends Probe {
        public Three() { super(false); }
        @Override public int getTaskCount() { return 3; }
    }

    public static class Disabled extends Probe {
        public Disabled() { super(false); }
        @Override public boolean isEnabled() { return false; }
    }

    public static class Rate extends Probe {
        public Rate() { super(false); workMillis = 1500; }
        /**
         * Each run works for 1.5 s, longer than the 1 s interval, so fixed-rate and fixed-delay
         * scheduling give different gaps between starts.
         */
        @Override public boolean isFixedRateExecution() { return true; }
    }

    public static class Delay extends Probe {
        public Delay() { super(false); workMillis = 1500; }
    }

    public static class ClusteredRate extends Rate {
        /**
         * This class is fixed-rate like Rate, yet the test expects it to be spaced like Delay
         * because it is clustered.
         */
        @Override public boolean isClustered() { return true; }
    }

    public static class Clustered extends Probe {
        public Clustered() { super(false); }
        @Override public boolean isClustered() { return true; }
    }

    public static class Ops extends Probe {
        public Ops() { super(true); }
    }

    private static List<Probe> created(Class<?> c) {
        List<Probe> l = new ArrayList<Probe>();
        // Iterating a synchronized list needs its lock held; the exact class match keeps
        // ClusteredRate out of Rate's results.
        synchronized (CREATED) {
            for (Probe p : CREATED) {
                if (p.getClass() == c) {
                    l.add(p);
                }
            }
        }
        return l;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void namesInstancesAndSkipsDisabledTasks() throws Exception {
        BackgroundTasksExecutor executor = new BackgroundTasksExecutor();
        // Two threads serve the instances. With no work each run ends at once, and the 500 ms
        // sleep ends before any second run, which is due at 1000 ms, so each start list holds
        // exactly one entry.
        executor.initialize(2, Single.class, Three.class, Disabled.class);
        Thread.sleep(500);
        executor.shutdown();

        assertEquals(Single.class.getName(), created(Single.class).get(0).getName());
        List<Probe> three = created(Three.class);
        assertEquals(3, three.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(Three.class.getName() + "_" + i, three.get(i).getName());
            assertEquals(1, three.get(i).starts.size());
        }
        assertEquals(1, created(Disabled.class).size());
        assertTrue(created(Disabled.class).get(0).starts.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onlyNonClusteredFixedRateTasksKeepTheirRate() throws Exception {
        BackgroundTasksExecutor executor = new BackgroundTasksExecutor();
        executor.initialize(3, Rate.class, Delay.class, ClusteredRate.class);
        Thread.sleep(3200);
        executor.shutdown();

        // doTask takes 1.5 s with an interval of 1 s: at a fixed rate the next run follows at once,
        // with a fixed delay it starts 1 s after the previous one ended.
        assertTrue(gap(Rate.class) < 2000);
        // Trace for Delay: it starts at 0, ends at 1500 and starts again at 2500, a gap of 2500
        // ms. Rate's next start follows its 1500 ms end at once.
        assertTrue(gap(Delay.class) >= 2400);
        assertTrue(gap(ClusteredRate.class) >= 2400);
    }

    /**
     * Returns the gap between the first two starts of the class's first instance; fewer than two
     * starts throws and fails the test.
     */
    private static long gap(Class<?> c) {
        List<Long> starts = created(c).get(0).starts;
        return starts.get(1) - starts.get(0);
    }

    @Test
    public void clusteredTaskRunsOnlyWhileItsInstanceHoldsTheLease() {
        // A random name keeps the lease apart from rows left by earlier runs; both instances share
        // the name, so they contend for one lease.
        String name = "lease-" + UUID.randomUUID();
        Probe a = new Clustered();
        Probe b = new Clustered();
        a.setName(name);
        b.setName(name);

        a.run();
        b.run();
        assertEquals(1, a.starts.size());
        // a took the lease on its run; b found it held and skipped doTask.
        assertEquals(0, b.starts.size());

        // shutdown releases the lease, so the other instance takes it on its next poll
        a.shutdown();
        // A shut-down instance does not run doTask again.
        a.run();
        b.run();
        assertEquals(1, a.starts.size());
        assertEquals(1, b.starts.size());
        b.shutdown();
    }

    @Test
    public void backgroundIdentitySetAroundDoTaskAndClearedAfterFailure() {
        final RestUserContext ctx = RestUserContext.getInstance();
        final List<Object> seen = new ArrayList<Object>();
        Probe task = new Ops();
        task.body = new Runnable() {
            @Override
            public void run() {
                seen.add(ctx.getCurrentUserNoThrow().getName());
                seen.add(ctx.getUserAgent());
                seen.add(ctx.getUserRoles());
                // Failing after the reads shows that the context is cleared even when doTask
                // throws; the test expects run to return normally.
                throw new IllegalStateException("doTask fails");
            }
        };
        task.run();

        assertEquals("tra_background_task", seen.get(0));
        assertEquals("TRA_BACKGROUND_TASK/1", seen.get(1));
        assertArrayEquals(RestUserRole.getOperatorRoles(), (Object[]) seen.get(2));
        assertNull(ctx.getCurrentUserNoThrow());
        assertNull(ctx.getUserRoles());
        assertNull(ctx.getAppId());
    }
}

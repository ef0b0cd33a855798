/*
 * Shared base for background jobs: each call to run() decides whether doTask() should execute now
 * and then executes it. A call first checks isEnabled() and the shutdown flag. Clustered
 * subclasses must also win a lock through requestClusteredTaskAccess, and they track their own
 * nextTime so the lock can be checked often while the work runs once per interval. With doAsOps
 * set, the work runs inside doAsBackgroundTaskOps, which sets a fixed identity on RestUserContext
 * and always clears it afterwards. Subclasses override the interval, enablement and clustering
 * hooks and put only the work in doTask().
 */
package oracle.tas.rest.common.service.tasks;

import java.security.Principal;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.filters.LinksResponseFilter;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.common.utils.RestUserRole;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.filters.CentralLinksResponseFilter;
import oracle.tas.rest.filters.DataCenterLinksResponseFilter;

/**
 * 
 * BaseTask is a Runnable task that will invoke doTask() periodically, honoring the getIntervalInSec() result.
 * 
 * doTask() in subclasses should only deal with processing, no concerns on timing.
 * 
 */
public abstract class BaseTask implements Runnable {

    private static Logger s_logger = Logger.getLogger(BaseTask.class.getName());

    /**
     * When true, run() wraps doTask() in doAsBackgroundTaskOps.
     */
    private boolean doAsOps = false;
    private String name = null;
    /**
     * Random per instance, so two instances sharing one name stay distinct when they request the
     * cluster lock.
     */
    private String uuid = null;
    /**
     * Set only for clustered tasks. Null means the lock must be requested again before the next
     * run.
     */
    private Date nextTime = null;
    /**
     * Once set, every later run() returns before doing any work.
     */
    private boolean shuttingDown = false;

    public void shutdown() {
        shuttingDown = true;

        // Kick this guy out of the loop
        if (isClustered()) {
            // Sends this task's name and uuid with a lock duration of 0; name must already be set
            // through setName.
            DAOFactory.getFactory().getTraUtilDAO().requestClusteredTaskAccess(name, uuid, 0);
        }
    }

    public boolean isShutdown() {
        return shuttingDown;
    }

    public BaseTask(boolean doAsOps) {
        this.doAsOps = doAsOps;
        uuid = UUID.randomUUID().toString();
    }

    abstract public void doTask();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getUuid() {
        return this.uuid;
    }

    public boolean isClustered() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * If set to true, tasks will attempt to run at the interval as mentioned in getIntervalInSec(). Otherwise, a fixed
     * task interval is maintained and the next execution would be the current run's end time plus getIntervalInSec().
     * 
     * @return true for fixed rate execution
     */
    public boolean isFixedRateExecution() {
        return false;
    }

    public long getInitialDelayInSec() {
        // Adds 0 to 19 random seconds to the configured delay, e.g. 60 gives 60 to 79, so tasks
        // created together do not all start at once.
        return DataUtils.getConfig().getBackgroundTaskInitialDelayInSec() + (new Random()).nextInt(20);
    }

    public long getInitialDelayOffsetInSec() {
        return 7L;
    }

    public long getIntervalInSec() {
        return DataUtils.getConfig().getBackgroundTaskIntervalInSec();
    }

    public final long getFinalIntervalInSec() {
        if (isClustered()) {
            // Clustered tasks report at most 15 seconds, so run() can re-check the lock and
            // nextTime often. An interval of 300 gives 15, and an interval of 10 stays 10.
            return Math.min(15, getIntervalInSec());
        }
        return getIntervalInSec();
    }

    public int getTaskCount() {
        return 1;
    }

    public long getClusteredLockDurationInSec() {
        // The lock lasts 60 seconds past the interval, e.g. 300 gives 360, so it does not lapse
        // between two runs on the holder.
        return getIntervalInSec() + 60;
    }

    @Override
    public final void run() {
        long start = System.currentTimeMillis();
        Date now = new Date();
        // Computed before doTask() so that fixed-rate scheduling measures from the start: a start
        // at t with interval 300 gives t+300, however long doTask() takes.
        Date tentativeNextTime = new Date(now.getTime() + getIntervalInSec() * 1000L);
        s_logger.fine(getClass().getName() + ": BaseTask.run Begin");

        boolean isActive = false;

        try {
            if (!isEnabled() || isShutdown()) {
                s_logger.fine("Task " + getClass().getName() + " is disabled or shutting down");
                return;
            }

            // Check lock every time using the interval
            if (isClustered()) {
                // The lock is requested only when nothing is scheduled or the scheduled time has
                // passed. Otherwise isActive stays false and this call does nothing.
                if (nextTime == null || now.after(nextTime)) {
                    isActive = DAOFactory.getFactory().getTraUtilDAO().requestClusteredTaskAccess(name, uuid,
                            getClusteredLockDurationInSec());

                    if (!isActive) {
                        // A refused lock clears nextTime, so the next call asks for the lock
                        // again.
                        nextTime = null;
                    }
                }

            } else {
                isActive = true;
            }

            if (isActive) {
                // Non-clustered tasks always run here. Clustered tasks run when nextTime is null
                // or not after now.
                if (!isClustered() || nextTime == null || !nextTime.after(now)) {
                    if (doAsOps) {
                        doAsBackgroundTaskOps(new Runnable() {

                            @Override
                            public void run() {
                                doTask();
                            }

                        });

                    } else {
                        doTask();
                    }

                    // Only clustered tasks keep nextTime. At a fixed rate it is measured from this
                    // run's start, otherwise from when doTask finished.
                    if (isClustered()) {
                        if (isFixedRateExecution()) {
                            nextTime = tentativeNextTime;
                        } else {
                            // Without fixed rate, the interval starts when doTask() finishes, so
                            // long runs push later runs back.
                            nextTime = new Date(System.currentTimeMillis() + getIntervalInSec() * 1000L);
                        }

                        s_logger.fine("Task " + getName() + " set nextTime=" + nextTime);
                    }

                } else {
                    s_logger.fine("Task " + getName() + " is active but not to be executed yet, nextTime=" + nextTime);
                }

            } else {
                s_logger.fine("Task " + getName() + " is not active");
            }

        } catch (Exception e) {
            // Clearing nextTime makes a clustered task request the lock and retry on the next call
            // instead of waiting a full interval.
            nextTime = null;
            s_logger.log(Level.SEVERE, "Exception calling doTask: " + e, e);

        } finally {
            s_logger.fine(getClass().getName() + ": BaseTask.run End " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * Makes sure a links response filter exists, choosing the central one when the DAO reports no
     * data center id and the data-center one otherwise. It then sets a fixed background identity
     * with operator roles on RestUserContext and runs r.
     */
    public static void doAsBackgroundTaskOps(final Runnable r) {
        if (LinksResponseFilter.getCurrentLinksResponseFilter() == null) {
            s_logger.fine("Initializing central filter");
            if (DAOFactory.getFactory().getDataCenterDAO().getDataCenterId() == null) {
                new CentralLinksResponseFilter();
            } else {
                new DataCenterLinksResponseFilter();
            }
        }

        RestUserContext.getInstance().setAppId("OCLOUD9_TRA_BACKGROUND_TASK");
        RestUserContext.getInstance().setCurrentIdentityDomainName(null);
        RestUserContext.getInstance().setCurrentUser(new Principal() {

            @Override
            public String getName() {
                return "tra_background_task";
            }

        });
        RestUserContext.getInstance().setUserAgent("TRA_BACKGROUND_TASK/1");
        RestUserContext.getInstance().setUserRoles(RestUserRole.getOperatorRoles());

        try {
            r.run();

        } finally {
            // Runs even when r throws, so later work through the same RestUserContext does not
            // keep the background identity.
            RestUserContext.getInstance().setAppId(null);
            RestUserContext.getInstance().setCurrentIdentityDomainName(null);
            RestUserContext.getInstance().setCurrentUser(null);
            RestUserContext.getInstance().setUserAgent(null);
            RestUserContext.getInstance().setUserRoles(null);
        }
    }

}

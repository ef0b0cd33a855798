/*
 * Runs background tasks on one shared scheduled thread pool. initialize builds the pool, creates
 * getTaskCount instances of each task class through its no-arg constructor, then schedules and
 * records each instance. shutdown stops the recorded tasks and then the pool. initialize must run
 * before shutdown, because the pool is created there.
 */
package oracle.tas.rest.common.service;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.service.tasks.BaseTask;

public class BackgroundTasksExecutor {

    private static Logger s_logger = Logger.getLogger(BackgroundTasksExecutor.class.getName());

    private ScheduledExecutorService scheduledExecutorService = null;

    private ArrayList<BaseTask> tasks = new ArrayList<BaseTask>();

    public void initialize(int threadPoolCount, Class<? extends BaseTask>... taskClasses) throws Exception {
            
        scheduledExecutorService = Executors.newScheduledThreadPool(threadPoolCount);

        for(Class<? extends BaseTask> taskClass : taskClasses) {
            // This first instance is built only to read the count, and it is then reused as
            // instance 0; a count of zero schedules nothing for the class.
            BaseTask firstTask = taskClass.newInstance();
            // Staggers the instances of one class. With an initial delay of 10, an offset step of
            // 5 and three instances, they start at 10, 15 and 20 seconds.
            long offset = 0;
            for(int i = 0; i < firstTask.getTaskCount(); ++i) {
                BaseTask task = i == 0 ? firstTask : taskClass.newInstance();
                if (task.getTaskCount() > 1) {
                    task.setName(taskClass.getName() + "_" + i);
                } else {
                    task.setName(taskClass.getName());
                }
               
                // Clustered tasks and tasks that are not fixed-rate use fixed delay, so each run
                // starts one interval after the previous run ends.
                if (task.isFixedRateExecution() && !task.isClustered()) {
                    scheduledExecutorService.scheduleAtFixedRate(task, task.getInitialDelayInSec() + offset, task.getFinalIntervalInSec(),
                        TimeUnit.SECONDS);
                } else {
                    scheduledExecutorService.scheduleWithFixedDelay(task, task.getInitialDelayInSec() + offset, task.getFinalIntervalInSec(),
                        TimeUnit.SECONDS);
                }
                
                tasks.add(task);
                offset += task.getInitialDelayOffsetInSec();
            }
        }
    }

    public void shutdown() {
        for (BaseTask t : tasks) {
            try {
                t.shutdown();
            } catch (Exception e) {
                s_logger.log(Level.WARNING, "exception", e);
            }
        }
        // Waits up to 15 seconds for running tasks. shutdownNow in finally then cancels whatever
        // remains, and an interrupt is set again on the current thread.
        try {
            scheduledExecutorService.shutdown();
            scheduledExecutorService.awaitTermination(15, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            try {
                scheduledExecutorService.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}

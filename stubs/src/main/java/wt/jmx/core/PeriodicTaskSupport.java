// Stand-in for the application server's periodic task support: runs a task created by the
// subclass at a fixed interval on a daemon thread.
package wt.jmx.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PeriodicTaskSupport {

    private int taskIntervalSeconds;
    private ScheduledExecutorService executor;

    public PeriodicTaskSupport(int taskIntervalSeconds) {
        this.taskIntervalSeconds = taskIntervalSeconds;
    }

    /** A new task for each start. */
    protected abstract Runnable createTask();

    public synchronized void start() {
        if (executor != null || taskIntervalSeconds <= 0)
            return;
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, getClass().getName());
            t.setDaemon(true);
            return t;
        });
        executor.scheduleAtFixedRate(createTask(), taskIntervalSeconds, taskIntervalSeconds, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized int getTaskIntervalSeconds() {
        return taskIntervalSeconds;
    }

    /** A running task is restarted with the new interval. */
    public synchronized void setTaskIntervalSeconds(int seconds) {
        taskIntervalSeconds = seconds;
        if (executor != null) {
            stop();
            start();
        }
    }
}

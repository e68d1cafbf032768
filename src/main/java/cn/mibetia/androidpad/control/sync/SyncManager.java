/*
 * Runs every sync task on one single-threaded scheduled executor, so tasks execute one at a time
 * in the order submitted. Each start overload registers the task on the controller's event bus and
 * either runs it once or schedules it repeatedly.
 */
package cn.mibetia.androidpad.control.sync;

import cn.mibetia.androidpad.control.Controller;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SyncManager {
    private static ScheduledExecutorService exe = Executors
            .newSingleThreadScheduledExecutor();

    public static void start(String key, SyncTask command,
                             long initialDelay, long delay, TimeUnit unit) {
        Controller.eventBus.register(command);
        // The delay is measured from the end of one run to the start of the next.
        exe.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    public static void start(SyncTask command) {
        exe.execute(command);
        Controller.eventBus.register(command);
    }

    public static void shutDown() {
        exe.shutdown();
    }
}

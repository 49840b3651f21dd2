package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One timer thread for the engine's repeating tasks. A schedule runs from startWithJitter until
 * unregister.
 */
public final class TimerManager {
    private static TimerManager instance;
    private final Timer timer = new Timer("TimerManager", true);
    private final Random random = new Random();

    public static synchronized TimerManager getInstance2() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public static Schedule register(HandlerTask task, long delayMs, long intervalMs) {
        return new Schedule(task, delayMs, intervalMs);
    }

    public static synchronized void unregister(Schedule schedule) {
        if (schedule.timerTask != null) {
            schedule.timerTask.cancel();
            schedule.timerTask = null;
        }
    }

    /**
     * With jitter the first run comes up to one more delay later, so tasks do not fire together.
     */
    public static synchronized void startWithJitter(final Schedule schedule, boolean jitter) {
        TimerManager manager = getInstance2();
        unregister(schedule);
        long delay = schedule.delayMs + (jitter ? (long) (manager.random.nextDouble() * schedule.delayMs) : 0L);
        schedule.timerTask = new TimerTask() {
            @Override
            public void run() {
                schedule.task.run();
            }
        };
        manager.timer.schedule(schedule.timerTask, delay, schedule.intervalMs);
    }
}

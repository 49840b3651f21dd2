package unnamed;

import java.util.TimerTask;

/**
 * A task registered with TimerManager: the first delay and the repeat interval, in ms.
 */
public final class Schedule {
    final HandlerTask task;
    final long delayMs;
    final long intervalMs;
    TimerTask timerTask;

    Schedule(HandlerTask task, long delayMs, long intervalMs) {
        this.task = task;
        this.delayMs = delayMs;
        this.intervalMs = intervalMs;
    }
}

package unnamed;

import android.os.Process;

/**
 * Thread priority a background task runs at.
 */
public enum TaskPriority {
    BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND),
    DEFAULT(Process.THREAD_PRIORITY_DEFAULT);

    public final int threadPriority;

    TaskPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}

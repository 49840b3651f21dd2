package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One running process as ProcessListAdapter shows it.
 */
public class ProcessInfo {
    public Drawable icon;
    public String name;
    public int pid;
    /** The share of the CPU, as a fraction. */
    public double cpuUsage;
    /** In bytes. */
    public long memoryUsage;
}

package unnamed;

/**
 * Listener of a ReportInputs monitor, told when the screen turns on and off.
 */
public abstract class ReportEngineTask implements Listener2 {
    public abstract void onEngineStart();

    public abstract void onEngineStop();
}

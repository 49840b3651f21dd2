package unnamed;

import com.weltaza.astrq.jobs.Command;
import com.weltaza.astrq.util.ParcelUtils;

/**
 * Retries the step a paused job failed on, replacing (or merging into) what is in the way.
 */
public class OverwriteCommand extends ParcelUtils.SimpleParcelable implements Command {
    public static final Creator<OverwriteCommand> CREATOR = new SimpleCreator<>(OverwriteCommand.class);
}

package unnamed;

import com.weltaza.astrq.jobs.Command;
import com.weltaza.astrq.util.ParcelUtils;

/**
 * Drops the step a paused job failed on and resumes the job.
 */
public class SkipCommand extends ParcelUtils.SimpleParcelable implements Command {
    public static final Creator<SkipCommand> CREATOR = new SimpleCreator<>(SkipCommand.class);
}

package unnamed;

import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;

/**
 * Told the id of the index refresh job once it is submitted.
 */
public class IndexRefreshCallback implements JobSender.JobListener {
    @Override
    public void onJobEvent(JobId jobId, JobArgs args) {
        Logger.debug(this, "Index refresh submitted as ", jobId);
    }
}

package unnamed;

import com.weltaza.astrq.jobs.JobResult;

/**
 * The end of a job that reports nothing else, such as the index refresh.
 */
public class Result extends JobResult.EmptyResult {
}

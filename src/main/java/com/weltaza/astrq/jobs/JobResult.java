package com.weltaza.astrq.jobs;

/**
 * Result delivered to listeners with a JOB_FINISHED event.
 */
public interface JobResult {

   /**
    * The result for jobs that finish with nothing to report.
    */
   class EmptyResult implements JobResult {

   }


}

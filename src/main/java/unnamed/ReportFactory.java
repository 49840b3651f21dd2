package unnamed;

import java.util.Date;

/**
 * Factory class for constructing report objects that allow for the serialization
 * of the report types to be parameterized, depending on the type of report
 * requested.
 */
public final class ReportFactory {

    /**
     * Factory method
     *
     * @param settings
     * @param reportStartTime
     * @param reportEndTime
     * @return the prepared report, or null if none was built
     */
    public static ReportSerializer buildReport(
            int reportType,
            UsageReporter engine,
            UsageStore settings,
            Date reportStartTime,
            Date reportEndTime) {
        Logger2.d(TAG, Logger2.a("--> buildReport(type: %d)", reportType));

        // Record the current time so we can calculate time taken in building report
        long startTime = System.currentTimeMillis();

        ReportSerializer report = null;

        // Unknown types are logged and return null without calling prepare().
        switch (reportType) {

            case REPORT_CHECK_IN:
                report = new CheckInReportSerializer(engine);
                break;

            case REPORT_PING:
                report = new UsageReportSerializer(engine);
                break;

            default:
                Logger2.k(TAG, "We shouldn't be here! reportType: " + reportType);
                break;
        }

        // See if a report can be instantiated, and if so, return it
        if (report != null && !report.prepare(settings, reportStartTime, reportEndTime)) {
            // If report could not be prepared, set report to Null
            report = null;
        }

        // Record the report type and time taken in building report
        if (report != null) {
            Logger2.d(TAG, Logger2.a("<-- buildReport(type: %d, Report built in %d ms)", reportType, (System.currentTimeMillis() - startTime)));
        } else {
            Logger2.d(TAG, Logger2.a("<-- buildReport(type: %d, No report built in %d ms)", reportType, (System.currentTimeMillis() - startTime)));
        }

        // Null when the type is unknown or prepare() returned false: no records, a serialization
        // error, or the engine was active.
        return report;
    }

    private static final String TAG = "ReportFactory";

    /**
     * These values also select the failure-count and response-code keys in BaseReportSerializer.
     */
    public final static int REPORT_CHECK_IN = 0;
    public final static int REPORT_PING = 1;

}

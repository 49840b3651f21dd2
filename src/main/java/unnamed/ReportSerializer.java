package unnamed;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Map;

/**
 * prepare() builds the report file; the stream, size and backup methods read that file.
 */
public interface ReportSerializer {
    /**
     * @param settings
     * @param reportStartTime
     * @param reportEndTime
     * @return true if a report was created
     */
    boolean prepare(UsageStore settings, Date reportStartTime, Date reportEndTime);

    int getReportType();

    DataInputStream openReportStream();
    long getReportSize();

    void onStart();

    /**
     *
     * @param serverResponse
     */
    boolean onSuccess(ServerResponse serverResponse);

    /**
     *
     * @param serverResponse
     */
    void onFailure(ServerResponse serverResponse);

    void backupReportFile();

    public Map<String, String> getRequestParams();

    public String getTableName();

    public int getFailureCount();

}

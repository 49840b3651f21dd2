package unnamed;

import android.os.Environment;
import android.util.Xml;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * Base for report serializers. prepare() stores the store and the report period, then writes a
 * zlib-compressed XML report to a temp file in the cache directory. openReportStream(),
 * getReportSize() and backupReportFile() read that file. Subclasses supply the records, extra
 * content, file name and server callbacks.
 */
public abstract class BaseReportSerializer implements ReportSerializer {

    private static final String TAG = "BaseReportSerializer";

    // The engine that will execute us, passed in via the constructor
    UsageReporter engine;

    // Local data store, set via the prepare() method
    UsageStore settings;

    // Report period passed in via prepare(), saved so that we may reference it while generating the XML
    Date reportStartTime;
    Date reportEndTime;


    BaseReportSerializer(UsageReporter engine) {
        this.engine = engine;
    }

    /**
     * Formats the report end time as UTC
     *
     * @return formatted report end time
     */
    final String formatEndTime() {
        // Requires reportEndTime to have been set by prepare(); this method has no null check.
        return getDateFormat().format(this.reportEndTime);
    }

    /**
     * Formats the current time as UTC. The time is taken once and then reused.
     *
     * @return formatted current time
     */
    final String formatCurrentTime() {
        DateFormat sdf = getDateFormat();
        // The first call fixes the time. Every later call on this instance returns that same
        // value, not the moment of the call. This covers the report's utctime and currentupdate
        // and the success times stored in onSuccess.
        if (currentDate == null) {
            currentDate = new Date();
        }
        return sdf.format(currentDate);
    }

    /**
     * Cached UTC date format and cached current time
     */
    private DateFormat dateFormat;
    private Date currentDate;

    /**
     * Always formats in UTC, whatever the device time zone. A single S prints milliseconds without
     * padding, so 5 ms prints as ".5" and 50 ms as ".50".
     */
    private DateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat;
    }

    @Override
    protected void finalize() {
        deleteReportFile();
    }

    @Override
    public int getReportType() {
        // This and the three callbacks below throw, so every subclass must override them. The
        // failure-count and response-code helpers branch on getReportType().
        throw new RuntimeException("Abstract base class");
    }

    /**
     * Generates the XML appropriate for the Report Type
     *
     * @param xmlSerializer
     */
    abstract protected void generateXmlContent(XmlSerializer xmlSerializer) throws IOException, EngineException;

    /**
     * Check if we have any records
     *
     * @return true if there is anything to report
     */
    abstract protected boolean hasRecords();

    /**
     * Name of the file used when backing up the report
     *
     * @return backup file name
     */
    protected abstract String getFileName();

    /**
     * Notifies the report that reporting has started.
     */
    @Override
    public void onStart() {
        throw new RuntimeException("Abstract base class");
    }

    /**
     * Notifies the report that the reporting has succeeded.
     *
     * @param response
     */
    @Override
    public boolean onSuccess(ServerResponse response) {
        throw new RuntimeException("Abstract base class");
    }

    /**
     * Notifies the report that the reporting has failed
     *
     * @param response
     */
    @Override
    public void onFailure(ServerResponse response) {
        throw new RuntimeException("Abstract base class");
    }

    @Override
    public final void backupReportFile() {
        // The file name is prefixed with the current millis so repeated backups do not overwrite
        // each other, e.g. "1234-last_checkin.zlib". It copies the compressed file, so a report
        // must have been prepared.
        File outputDir = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/");
        File outputFile = new File(outputDir, System.currentTimeMillis() + "-" + this.getFileName());

        AppInfoUtil.copyFile(reportFile,outputFile);
    }

    @Override
    public Map<String, String> getRequestParams() {
        // A new mutable map on every call, so subclasses can add their own headers to it.
        Map<String, String> headers = new HashMap<String, String>();
        return headers;
    }

    @Override
    public String getTableName() {
        return null;
    }

    /**
     * Reads the stored failure count for this report type
     *
     * @return failure count, or 0 for an unknown report type
     */
    @Override
    public final int getFailureCount() {
        // Unknown report types return 0 without reading the store. These keys are the same ones
        // written by incrementFailureCount() and resetFailureCount() and reported as the
        // failure-count attributes.
        int result = 0;
        switch (getReportType()) {
            case ReportFactory.REPORT_CHECK_IN:
                result = settings.getIntValue("checkin_report_failure_count");
                break;
            case ReportFactory.REPORT_PING:
                result = settings.getIntValue("usage_report_failure_count");
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Take the Report XML output and save it to a local file.
     */
    private boolean serializeXmlToTemporaryFile() {
        // A missing start or end time is logged as -1.
        Logger2.i(TAG,
                Logger2.a("--> serializeXmlToTemporaryFile(%d,%d)",
                        (reportStartTime == null ? -1L : reportStartTime.getTime()),
                        (reportEndTime == null ? -1L : reportEndTime.getTime()))
        );
        // Stays false on any exception or when isActive() is true, which makes the finally block
        // delete the partial file.
        boolean result = false;
        FileOutputStream fileOutputStream = null;
        DeflaterOutputStream deflaterOutputStream = null;

        try {
            // Any earlier report file is deleted before a new temp file is created, so repeated
            // prepare() calls leave at most one file.
            XmlSerializer xmlSerializer = Xml.newSerializer();

            // Delete the report file just in case
            deleteReportFile();

            // Create a temp file or writing to the report
            reportFile = File.createTempFile("mdm_report", "zlib", engine.getContext().getCacheDir());

            // Open the stream for writing
            fileOutputStream = new FileOutputStream(reportFile);

            // Compress (zlib encode) the report file
            deflaterOutputStream = new DeflaterOutputStream(fileOutputStream);

            // Use UTF-8 always
            xmlSerializer.setOutput(new OutputStreamWriter(deflaterOutputStream, "UTF-8"));

            // Start with MDM server element
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "mdmserver");
            {

                // Each writeSetting() writes engine.getParam(key) under the key's own name; a null
                // param is written as "".
                writeSetting(xmlSerializer, "protocol");

                Logger2.i(TAG, "<--> startMdmServerElement()");

                // Get the time of last server command (or NULL if no known commands have been received)
                String lastUpdateStr =
                        (this.lastCommandResponseTime == null) ? null : getDateFormat().format(this.lastCommandResponseTime);

                // Current time
                String currentTimeStr = formatCurrentTime();

                // <id> element will indicate last MDM command and current UTC device time
                xmlSerializer.startTag("", "id");
                {
                    writeSetting(xmlSerializer, "guid");
                    writeSetting(xmlSerializer, "osversion");
                    writeSetting(xmlSerializer, "mdmversion");
                    writeSetting(xmlSerializer, "brandedversion");
                    writeSetting(xmlSerializer, "ostypeid");

                    // lastupdate is left out entirely, not written empty, when no command response
                    // time is stored or it could not be parsed.
                    if (!TextHelper.isEmpty(lastUpdateStr)) {
                        writeAttribute(xmlSerializer, "lastupdate", lastUpdateStr);
                    }
                    writeAttribute(xmlSerializer, "utctime", currentTimeStr);

                    // utctime (above) and currentupdate (below) carry the same value
                    writeAttribute(xmlSerializer, "currentupdate", currentTimeStr);
                }
                xmlSerializer.endTag("", "id");
                Logger2.i(TAG, "<--> generateIdElement()");

                // <table table="device">
                startElement(xmlSerializer, "table", "device");
                {

                    // <d id="1">
                    startElement(xmlSerializer, "d", null);
                    {

                        writeAttribute(xmlSerializer, "id", "1");

                        writeSetting(xmlSerializer, "imei");
                        writeSetting(xmlSerializer, "deviceid");
                        writeSetting(xmlSerializer, "hardwareid");
                        writeSetting(xmlSerializer, "manufacturer");
                        writeSetting(xmlSerializer, "model");
                        writeSetting(xmlSerializer, "screen_size");
                        writeSetting(xmlSerializer, "mac_addr");
                        writeSetting(xmlSerializer, "advertisingid");
                        // Only ping reports carry the report period; check-in reports never write
                        // these attributes.
                        if (this.getReportType() == ReportFactory.REPORT_PING) {
                            writeDateAttribute(xmlSerializer, "report_start_time", reportStartTime);
                            writeDateAttribute(xmlSerializer, "report_end_time", reportEndTime);
                        }

                        // Last stored report response code, defaulting to -1
                        String lastReportResponseCode =
                                settings.getStringValue("last_report_response_code", "-1");

                        // Get system's current time
                        long currentTime = System.currentTimeMillis();

                        // -1 means no report response code was ever stored
                        boolean neverExecutedSuccessfully = TextHelper.equals(lastReportResponseCode, "-1");

                        // Each time_since value is whole seconds, truncated, or -1 when the key is
                        // unset or unparsable. For example, a stored time 90,500 ms before
                        // currentTime gives 90.
                        writeLongAttribute(xmlSerializer, "time_since_last_successful_report",
                                secondsSince("last_report_success_time", currentTime)
                        );
                        // This reports -1 whenever no response code has been stored, even if an
                        // attempt time exists. It is keyed on last_report_response_code, not on
                        // the attempt key.
                        writeLongAttribute(xmlSerializer, "time_since_last_report_attempt",
                                (neverExecutedSuccessfully ? -1L :
                                        secondsSince("last_report_attempt_time", currentTime))
                        );
                        // Counts are passed through as stored strings, with "-1" when never
                        // stored.
                        writeAttribute(xmlSerializer, "report_failure_count",
                                settings.getStringValue("usage_report_failure_count", "-1")
                        );
                        writeAttribute(xmlSerializer, "engine_start_count_since_last_report",
                                settings.getStringValue("engine_start_since_last_report_count", "-1")
                        );
                        // This is the value read above, so the attribute always agrees with the
                        // neverExecutedSuccessfully test.
                        writeAttribute(xmlSerializer, "last_report_response_code",
                                lastReportResponseCode
                        );

                        writeLongAttribute(xmlSerializer, "time_since_last_successful_checkin",
                                secondsSince("last_checkin_success_time", currentTime)
                        );
                        writeLongAttribute(xmlSerializer, "time_since_last_checkin_attempt",
                                secondsSince("last_checkin_attempt_time", currentTime)
                        );
                        writeAttribute(xmlSerializer, "checkin_failure_count",
                                settings.getStringValue("checkin_report_failure_count", "-1")
                        );
                        writeAttribute(xmlSerializer, "engine_start_count_since_last_checkin",
                                settings.getStringValue("engine_start_since_last_checkin_count", "-1")
                        );
                        writeAttribute(xmlSerializer, "last_checkin_response_code",
                                settings.getStringValue("last_checkin_response_code", "-1")
                        );

                        writeLongAttribute(xmlSerializer, "time_since_opt_in",
                                secondsSince("last_opt_in_time", currentTime)
                        );
                        writeLongAttribute(xmlSerializer, "permissions_bitmask",
                                PermissionUtils.getPermissionMask(engine.getContext())
                        );

                        Logger2.i(TAG, "<--> setDiagnosticsAttributes()");
                    }
                    endElement(xmlSerializer, "d");
                }
                endElement(xmlSerializer, "table");
                Logger2.i(TAG, "<--> generateDeviceElement()");

                // Add XML content as provided by derived type; skipped when isActive() reports true
                if (!engine.isActive()) {
                    generateXmlContent(xmlSerializer);
                }
            }
            xmlSerializer.endTag("", "mdmserver");
            Logger2.i(TAG, "<--> endMdmServerElement()");
            xmlSerializer.endDocument();

            // Closing the deflater writes the trailing zlib data and closes the file stream.
            // Without it the file would be truncated for readers.
            deflaterOutputStream.flush();
            deflaterOutputStream.close();

            // The report file is only kept when isActive() still reports false
            result = !engine.isActive();
        } catch (EngineException engineEx) {
            // An EngineException is logged as a stop rather than an error. In both catch blocks
            // the file is deleted in finally.
            Logger2.e(TAG,
                    Logger2.a("Stopped creating %s report [%s]",
                            getReportType(),
                            engineEx.getMessage()
                    )
            );
        } catch (Exception e) {
            Logger2.k(TAG,
                    Logger2.a("Error creating %s report [%s]",
                            getReportType(),
                            e.getMessage()
                    )
            );

        } finally {
            // Release the streams on every path; closing an already closed stream does nothing.
            if (deflaterOutputStream != null) {
                try {
                    deflaterOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            // After this, reportFile is null on every failed path, so getReportSize() returns 0.
            if (!result) {
                deleteReportFile();
            }
            Logger2.i(TAG, "<-- serializeXmlToTemporaryFile()");
        }

        return result;
    }

    /**
     * Clearing the field makes later calls from finally, finalize or the next prepare() do
     * nothing. The result of delete() is ignored.
     */
    private void deleteReportFile() {
        if (reportFile != null) {
            reportFile.delete();
            reportFile = null;
        }
    }

    /**
     * Assigns settings before hasRecords() because subclasses read it there. Returns false and
     * writes no file when there are no records. lastCommandResponseTime is refreshed only when
     * there are records.
     */
    final public boolean prepare(UsageStore settings, Date startTime, Date endTime) {

        // Get a reference the local data store
        this.settings = settings;

        this.reportStartTime = startTime;

        this.reportEndTime = endTime;

        boolean result = false;

        // Only create the XML report file when there is something to report
        if (hasRecords()) {
            // Get the time of last server command response
            this.lastCommandResponseTime =
                    DateUtil.parseUtcDate(settings.getStringValue("last_command_response_time", ""));

            result = serializeXmlToTemporaryFile();
        }

        return result;
    }

    @Override
    public final DataInputStream openReportStream() {
        DataInputStream inST = null;
        try {
            inST = new DataInputStream(new FileInputStream(reportFile));
        } catch (FileNotFoundException e) {
            Logger2.k(TAG,
                    Logger2.a("Could not find XML report file: [%s]",
                            e.getMessage()
                    )
            );
        }
        return inST;
    }

    @Override
    public final long getReportSize() {
        // This is the compressed size, not the XML length; it is 0 when no file exists.
        return reportFile != null ? reportFile.length() : 0;
    }

    /**
     * Starts an element, adding a "table" attribute when a table name is given
     */
    static void startElement(XmlSerializer xmlSerializer, String elementName, String tableName)
            throws IOException {
        // All tags and attributes use the empty namespace.
        xmlSerializer.startTag("", elementName);
        if (tableName != null) {
            writeAttribute(xmlSerializer, "table", tableName);
        }
    }

    /**
     * @param xmlSerializer
     * @param elementName
     * @throws IOException
     */
    static void endElement(XmlSerializer xmlSerializer, String elementName) throws IOException {
        xmlSerializer.endTag("", elementName);
    }

    /**
     * Writes an attribute named after the key, with the engine's value for that key
     *
     * @param xmlSerializer
     * @param key
     * @throws IOException
     */
    final void writeSetting(XmlSerializer xmlSerializer, String key) throws IOException {
        writeAttribute(xmlSerializer, key, engine.getParam(key));
    }

    /**
     * @param xmlSerializer
     * @param attributeName
     * @param value
     * @throws IOException
     */
    static void writeIntAttribute(XmlSerializer xmlSerializer, String attributeName, int value)
            throws IOException {
        writeAttribute(xmlSerializer, attributeName, String.valueOf(value));
    }

    /**
     * @param xmlSerializer
     * @param attributeName
     * @param value
     * @throws IOException
     */
    static void writeLongAttribute(XmlSerializer xmlSerializer, String attributeName, long value)
            throws IOException {
        writeAttribute(xmlSerializer, attributeName, String.valueOf(value));
    }

    static void writeDoubleAttribute(XmlSerializer xmlSerializer, String attributeName, double value)
            throws IOException {
        writeAttribute(xmlSerializer, attributeName, String.valueOf(value));
    }

    /**
     * @param xmlSerializer
     * @param attributeName
     * @param date
     * @throws IOException
     */
    static void writeDateAttribute(XmlSerializer xmlSerializer, String attributeName, Date date)
            throws IOException {
        writeAttribute(xmlSerializer, attributeName, DateUtil.formatUtcDate(date));
    }

    /**
     * @param xmlSerializer
     * @param attributeName
     * @param value
     * @throws IOException
     */
    static void writeAttribute(XmlSerializer xmlSerializer, String attributeName, String value)
            throws IOException {
        writeAttributeWithDefault(xmlSerializer, attributeName, value, "");
    }

    /**
     * Writes a normalized attribute value; falls back to the default value if writing fails
     *
     * @param xmlSerializer
     * @param attributeName
     * @param value
     * @param defaultValue
     * @throws IOException
     */
    static void writeAttributeWithDefault(XmlSerializer xmlSerializer,
                                          String attributeName,
                                          String value,
                                          String defaultValue) throws IOException {
        // A null value falls back to the default, and to "" if the default is also null.
        if (value == null) {
            value = defaultValue == null ? "" : defaultValue;
        }
        try {
            // If writing the normalized value throws, the raw default is written instead, without
            // normalizing. A second failure propagates.
            xmlSerializer.attribute("", attributeName, TextHelper.normalize(value));
        } catch (Exception ex1) {
            Logger2.k(TAG, "Caught an exception when trying to attribute " + attributeName + " with value " + value);
            xmlSerializer.attribute("", attributeName, defaultValue);
        }
    }

    /**
     * Increments the stored failure count for this report type
     */
    final void incrementFailureCount() {
        // Read the current number from our local data store.
        int value = getFailureCount();

        // Writes the value read through getFailureCount() plus one, e.g. 2 becomes "3". Unknown
        // types write nothing.
        switch (getReportType()) {
            case ReportFactory.REPORT_CHECK_IN:
                settings.updatePersistentContext("checkin_report_failure_count", String.valueOf(value + 1));
                break;

            case ReportFactory.REPORT_PING:
                settings.updatePersistentContext("usage_report_failure_count", String.valueOf(value + 1));
                break;
            default:
                break;
        }
    }

    /**
     * Resets the stored failure count for this report type
     */
    final void resetFailureCount() {
        // A reset stores "0", while a count that was never stored is reported as "-1".
        switch (getReportType()) {
            case ReportFactory.REPORT_CHECK_IN:
                settings.updatePersistentContext("checkin_report_failure_count", "0");
                break;

            case ReportFactory.REPORT_PING:
                settings.updatePersistentContext("usage_report_failure_count", "0");
                break;

            default:
                break;
        }
    }

    /**
     * Seconds elapsed since the time stored under the given key
     *
     * @param key
     * @param currentTimeMillis
     * @return elapsed seconds, or -1 if no time is stored or it cannot be parsed
     */
    private long secondsSince(String key, long currentTimeMillis) {
        // Returns -1 for a missing, empty or unparsable time. A stored time later than
        // currentTimeMillis gives a negative count rather than -1.
        String lastTimeStr = settings.getStringValue(key, "");
        if (TextHelper.isEmpty(lastTimeStr)) {
            // Return -1 to denote that a value was never set for this key
            return -1;
        }
        Date date = DateUtil.parseUtcDate(lastTimeStr);
        if (date != null) {
            return ((currentTimeMillis - date.getTime()) / 1000);
        }
        return -1;
    }

    /**
     * Stores the last report response code (usage reports) or the last check-in response code
     * (other report types). Defaults to 999 if the responseCode passed in is 0
     *
     * @param responseCode - code to set or 999 if code is 0
     */
    final void setResponseCode(int responseCode) {
        // 0 is stored as 999. Any type other than ping, including unknown ones, writes the
        // check-in key.
        int rc = responseCode == 0 ? 999 : responseCode;
        if (getReportType() == ReportFactory.REPORT_PING) {
            settings.updatePersistentContext("last_report_response_code", String.valueOf(rc));
        } else {
            settings.updatePersistentContext("last_checkin_response_code", String.valueOf(rc));
        }
    }

    private Date lastCommandResponseTime;
    private File reportFile;

    /**
     * @param mn
     * @return the network's mcc, or "-1" if there is no network
     */
    protected static String getRecordReason(MobileNetwork mn) {
        // A null network gives "-1". A non-null network's field passes through even when null, and
        // writeAttribute() turns that into "".
        if (mn == null) {
            return "-1";
        }
        return mn.mcc;
    }

    /**
     * @param mn
     * @return the network's mnc, or "-1" if there is no network
     */
    protected static String getRecordStatus(MobileNetwork mn) {
        if (mn == null) {
            return "-1";
        }
        return mn.mnc;
    }

}

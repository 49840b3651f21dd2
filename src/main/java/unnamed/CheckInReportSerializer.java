package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.ReporterCheckIn;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xmlpull.v1.XmlSerializer;

/**
 * Serializes the stored check-in records into a check-in report that can be sent to the MDM server.
 */
public final class CheckInReportSerializer extends BaseReportSerializer {

    private static final String TAG = "CheckInReportSerializer";

    /**
     * Record list for check-in
     */
    private List<ReporterCheckIn> checkInRecords;

    /**
     * @param engine
     */
    CheckInReportSerializer(UsageReporter engine) {
        super(engine);
    }

    @Override
    protected final boolean hasRecords() {
        // Also loads the list that generateXmlContent(), getRequestParams() and updateRecords()
        // iterate. checkInRecords stays null until prepare() has called this.
        this.checkInRecords = this.settings.fetchPendingCheckIns();
        return this.checkInRecords.size() > 0;
    }

    /**
     * @param xmlSerializer
     * @throws IOException
     */
    @Override
    final protected void generateXmlContent(XmlSerializer xmlSerializer) throws IOException {
        Logger2.i(TAG, "--> generateXmlContent()");

        // <table table="checkin">
        startElement(xmlSerializer, "table", "checkin");
        {

            // One <c> element per record, in list order.
            for (ReporterCheckIn checkInRecord : checkInRecords) {

                // <c>
                startElement(xmlSerializer, "c", null);
                {
                    writeAttribute(xmlSerializer, "datetime_t",
                            DateUtil.formatUtcDate(checkInRecord.timestamp));

                    writeIntAttribute(xmlSerializer, "reason",
                            EventCodeLookup.getCodeForName(checkInRecord.reason));

                    // Requires mobileSubscriber to be non-null; a null mobileNetwork writes "-1".
                    writeAttribute(xmlSerializer, "sim_mcc", getRecordReason(checkInRecord.mobileSubscriber.mobileNetwork));
                    writeAttribute(xmlSerializer, "sim_mnc", getRecordStatus(checkInRecord.mobileSubscriber.mobileNetwork));

                    // hardwareid, manufacturer and model come from engine params and repeat on
                    // every record, while osversion comes from each record.
                    writeSetting(xmlSerializer, "hardwareid");
                    writeAttribute(xmlSerializer, "osversion", checkInRecord.osVersion);
                    writeAttribute(xmlSerializer, "sub_sha256", "U/A");
                    writeSetting(xmlSerializer, "manufacturer");
                    writeSetting(xmlSerializer, "model");
                }
                endElement(xmlSerializer, "c");
            }
        }
        endElement(xmlSerializer, "table");
        Logger2.i(TAG, "<--> generateCheckInTableElement()");

        Logger2.i(TAG, "<-- generateXmlContent()");
    }

    @Override
    public final void onStart() {
        // The attempt is counted as a failure up front. Only an accepted response in onSuccess()
        // resets it, so onFailure() or no callback at all leaves it counted.
        Logger2.i(TAG, "--> onStart()");

        // Update each checkin to Sending as we perform checkin attempt against MDM server
        updateRecords("Sending", null);

        // Record this attempt by incrementing failure counter
        this.incrementFailureCount();

        Logger2.i(TAG, "<-- onStart()");
    }

    /**
     * Parses the xml response and, if it is accepted, marks the checkin records as "Sent";
     * otherwise they go back to "Pending"
     *
     * @param response
     */
    @Override
    public final boolean onSuccess(ServerResponse response) {

        Logger2.i(TAG, Logger2.a("--> onSuccess(statusCode [%d], xmlResponse [%s]",
                response.statusCode, response.xmlResponse));

        boolean result = false;

        // Report response received and successfully processed
        if (response.parseAndApply(settings)) {

            // Update each checkin to sent as we receive a good response
            updateRecords("Sent", DateUtil.getUtcNow());

            // Record that this attempt has succeeded and reset failure counter
            settings.updatePersistentContext("last_checkin_attempt_time", formatCurrentTime());
            // Both stored times come from formatCurrentTime(), cached when the report was built.
            // They match each other and the report's utctime rather than the response time.
            settings.updatePersistentContext("last_checkin_success_time", formatCurrentTime());
            this.resetFailureCount();

            // The engine start counter is reset only on an accepted response.
            settings.updatePersistentContext("engine_start_since_last_checkin_count", String.valueOf(0));

            result = true;

        } else {

            // Report response received but was unsuccessfully processed, and therefore we reset checkins to Pending
            updateRecords("Pending", null);
        }

        // Stored for both accepted and rejected responses; a status code of 0 is stored as 999.
        this.setResponseCode(response.statusCode);

        Logger2.i(TAG, Logger2.a("<-- onSuccess(%s)", String.valueOf(result)));

        return result;
    }

    /**
     * When a reporting failure occurs, set the checkin records back to "Pending" and store the response code.
     *
     * @param response
     */
    @Override
    public final void onFailure(ServerResponse response) {
        Logger2.i(TAG, Logger2.a("--> onFailure(statusCode [%d], xmlResponse" +
                        " [%s]", response.statusCode,
                response.xmlResponse)
        );

        // Update each checkin to Pending if we receive an exception
        this.updateRecords("Pending", null);

        // Store response code
        this.setResponseCode(response.statusCode);

        Logger2.i(TAG, "<-- onFailure()");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, String> getRequestParams() {
        Map<String, String> headers = super.getRequestParams();

        // Past checkin reasons (e.g. "#[reason codes]#")
        Set<Integer> checkinReasons = new TreeSet<Integer>();
        for (ReporterCheckIn cir : checkInRecords) {
            // The TreeSet sorts and removes duplicates: reason codes 3, 1, 3 give "#1#3#". No
            // records gives "#".
            checkinReasons.add(EventCodeLookup.getCodeForName(cir.reason));
        }

        StringBuilder checkins = new StringBuilder();
        checkins.append("#");
        for (Integer checkinReason : checkinReasons) {
            checkins.append(String.valueOf(checkinReason));
            checkins.append("#");
        }
        headers.put(ApiRequests.checkinsHeader, checkins.toString());
        return headers;
    }

    /**
     * Sets the given status on each checkin record, and the response time if one is given, then saves the record.
     *
     * @param status
     * @param responseTimestamp
     */
    private void updateRecords(String status, Date responseTimestamp) {

        // Each record is saved on its own. A null responseTimestamp leaves the record's existing
        // timestamp unchanged.
        for (ReporterCheckIn record : checkInRecords) {
            record.status = status;
            if (responseTimestamp != null) {
                record.responseTimestamp = responseTimestamp;
            }
            this.settings.updateReporterCheckIn(record);
        }
    }

    @Override
    public final int getReportType() {
        return ReportFactory.REPORT_CHECK_IN;
    }

    @Override
    public final String getTableName() {
        return "checkin";
    }

    @Override
    public final String getFileName() {
        return "last_checkin.zlib";
    }


}

package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.App;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Serializes the data usage of the report period, and the apps it belongs to, into a usage
 * report (the ping) for the MDM server.
 */
public final class UsageReportSerializer extends BaseReportSerializer {

    private static final String TAG = "UsageReportSerializer";

    private List<Usage> usages;

    UsageReportSerializer(UsageReporter engine) {
        super(engine);
    }

    @Override
    protected final boolean hasRecords() {
        try {
            usages = settings.fetchDataUsageForReporting(reportStartTime.getTime(), reportEndTime.getTime(), engine);
        } catch (EngineException e) {
            Logger2.w(TAG, "Usage not fetched: " + e.getMessage());
            return false;
        }
        return usages.size() > 0;
    }

    @Override
    protected final void generateXmlContent(XmlSerializer xmlSerializer) throws IOException, EngineException {
        startElement(xmlSerializer, "table", "app");
        for (App app : settings.fetchAllApps(engine)) {
            startElement(xmlSerializer, "a", null);
            writeIntAttribute(xmlSerializer, "id", app.id);
            writeAttribute(xmlSerializer, "package_name", app.packageName);
            writeIntAttribute(xmlSerializer, "uid", app.uid);
            endElement(xmlSerializer, "a");
        }
        endElement(xmlSerializer, "table");

        startElement(xmlSerializer, "table", "usage");
        for (Usage usage : usages) {
            startElement(xmlSerializer, "u", null);
            writeAttribute(xmlSerializer, "datetime_t", usage.formattedTimestamp);
            writeIntAttribute(xmlSerializer, "app_id", usage.appVersion == null ? -1 : usage.appVersion.app.id);
            writeAttribute(xmlSerializer, "plan", usage.planConfig == null ? null : usage.planConfig.planModeType);
            writeAttribute(xmlSerializer, "mcc", getRecordReason(usage.mobileNetwork));
            writeAttribute(xmlSerializer, "mnc", getRecordStatus(usage.mobileNetwork));
            writeIntAttribute(xmlSerializer, "public", usage.wifiNetwork != null && usage.wifiNetwork.isPublic ? 1 : 0);
            writeLongAttribute(xmlSerializer, "rx", usage.ingressUsage);
            writeLongAttribute(xmlSerializer, "tx", usage.egressUsage);
            writeLongAttribute(xmlSerializer, "flags", usage.flags);
            writeIntAttribute(xmlSerializer, "tz", usage.timeZoneOffset);
            endElement(xmlSerializer, "u");
        }
        endElement(xmlSerializer, "table");
    }

    @Override
    public final void onStart() {
        settings.updatePersistentContext("last_report_attempt_time", formatCurrentTime());
        incrementFailureCount();
    }

    /**
     * An accepted reply moves the reported period's end into last_usage_report_time, after which
     * the trimmer may delete the reported rows.
     */
    @Override
    public final boolean onSuccess(ServerResponse response) {
        boolean result = response.parseAndApply(settings);
        if (result) {
            settings.updatePersistentContext("last_usage_report_time", DateUtil.formatUtcDate(reportEndTime));
            settings.updatePersistentContext("last_report_success_time", formatCurrentTime());
            resetFailureCount();
            settings.updatePersistentContext("engine_start_since_last_report_count", "0");
        }
        setResponseCode(response.statusCode);
        return result;
    }

    @Override
    public final void onFailure(ServerResponse response) {
        setResponseCode(response.statusCode);
    }

    @Override
    public final int getReportType() {
        return ReportFactory.REPORT_PING;
    }

    @Override
    public final String getTableName() {
        return "usage";
    }

    @Override
    public final String getFileName() {
        return "last_usage.zlib";
    }
}

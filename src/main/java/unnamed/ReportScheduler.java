package unnamed;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;

import com.lorsatia.tbird.core.EngineConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * The engine's UsageReporter: once a minute after start and then hourly it sends the pending
 * check-ins and the usage of the completed hours since the last accepted usage report to the
 * report server that EngineConfig names, applies the reply and trims the store. Nothing is sent
 * while reporter_enabled is "0".
 */
public final class ReportScheduler extends ThreadedEngineComponent implements UsageReporter {
    private static final String TAG = "ReportScheduler";
    private static final int MSG_SEND_REPORTS = 1;

    private Schedule schedule;

    @Override
    public synchronized void startWithParent(ServiceHost host) throws EngineException {
        super.startWithParent(host);
        schedule = TimerManager.register(new HandlerTask(getHandler(), MSG_SEND_REPORTS), 60000L, 3600000L);
        TimerManager.startWithJitter(schedule, true);
    }

    @Override
    public void shutdown() {
        if (schedule != null) {
            TimerManager.unregister(schedule);
        }
        super.shutdown();
    }

    @Override
    protected boolean onMessage(Message message) {
        if (message.what == MSG_SEND_REPORTS) {
            sendReports();
        }
        return true;
    }

    final void sendReports() {
        UsageStore store = getUsageStore();
        if ("0".equals(store.getStringValue("reporter_enabled", "1"))) {
            return;
        }
        Date end = DateUtil.getCurrentHour();
        send(ReportFactory.REPORT_CHECK_IN, store, new Date(0), end);
        Date lastReport = DateUtil.parseUtcDate(store.getStringValue("last_usage_report_time", ""));
        send(ReportFactory.REPORT_PING, store, lastReport == null ? new Date(0) : lastReport, end);
        store.flush();
    }

    private void send(int type, UsageStore store, Date start, Date end) {
        final ReportSerializer report = ReportFactory.buildReport(type, this, store, start, end);
        if (report == null) {
            return;
        }
        report.onStart();
        EngineConfig config = getParent().getEngine();
        String url = "https://" + config.reportingServer + ":" + config.reportingPort + "/";
        DataInputStream in = report.openReportStream();
        ApiRequests.post(url, report.getRequestParams(), in, report.getReportSize(), new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                report.onSuccess(response(statusCode, responseBody));
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                report.onFailure(response(statusCode, responseBody));
            }
        });
        try {
            in.close();
        } catch (IOException e) {
            Logger2.w(TAG, "Failed to close the report: " + e.getMessage());
        }
    }

    private static ServerResponse response(int statusCode, byte[] body) {
        try {
            return new ServerResponse(statusCode, body);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device values a report carries; the ones the engine does not collect are null.
     */
    @Override
    public String getParam(String key) {
        switch (key) {
            case "guid":
                return getParent().getDeviceToken();
            case "osversion":
                return AppInfoUtil.getOsVersion();
            case "mdmversion":
                return getParent().getEngine().sdkVersion;
            case "brandedversion":
                try {
                    return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            case "hardwareid":
                return Build.HARDWARE;
            case "manufacturer":
                return Build.MANUFACTURER;
            case "model":
                return Build.MODEL;
            case "screen_size":
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                return metrics.widthPixels + "x" + metrics.heightPixels;
            default:
                return null;
        }
    }
}

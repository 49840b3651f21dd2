package com.lorsatia.appsupport.versionCheck;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.ResourceUtils;
import unnamed.TextHelper;

public class ClientVersionCheckService extends IntentService {
    private static final String VERSION_CHECK_SERVICE = "VersionCheckService";
    private static SharedPreferences preferences;
    private static final long[] notificationVibratePattern = {100, 80, 120, 50, 150, 50, 350,
            300};
    private String guid;
    private NotificationDescriptor notificationDescriptor;
    private String angelfishServer;
    private String angelfishServerProtocol;
    private int angelfishServerPort;
    private long versionCheckInterval;
    private NotificationManagerCompat notificationManager;
    private VersionCheckApi apiService;

    public ClientVersionCheckService() {
        super("VersionCheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        preferences = getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);
        if (intent != null) {
            guid = intent.getStringExtra("guid");
            notificationDescriptor = (NotificationDescriptor) intent.getSerializableExtra("notification_descriptor");
            angelfishServer = intent.getStringExtra("angelfish_server");
            angelfishServerProtocol = intent.getStringExtra("angelfish_server_protocol");
            angelfishServerPort = intent.getIntExtra("angelfish_server_port", 443);
            versionCheckInterval = intent.getLongExtra("version_check_interval", 300000L);

            if (isConfigured()) {
                apiService = new VersionCheckApiFactory(angelfishServer, angelfishServerProtocol, angelfishServerPort).createApiService();
                checkForUpdate();
            }
        }
    }

    public static boolean isNotScheduled(Context context) {
        return (PendingIntent.getService(context, 12345,
                new Intent(context, ClientVersionCheckService.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null);
    }

    private void checkForUpdate() {
        UpdateRequest updateRequest = buildCheckForUpdateRequest(guid);
        final Call<UpdateResponse> updateCall = apiService.checkForUpdate(
                updateRequest.getDefaultInstallerPackage(),
                updateRequest.getMdmVersion(),
                updateRequest.getOsVersion(),
                updateRequest.getMdmPackage(),
                updateRequest.getInstallerPackage(),
                updateRequest.getSimMcc(),
                updateRequest.getSimMnc(),
                updateRequest.getOperatorMcc(),
                updateRequest.getOperatorMnc(),
                updateRequest.getGuid(),
                updateRequest.isInstallerPackagePresent()
        );
        Callback<UpdateResponse> callback = new Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                try
                {
                    ResponseCode responseCode = ResponseCode.fromHttpStatus(response.code());
                    Log.i(VERSION_CHECK_SERVICE, String.format(Locale.CANADA, "<--> onResponse(%s)", responseCode.name()));
                    // The answer is stored first, so the decision to notify reads this poll's version.
                    if (response.body() != null) {
                        handleUpdateResponse(response.body());
                    }
                    if (responseCode == ResponseCode.Ok) {
                        markUpdateAvailable();
                    }
                }
                catch (IllegalArgumentException e)
                {
                    Log.e(VERSION_CHECK_SERVICE, "Parser error. " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {}
        };
        try {
            callback.onResponse(updateCall, updateCall.execute());
        } catch (IOException | RuntimeException e) {
            callback.onFailure(updateCall, e);
        }

        scheduleNextVersionCheck(this, versionCheckInterval);
    }

    private void scheduleNextVersionCheck(Context context, long interval) {
        if (context != null && isConfigured()) {
            Log.i(VERSION_CHECK_SERVICE, "<--> setNextVersionCheck: setting next version check");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent checkVersionIntent = new Intent(context, ClientVersionCheckService.class);
            checkVersionIntent.putExtra("guid", guid);
            checkVersionIntent.putExtra("notification_descriptor", notificationDescriptor);
            checkVersionIntent.putExtra("angelfish_server", angelfishServer);
            checkVersionIntent.putExtra("angelfish_server_protocol", angelfishServerProtocol);
            checkVersionIntent.putExtra("angelfish_server_port", angelfishServerPort);
            checkVersionIntent.putExtra("version_check_interval", versionCheckInterval);

            PendingIntent serviceIntent = PendingIntent.getService(context, 12345, checkVersionIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            long currentTime = SystemClock.elapsedRealtime();
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (currentTime + interval), serviceIntent);
            }
        }
    }

    private UpdateRequest buildCheckForUpdateRequest(String guid) {
        Log.d(VERSION_CHECK_SERVICE, String.format(Locale.CANADA, "--> buildCheckForUpdateRequest(GUID: %s)", guid));
        UpdateRequest updateRequest = new UpdateRequest();

        updateRequest.setOsVersion("Android OS " + Build.VERSION.RELEASE);

        String mdmVersion = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mdmVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(VERSION_CHECK_SERVICE, e.getMessage(), e);
        }
        updateRequest.setMdmVersion(mdmVersion);
        updateRequest.setMdmPackage(getPackageName());

        String installerPackage = AppUtils.getInstallerPackage(this, getPackageName());
        updateRequest.setInstallerPackage(installerPackage);

        if (!TextHelper.isEmpty(installerPackage)) {
            updateRequest.setInstallerPackagePresent(AppUtils.isPackageInstalled(this, installerPackage));
        }

        updateRequest.setDefaultInstallerPackage(AppUtils.getMarketPackage(this));
        updateRequest.setGuid(guid);
        return updateRequest;
    }

    private void markUpdateAvailable() {
        // Note that the update could be available and "ignored"
        if (!preferences.getBoolean("ignore_version_update", false)) {
            String currentAppVersion = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentAppVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(VERSION_CHECK_SERVICE, e.getMessage(), e);
            }
            String latestMdmVersion = preferences.getString("latest_mdm_version_display_name", "");
            String lastPromotedApp = preferences.getString("last_promoted_version", "");
            long lastNotificationTime = preferences.getLong("last_app_update_system_notification_time", 0);
            long currentTime = System.currentTimeMillis();
            long delta = currentTime - lastNotificationTime;
            final long ONE_WEEK =  7 * 24 * 60 * 60 * 1000;
            boolean isOverOneWeek = delta >= ONE_WEEK || delta < 0;
            if ((!lastPromotedApp.equalsIgnoreCase(latestMdmVersion) || isOverOneWeek)
                    && AppUtils.isVersion1Newer(latestMdmVersion, currentAppVersion)) {
                preferences.edit().putString("last_promoted_version", latestMdmVersion).apply();
                preferences.edit().putBoolean("app_update_available", true).apply();
                preferences.edit().putLong("last_app_update_system_notification_time", currentTime).apply();
                showUpdateNotification();
            }
        }
    }

    protected void handleUpdateResponse(UpdateResponse updateResponse) {
        String latestAppVersion = updateResponse.getLatestVersionDisplayString();
        String installUri = updateResponse.getInstallUri();
        if (TextHelper.isEmpty(latestAppVersion) || TextHelper.isEmpty(installUri)) {
            String message = "Ignore this update response due to missing fields. response: " + updateResponse;
            Log.w(VERSION_CHECK_SERVICE, message);
        } else {
            preferences.edit().putString("latest_mdm_version_display_name", latestAppVersion).apply();
            String lastPromotedVersion = preferences.getString("last_promoted_version", "");
            if (!lastPromotedVersion.equals(latestAppVersion)) {
                preferences.edit().putLong("last_app_update_app_notification_time", 0).apply();
                preferences.edit().putBoolean("ignore_version_update", false).apply();
            }
            preferences.edit().putString("latest_mdm_install_uri", installUri).apply();
        }
    }

    protected void showUpdateNotification() {
        String title = ResourceUtils.getStringResource(this, notificationDescriptor.getTitle());
        int iconId = ResourceUtils.getResourceId(this, notificationDescriptor.getIcon(), "drawable");
        int color = ResourceUtils.getColorResource(this, notificationDescriptor.getColor());
        String text = ResourceUtils.getStringResource(this, notificationDescriptor.getText());
        NotificationCompat.Builder builder = createNotificationBuilder(this);
        builder.setTicker(title);
        builder.setSmallIcon(iconId);
        builder.setColor(color);
        builder.setStyle((new NotificationCompat.BigTextStyle()).bigText(text));
        PendingIntent installPendingIntent = createInstallPendingIntent(this);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(installPendingIntent);
        builder.setVibrate((long[]) null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(VERSION_CHECK_SERVICE, title, NotificationManager.IMPORTANCE_HIGH));
        }
        getNotificationManager().notify(13376, builder.build());
    }

    protected NotificationCompat.Builder createNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, VERSION_CHECK_SERVICE);
        builder.setSmallIcon(ResourceUtils.getResourceId(context, notificationDescriptor.getIcon(), "mipmap"));
        builder.setWhen(System.currentTimeMillis());
        builder.setVibrate(notificationVibratePattern);
        builder.setAutoCancel(true);
        builder.setDefaults(5);
        builder.setVisibility(1);
        builder.setPriority(2);
        return builder;
    }

    private PendingIntent createInstallPendingIntent(Context context) {
        String latestMdmInstallUri = preferences.getString("latest_mdm_install_uri", "");
        Uri uri = Uri.parse(latestMdmInstallUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PendingIntent pendingIntent;

        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } catch (ActivityNotFoundException e) {
            // If no activity can be found to open the intent,
            // create a PendingIntent to open the play store page instead.
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())), PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    private NotificationManagerCompat getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(this);
        }
        return notificationManager;
    }

    private boolean isConfigured()
    {
        return (guid != null && notificationDescriptor != null && angelfishServer != null && angelfishServerProtocol != null);
    }
}

package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Tracks the mobile, Wi-Fi, SIM and tethering state of the device and notifies listeners of changes.
 */
public final class NetworkContextMonitor extends BaseMonitor implements AppStateView {

    private static final String TAG = "NetworkContextMonitor";

    private static NetworkContextMonitor instance = null;

    private static final int MSG_CONNECTIVITY_CHANGED = 1;
    private static final int MSG_RESET_WIFI_TEST = 1001;

    public AppRecord state;

    static final Object lock = new Object();
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;

    private DataStateReceiver receiver;

    private WifiNetwork wifiNetwork;
    private String[] usbTetherableInterfaces;
    private String[] wifiTetherableInterfaces;
    WifiNetwork pendingWifiNetwork;
    public MobileNetwork lastNetworkOperator;
    public MobileNetwork mobileOperator;

    public MobileSubscriber subscriber;

    private NetworkContextMonitor() {
        super();
    }

    /**
     * The monitor is created lazily. It is created again after shutdown clears the instance.
     */
    public synchronized static NetworkContextMonitor getInstance() {
        if (instance == null) {
            Logger2.i(TAG, "<--> getInstance(++ CREATED ++)");
            instance = new NetworkContextMonitor();
        }
        return instance;
    }

    /**
     * Starts monitoring the network context.
     *
     * @param host The host
     * @throws EngineException
     */
    @Override
    public synchronized void startWithParent(ServiceHost host) throws EngineException {
        Logger2.i(TAG, "--> start()");
        super.startWithParent(host);

        telephonyManager = (TelephonyManager) host.getServiceContext().getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) host.getServiceContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) host.getServiceContext().getSystemService(Context.WIFI_SERVICE);
        state = new AppRecord();

        lastNetworkOperator = null;
        mobileOperator = null;
        subscriber = null;
        wifiNetwork = null;
        // connectivityManager must be assigned before this point, because the regexes are read by
        // reflection on it.
        usbTetherableInterfaces = getTetherInterfaces("getTetherableUsbRegexs");
        wifiTetherableInterfaces = getTetherInterfaces("getTetherableWifiRegexs");
        if (usbTetherableInterfaces != null) {
            for (String str : usbTetherableInterfaces) {
                Logger2.i(TAG, "mUsbTetherableInterfaces: " + str);
            }
        }
        if (wifiTetherableInterfaces != null) {
            for (String str : wifiTetherableInterfaces) {
                Logger2.i(TAG, "mWifiTetherableInterfaces: " + str);
            }
        }
        // This needs state and wifiTetherableInterfaces, which are set just above.
        initTetherState();
        // The SIM state is read first because updateMobileState uses the subscriber id, SIM MCC
        // and SIM country ISO it sets.
        updateSimState();
        updateMobileState();
        updateWifiState();
        boolean receiversDisabled = host.getEngine().disabled;
        // The receiver is registered last, so no intent arrives before the state is initialised.
        // It is not registered at all when the engine has receivers disabled.
        registerReceiver(!receiversDisabled);

        Logger2.i(TAG, "<-- start()");
    }

    /**
     * Stops monitoring the network context.
     */
    @Override
    public void shutdown() {

        Logger2.i(TAG, "--> stop()");

        super.shutdown();

        synchronized (this) {
            // The fields are cleared only once (the base shutdown above has already dropped the
            // handler, so state, set at start, tells), and a second shutdown does not unregister
            // twice.
            if (state != null) {
                wifiNetwork = null;
                subscriber = null;
                lastNetworkOperator = null;
                mobileOperator = null;
                state = null;
                wifiManager = null;
                connectivityManager = null;
                telephonyManager = null;
                registerReceiver(false);
            }
        }

        // getInstance locks on the class, so clearing the instance under the same lock lets the
        // next getInstance call create a fresh monitor.
        synchronized (NetworkContextMonitor.class) {
            instance = null;
        }

        Logger2.i(TAG, "<-- stop()");
    }

    private void registerReceiver(boolean register) {
        if (receiver != null) {
            // Any existing receiver is dropped first, so at most one receiver exists at a time.
            DataStateReceiver receiver = this.receiver;
            Logger2.i("NetworkContextReceiver", "--> unregister()");
            // Unregistering is skipped when there is no host or the engine has receivers disabled.
            if (receiver.host != null && !receiver.host.getEngine().disabled) {
                receiver.host.getAppContext().unregisterReceiver(receiver);
            }
            Logger2.i("NetworkContextReceiver", "<-- unregister()");
            this.receiver = null;
        }
        if (register) {
            receiver = new DataStateReceiver(getParent());
        }
    }

    @Override
    protected boolean onMessage(Message msg) {
        // The base class handles a message first; only messages it does not handle reach the cases
        // below.
        if (super.onMessage(msg)) {
            return true;
        }

        switch (msg.what) {
            case MSG_RESET_WIFI_TEST:
                processReceiverIntent(takePendingIntent());
                break;
            case MSG_CONNECTIVITY_CHANGED:
                updateAllNetworkStates(true);
                break;
        }

        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void processReceiverIntent(Intent intent) {
        Logger2.i(TAG, "processReceiverIntent. intent: " + intent);
        // The action is passed through the whitelist. Anything it does not return as a known
        // action ends in the default case.
        String action = IntentActionWhitelist.filterAction(intent.getAction());
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // The result is discarded, and this case falls through to the full update.
                connectivityManager.getActiveNetworkInfo();
                // falls through
            case "android.intent.action.ANY_DATA_STATE":
                updateAllNetworkStates(false);
                break;
            case "android.intent.action.SIM_STATE_CHANGED":
                updateSimState();
                Logger2.i(TAG, "Current ActiveNetworkContextState - " + state);
                break;
            case "android.net.conn.TETHER_STATE_CHANGED":
                handleTetherState(intent);
                break;
            default:
                Logger2.e(TAG, Logger2.format("Unexpected intent type: %s", action));
                break;
        }
    }

    @Override
    public void refresh() {
        sendEmptyMessage(MSG_CONNECTIVITY_CHANGED);
    }

    /**
     * This procedure handles all data which we could potentially get with NetworkInfo class
     * for example subscriber information and network operator information too.
     */
    private void updateAllNetworkStates(boolean onlyNotifyListenersWhenStateChanged) {
        Logger2.i(TAG, "updateAllNetworkStates. onlyNotifyListenersWhenStateChanged: " + onlyNotifyListenersWhenStateChanged);
        boolean sthHasBeenUpdated = false;
        // The |= operator does not short-circuit, so all three updates always run even after an
        // earlier one reports a change.
        sthHasBeenUpdated |= updateSimState();
        Logger2.i(TAG, "After updateSimState, sthHasBeenUpdated is now: " + sthHasBeenUpdated);
        sthHasBeenUpdated |= updateMobileState();
        Logger2.i(TAG, "After updateMobileState, sthHasBeenUpdated is now: " + sthHasBeenUpdated);
        sthHasBeenUpdated |= updateWifiState();
        Logger2.i(TAG, "After updateWifiState, sthHasBeenUpdated is now: " + sthHasBeenUpdated);
        // Intents from the receiver always notify listeners. MSG_CONNECTIVITY_CHANGED notifies
        // only when something changed.
        if (sthHasBeenUpdated || !onlyNotifyListenersWhenStateChanged) {
            notifyConnectivityChanged();
        }
        Logger2.i(TAG, "Current ActiveNetworkContextState - " + state);
    }

    /*-------------------------------------
               Tether States
    -------------------------------------*/
    private void handleTetherState(Intent intent) {
        // A missing "activeArray" extra is treated as no active interfaces, which clears both
        // tethering flags.
        ArrayList<String> active = intent.getStringArrayListExtra("activeArray");
        if (active == null) {
            active = new ArrayList<>();
        }
        Logger2.i(TAG, "activeArray: " + active);
        String usbIfaceName = null;
        String wifiIfaceName = null;
        boolean usbTethering = false;
        // Only the first active interface that matches a USB regex is recorded. The Wi-Fi loop
        // below does the same for Wi-Fi regexes.
        for (String ifaceName : active) {
            for (String regex : usbTetherableInterfaces) {
                if (ifaceName.matches(regex)) {
                    usbIfaceName = ifaceName;
                    usbTethering = true;
                    break;
                }
            }
            if (usbTethering) {
                break;
            }
        }
        boolean wifiTethering = false;
        for (String ifaceName : active) {
            for (String regex : wifiTetherableInterfaces) {
                if (ifaceName.matches(regex)) {
                    wifiIfaceName = ifaceName;
                    wifiTethering = true;
                    break;
                }
            }
            if (wifiTethering) {
                break;
            }
        }
        state.hasUpdate = usbTethering;
        state.versionName = usbIfaceName;
        state.updatable = wifiTethering;
        state.packageName = wifiIfaceName;
        notifyTetherStateChanged();
    }

    private void initTetherState() {
        Logger2.i(TAG, "initTetherState");
        // Without ACCESS_WIFI_STATE (status 1) the tethering state is left as created.
        int status = PermissionUtils.getPermissionStatus(getContext(), Manifest.permission.ACCESS_WIFI_STATE);
        if (status != 1) {
            return;
        }
        Method method;
        try {
            method = wifiManager.getClass().getMethod("isWifiApEnabled");
        } catch (NoSuchMethodException ex) {
            Logger2.w(TAG, "isWifiApEnabled NoSuchMethodException: " + ex.getMessage());
            return;
        }
        Boolean isWifiApEnabled = null;
        try {
            isWifiApEnabled = (Boolean) method.invoke(wifiManager);
        } catch (IllegalArgumentException ex) {
            Logger2.w(TAG, "isWifiApEnabled IllegalArgumentException: " + ex.getMessage());
            return;
        } catch (IllegalAccessException ex) {
            Logger2.w(TAG, "isWifiApEnabled IllegalAccessException: " + ex.getMessage());
            return;
        } catch (InvocationTargetException ex) {
            Logger2.w(TAG, "isWifiApEnabled InvocationTargetException: " + ex.getMessage());
            return;
        }
        // Only an explicit false stops here; a null result is treated as access point enabled.
        if (isWifiApEnabled != null && !isWifiApEnabled) {
            return;
        }
        String wifiIfaceName = null;
        // Only the Wi-Fi tethering fields are set here; the USB tethering fields are left
        // unchanged.
        for (String ifaceName : DataUsageCollector.listInterfaceNames(getParent())) {
            for (String regex : wifiTetherableInterfaces) {
                if (ifaceName.matches(regex)) {
                    wifiIfaceName = ifaceName;
                    break;
                }
            }
            if (wifiIfaceName != null) {
                Logger2.i(TAG, "Found wifiTetheringInterface: " + wifiIfaceName);
                state.updatable = true;
                state.packageName = wifiIfaceName;
                break;
            }
        }
    }

    /**
     * This returns an empty array when the method is missing or the call fails, so callers get no
     * regexes instead of an exception.
     */
    private String[] getTetherInterfaces(String methodName) {
        Method method = null;
        String[] tetherInterfaces = new String[0];
        try {
            method = connectivityManager.getClass().getMethod(methodName);
        } catch (NoSuchMethodException ex) {
            // no such method prevent crash.
            Logger2.w(TAG, methodName + " NoSuchMethodException: " + ex.getMessage());
            method = null;
        }
        if (method != null) {
            try {
                tetherInterfaces = (String[]) method.invoke(connectivityManager);
            } catch (IllegalArgumentException ex) {
                Logger2.w(TAG, methodName + " IllegalArgumentException: " + ex.getMessage());
            } catch (IllegalAccessException ex) {
                Logger2.w(TAG, methodName + " IllegalAccessException: " + ex.getMessage());
            } catch (InvocationTargetException ex) {
                Logger2.w(TAG, methodName + " InvocationTargetException: " + ex.getMessage());
            } catch (Exception ex) {
                Logger2.w(TAG, methodName + " Exception: " + ex.getMessage());
            }
        }
        return tetherInterfaces;
    }

    /*-------------------------------------
       NetworkOperator update and handling
    -------------------------------------*/
    @SuppressLint("MissingPermission")
    /**
     * Reads new network information: RAT and network operator information
     *
     * @return true if state has been updated & false if not
     */
    private boolean updateMobileState() {
        synchronized (state) {
            NetworkType networkType = NetworkType.fromCode(telephonyManager.getNetworkType());
            String networkOperator = telephonyManager.getNetworkOperatorName();
            String networkCountryIso = telephonyManager.getNetworkCountryIso();
            // mcc + mnc one single string
            String mcc_mnc_value = telephonyManager.getNetworkOperator();
            mcc_mnc_value = mcc_mnc_value.trim();
            String mcc = getNetworkMcc();
            String mnc = getNetworkMnc();
            boolean isMobileRoaming = isHidden();// installed == roaming
            NetworkType lastKnownType = state.state;
            boolean ratChanged = networkType != lastKnownType;
            // The operator string is MCC followed by MNC, for example "310260" splits into "310"
            // and "260", and "26201" into "262" and "01". Only all-digit strings of 4 to 6
            // characters are split. Anything else keeps the last known MCC and MNC.
            if (!TextUtils.isEmpty(mcc_mnc_value) && TextUtils.isDigitsOnly(mcc_mnc_value)) {
                int len = mcc_mnc_value.length();
                if (len > 3 && len < 7) {
                    mcc = mcc_mnc_value.substring(0, 3);
                    mnc = mcc_mnc_value.substring(3, len);
                }
            }
            boolean isMobileConnected = false;
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // mcc defaults to "-1" when nothing is known, which makes mccInt negative and skips
            // the MCC fallback below.
            int mccInt = Integer.parseInt(mcc);
            if (activeNetworkInfo == null) {
                Logger2.i(TAG, "activeNetworkInfo was null");
            } else {
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_WIMAX:
                        isMobileConnected = true;
                        break;
                    default:
                        break;
                }
                Logger2.i(TAG, Logger2.format("isMobileRoaming = %s, isMobileConnected = %s", String.valueOf(isMobileRoaming), String.valueOf(isMobileConnected)));
                Logger2.i(TAG, Logger2.format("activeNetworkInfo.getType() = %s, activeNetworkInfo = %s", activeNetworkInfo.getTypeName(), activeNetworkInfo.toString()));
            }
            // Roaming is decided in this order. If the active network reports roaming, that wins.
            // Otherwise the network country ISO is compared with the SIM country ISO, then the
            // network MCC with the SIM MCC. If none of these is available, the last known roaming
            // value is kept.
            if (activeNetworkInfo != null && activeNetworkInfo.isRoaming()) {
                isMobileRoaming = true;
            } else {
                if (TextUtils.isEmpty(networkCountryIso)) {
                    // use the last known (if any)
                    networkCountryIso = getIdentifier();
                }
                if (!TextUtils.isEmpty(networkCountryIso)) {
                    if (state.bundleName != null) {
                        isMobileRoaming = !networkCountryIso.equalsIgnoreCase(state.bundleName);
                    }
                } else if (mccInt > 0 && state.category != null) {
                    // fall back in case we don't have ISO info
                    if (Integer.parseInt(mcc) == Integer.parseInt(state.category)) {
                        isMobileRoaming = false;
                    } else {
                        isMobileRoaming = true;
                    }
                }
            }
            boolean connectionStateChanged = state.favorite != isMobileConnected;
            // This is computed before state.installed is written, so it compares against the
            // stored roaming value.
            boolean roamingStateChanged = isHidden() != isMobileRoaming;
            // update the state
            state.state = networkType;
            state.appId = networkOperator;
            state.favorite = isMobileConnected;
            // The roaming value is persisted only when it differs, so it survives a restart
            // without a write on every update.
            if (isHidden() != isMobileRoaming) {
                state.installed = isMobileRoaming;
                getParent().getUsageStore().updatePersistentContext(
                        "last_known_roaming_state", String.valueOf(state.installed)
                );
            }
            // Each value is written to the state and persisted only when it differs from the
            // current or last known value.
            if (!TextUtils.equals(mcc, getNetworkMcc())) {
                state.locale = mcc;
                getParent().getUsageStore().updatePersistentContext(
                        "last_known_network_mcc", mcc
                );
            }
            if (!TextUtils.equals(mnc, getNetworkMnc())) {
                state.iconUrl = mnc;
                getParent().getUsageStore().updatePersistentContext(
                        "last_known_network_mnc", mnc
                );
            }
            if (!TextUtils.equals(networkCountryIso, getIdentifier())) {
                state.title = networkCountryIso;
                getParent().getUsageStore().updatePersistentContext(
                        "last_known_network_country_iso", networkCountryIso
                );
            }

            Logger2.i(TAG, Logger2.format("ratChanged: %s, connectionStateChanged: %s, roamingStateChanged: %s",
                    String.valueOf(ratChanged), String.valueOf(connectionStateChanged), String.valueOf(roamingStateChanged)));
            MobileNetwork mobileNetworkOperator = null;

            String mcc0 = getNetworkMcc();
            String mnc0 = getNetworkMnc();
            String isoCountryCode = getIdentifier();
            // The network operator is looked up only while a subscriber id is known. It also needs
            // a numeric MCC above 0; a non-numeric MNC is stored as "-1".
            if (state.sourceUrl != null) {
                if (TextHelper.isNumeric(mcc0)) {
                    if (Integer.valueOf(mcc0) > 0) {
                        mnc0 = TextHelper.isNumeric(mnc0) ? mnc0 : "-1";
                        mobileNetworkOperator = getOrCreateNetworkOperator(mcc0, mnc0, isoCountryCode);
                    }
                }
            }
            boolean networkOperatorChanged = false;
            if (mobileNetworkOperator != null) {
                // A null operator leaves lastNetworkOperator unchanged and does not count as a
                // change.
                if (!mobileNetworkOperator.equals(lastNetworkOperator)) {
                    lastNetworkOperator = mobileNetworkOperator;
                    networkOperatorChanged = true;
                }
            }
            return (networkOperatorChanged || ratChanged || connectionStateChanged || roamingStateChanged);
        }
    }

    /*-------------------------------------
           Wifi connection state update
    -------------------------------------*/
    @SuppressLint("MissingPermission")
    private boolean updateWifiState() {
        synchronized (state) {
            String bssid = null;
            String ssid = null;
            // Without ACCESS_WIFI_STATE the BSSID and SSID stay null, so no Wi-Fi network is
            // stored.
            int status = PermissionUtils.getPermissionStatus(getContext(), Manifest.permission.ACCESS_WIFI_STATE);
            if (status == 1) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                    ssid = wifiInfo.getSSID();
                }
            }
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifiConnected = false;
            if (wifi != null) {
                isWifiConnected = wifi.isConnected();
            } else {
                Logger2.i(TAG, "Wifi connection is not active.");
            }
            state.checksum = bssid;
            state.releaseNotes = ssid;
            state.deleted = false;
            state.visible = isWifiConnected;
            WifiNetwork wifiNetwork = storeWifiNetwork();
            // Without a BSSID the state changed only if a network was known before
            boolean changed = wifiNetwork != null ? !wifiNetwork.equals(this.wifiNetwork) : this.wifiNetwork != null;
            this.wifiNetwork = wifiNetwork;
            return changed;
        }
    }

    /*-------------------------------------
              Mobile Subscriber (SIM info)
    -------------------------------------*/
    @SuppressLint("MissingPermission")
    private boolean updateSimState() {
        synchronized (state) {
            boolean networkOperatorChanged = false;
            String mcc = null;
            String mnc = null;
            String subscriberId = null;
            String subscriberPhoneNumber = null;
            String simOperatorName = null;
            String simCountryIso = null;
            boolean isSimReady = false;
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String simOperator = telephonyManager.getSimOperator();
                // The SIM operator must have at least 5 characters. The first 3 are the MCC and
                // the rest are the MNC, for example "26201" gives "262" and "01".
                if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 5) {
                    mcc = simOperator.substring(0, 3);
                    mnc = simOperator.substring(3, simOperator.length());
                    simOperatorName = telephonyManager.getSimOperatorName();
                    simCountryIso = telephonyManager.getSimCountryIso();
                    try {
                        int status = PermissionUtils.getPermissionStatus(getContext(), Manifest.permission.READ_PHONE_STATE);
                        if (status == 1) {
                            subscriberId = telephonyManager.getSubscriberId();
                        }
                    } catch (SecurityException ex) {
                        Logger2.e(TAG, "No permission. ex: " + ex.getMessage());
                    }
                    if (subscriberId == null || subscriberId.isEmpty()) {
                        subscriberId = Strings2.format("%s%s%s",
                                AppInfoUtil.padTo3Digits(mcc),
                                AppInfoUtil.padTo3Digits(mnc),
                                "000000000"
                        );
                    }
                    try {
                        int status = PermissionUtils.getPermissionStatus(getContext(), Manifest.permission.READ_PHONE_STATE);
                        if (status == 1) {
                            subscriberPhoneNumber = telephonyManager.getLine1Number();
                        }
                    } catch (SecurityException ex) {
                        Logger2.e(TAG, "No permission. ex: " + ex.getMessage());
                        subscriberPhoneNumber = "";
                    }
                    isSimReady = true;
                }
            }
            // When the SIM is not ready only this flag changes. The other SIM fields keep their
            // previous values.
            state.pending = isSimReady;
            if (isSimReady) {
                state.sourceUrl = subscriberId;
                state.publisher = subscriberPhoneNumber;
                state.category = mcc;
                state.summary = mnc;
                state.bundleId = simOperatorName;
                state.bundleName = simCountryIso;
                state.pending = isSimReady;
                MobileNetwork mobileNetworkOperator = getOrCreateNetworkOperator(
                        state.category,
                        state.summary,
                        state.bundleName
                );
                if (!mobileNetworkOperator.equals(mobileOperator)) {
                    mobileOperator = mobileNetworkOperator;
                    networkOperatorChanged = true;
                }
            }
            // The subscriber is stored even when the SIM is not ready. In that case the last known
            // hashed id is used.
            boolean changeSubscriber = storeMobileSubscriber();
            return (networkOperatorChanged || changeSubscriber);
        }
    }

    private MobileNetwork getOrCreateNetworkOperator(String mcc, String mnc, String simCountryIso) {
        UsageStore usageStore = getParent().getUsageStore();
        MobileNetwork mobileNetworkOperator = usageStore.fetchMobileNetworkByMccMnc(mcc, mnc);
        if (mobileNetworkOperator == null) {
            mobileNetworkOperator = new MobileNetwork();
            mobileNetworkOperator.mcc = mcc;
            mobileNetworkOperator.mnc = mnc;
            mobileNetworkOperator.isoCountryCode = simCountryIso;
            usageStore.createMobileNetwork(mobileNetworkOperator);
        } else if (simCountryIso != null && !simCountryIso.equals(mobileNetworkOperator.isoCountryCode)) {
            mobileNetworkOperator.isoCountryCode = simCountryIso;
            usageStore.updateMobileNetwork(mobileNetworkOperator);
        }
        return mobileNetworkOperator;
    }

    private WifiNetwork storeWifiNetwork() {
        Logger2.i(TAG, "storeWifiNetwork");
        final UsageStore usageStore = getParent().getUsageStore();
        final String bssid = state.checksum;
        final String ssid = state.releaseNotes;
        final boolean interfaceConfigured = state.visible;
        WifiNetwork wifiNetwork = null;
        // An empty BSSID always leads to a null result, whether or not a network was known. The
        // caller reports a change only when one was known before.
        if (TextHelper.isEmpty(bssid)) {
            if (this.wifiNetwork == null) {
                return null;
            }
        } else {
            // A null SSID is both looked up and stored as an empty string, so later lookups match
            // the saved row.
            final String ssid_final = ssid == null ? "" : ssid;
            wifiNetwork = usageStore.fetchWifiNetworkByBssidAndSsid(bssid, ssid_final);
            if (wifiNetwork == null) {
                wifiNetwork = new WifiNetwork();
                wifiNetwork.bssid = bssid;
                wifiNetwork.ssid = ssid_final;
            }

            // If it's marked as public, it's public. If not, we do more detection
            if (!wifiNetwork.isPublic) {

                if (interfaceConfigured) {
                    // If a stored network with the same SSID is already marked public, this BSSID
                    // inherits that flag and no probe is sent.
                    WifiNetwork previouslyStoredNetwork = usageStore.fetchWifiNetworkBySsid(wifiNetwork.ssid == null ? "" : wifiNetwork.ssid);
                    if (previouslyStoredNetwork != null && previouslyStoredNetwork.isPublic) {
                        wifiNetwork.isPublic = true;
                        saveWifiNetwork(usageStore, wifiNetwork);
                    } else {

                        // Only one public-access probe runs per BSSID at a time. While a probe for
                        // the same BSSID is pending, the network is returned as is, without being
                        // saved again or probed again. The probe callbacks clear
                        // pendingWifiNetwork when they finish.
                        synchronized (lock) {
                            if (pendingWifiNetwork != null && TextHelper.equals(pendingWifiNetwork.bssid, wifiNetwork.bssid)) {
                                return wifiNetwork;
                            }
                            pendingWifiNetwork = wifiNetwork;
                        }

                        // The network is saved as not public before the probe starts, so the row
                        // exists with an id. The callback can then update it in place instead of
                        // inserting a duplicate.
                        boolean isPublic = false;
                        wifiNetwork.isPublic = isPublic;
                        saveWifiNetwork(usageStore, wifiNetwork);

                        final WifiNetwork finalWifiNetwork = wifiNetwork;
                        String queryParams = ApiKeyUtil.getApiKey(getContext());
                        ApiRequests.sendGet(
                                ApiConstants.secondaryServerUrl,
                                "wifi-test.example",
                                "invalid_url_for_testing_public_wifi_access_points",
                                queryParams,
                                new ResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, byte[] responseBody) {
                                        finalWifiNetwork.isPublic = isPublicResponse(responseBody);
                                        saveWifiNetwork(usageStore, finalWifiNetwork);

                                        Logger2.i(TAG, "onSuccess. statusCode: " + statusCode);
                                        Logger2.i(TAG, "onSuccess. responseString: " + responseBody);

                                        synchronized (lock) {
                                            pendingWifiNetwork = null;
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, byte[] responseBody) {
                                        // A redirect is judged by its body; any other failure marks the network as not public.
                                        if (statusCode >= 300 && statusCode < 400) {
                                            finalWifiNetwork.isPublic = isPublicResponse(responseBody);
                                            saveWifiNetwork(usageStore, finalWifiNetwork);
                                        } else {
                                            finalWifiNetwork.isPublic = false;
                                            saveWifiNetwork(usageStore, finalWifiNetwork);
                                        }

                                        Logger2.i(TAG, "onFailure. statusCode: " + statusCode);
                                        Logger2.i(TAG, "onFailure. responseString: " + responseBody);
                                        synchronized (lock) {
                                            pendingWifiNetwork = null;
                                        }
                                    }

                                    // A null or empty body counts as public, and so does any body
                                    // that differs from ApiConstants.serverHost. Only a body equal
                                    // to the server host counts as private. If decoding fails, the
                                    // result is false.
                                    private boolean isPublicResponse(byte[] response) {
                                        boolean isPublic = false;
                                        try {
                                            String responseString = response != null ? new String(response, "UTF-8") : null;
                                            if (responseString != null && !responseString.isEmpty()) {
                                                if (responseString.equals(ApiConstants.serverHost)) {
                                                    Logger2.i(TAG, "Private wifi.");
                                                } else {
                                                    isPublic = true;
                                                    Logger2.i(TAG, "Public wifi.");
                                                }
                                            } else {
                                                isPublic = true;
                                                Logger2.i(TAG, "Public wifi.");
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            Logger2.w(TAG, "Caught an exception. ex: " + e.getMessage());
                                        }
                                        return isPublic;
                                    }
                                }
                        );
                    }

                } else {
                    // interfaceConfigured is always false in this branch, so the network is stored
                    // as not public.
                    wifiNetwork.isPublic = interfaceConfigured;
                    saveWifiNetwork(usageStore, wifiNetwork);
                }
            }
        }
        return wifiNetwork;
    }

    private static void saveWifiNetwork(UsageStore usageStore, WifiNetwork wifiNetwork) {
        // An id of 0 means the entity was never inserted, so it is inserted now; any other id is
        // updated.
        if (wifiNetwork.id == 0) {
            usageStore.createWifiNetwork(wifiNetwork);
        } else {
            usageStore.updateWifiNetwork(wifiNetwork);
        }
    }

    private boolean storeMobileSubscriber() {
        Logger2.i(TAG, "storeMobileSubscriber");
        UsageStore usageStore = getParent().getUsageStore();

        String subscriberId = state.sourceUrl;
        String subscriberPhoneNumber = state.sourceUrl != null ? state.publisher : null;

        // With no subscriber id, the last known hashed id is reused, or "-1" if none was ever
        // stored. "-1" marks an unknown value throughout.
        String hashedImsi = subscriberId == null ? usageStore.getStringValue(
                "last_known_subscriber_id", "-1"
        ) : RequestUtils.hashValue(subscriberId);

        String hashedPhoneNumber = subscriberPhoneNumber == null ? "-1" : RequestUtils.hashValue(subscriberPhoneNumber);
        String md5HashedImsi = subscriberId == null ? "-1" : RequestUtils.md5Hash(subscriberId);

        MobileSubscriber subscriber = usageStore.fetchMobileSubscriber(hashedImsi);
        boolean firstSub = false;
        boolean hasSubscriberChanged;
        if (subscriber == null) {
            subscriber = new MobileSubscriber();
            subscriber.setHashedImsi(hashedImsi);
            subscriber.setHashedPhoneNumber(hashedPhoneNumber);
            subscriber.mobileNetwork = mobileOperator;
            subscriber.md5HashedImsi = md5HashedImsi;
            usageStore.createMobileSubscriber(subscriber, true);
            // A first subscriber counts as new only if its id is known.
            firstSub = !hashedImsi.equals("-1");
            hasSubscriberChanged = false;
        } else {
            String lastKnownSubscriberId = usageStore.getStringValue(
                    "subscriber_id", null
            );
            // The subscriber counts as changed when a known id differs from the id stored under
            // "subscriber_id".
            hasSubscriberChanged = !hashedImsi.equals("-1")
                    &&
                    !hashedImsi.equals(lastKnownSubscriberId);

            // A new MD5 hash of a known id is saved to the existing subscriber and also counts as
            // a change.
            if (!md5HashedImsi.equals("-1") && !md5HashedImsi.equals(subscriber.md5HashedImsi)) {
                subscriber.md5HashedImsi = md5HashedImsi;
                usageStore.updateMobileSubscriber(subscriber);
                hasSubscriberChanged = true;
            }
        }

        // This return value reflects only whether the in-memory subscriber differs. Listener
        // notification happens separately below.
        boolean mobileSubscriberChanged = !subscriber.equals(this.subscriber);
        this.subscriber = subscriber;
        if (firstSub || hasSubscriberChanged) {
            // Store the current subscriber id for every time it changes
            usageStore.updatePersistentContext(
                    "subscriber_id", hashedImsi
            );
            // Store the last known (good) sub id and notify other parts of the engine if we have a valid sub id
            if (!hashedImsi.equals("-1")) {
                usageStore.updatePersistentContext(
                        "last_known_subscriber_id", hashedImsi
                );

                notifyMobileSubscriberChanged(firstSub);
            }
        }
        return mobileSubscriberChanged;
    }

    /*-------------------------------------
               Listener notifications
    -------------------------------------*/
    private void notifyConnectivityChanged() {
        Logger2.i(TAG, "notifyConnectivityChanged");
        synchronized (listeners) {
            if (listeners.size() > 0) {
                // Each listener is cast to AppListener, so a listener of another type causes a
                // ClassCastException.
                for (Listener2 listener : listeners) {
                    ((AppListener) listener).onAttach();
                }
            }
        }
    }

    private void notifyMobileSubscriberChanged(boolean newSubscriber) {
        // The origin is "NewSim" for a first subscriber and "SimChange" otherwise. It is used only
        // when the parent is not enabled.
        if (!getParent().isEnabled()) {
            String origin = newSubscriber ?
                    "NewSim" :
                    "SimChange";

            getParent().getUsageStore().createReporterCheckIn(origin);
        }
        Logger2.i(TAG, "notifyMobileSubscriberChanged");
        synchronized (listeners) {
            if (listeners.size() > 0) {
                for (Listener2 listener : listeners) {
                    ((AppListener) listener).setActive(newSubscriber);
                }
            }
        }
    }

    private void notifyTetherStateChanged() {
        Logger2.i(TAG, "notifyTetherStateChanged");
        synchronized (listeners) {
            if (listeners.size() > 0) {
                for (Listener2 listener : listeners) {
                    ((AppListener) listener).onDetach();
                }
            }
        }
    }

    /*-------------------------------------
               State info
    -------------------------------------*/
    @Override
    public MobileNetwork getPrimaryEntity() {
        return lastNetworkOperator;
    }

    @Override
    public MobileNetwork getSecondaryEntity() {
        return mobileOperator;
    }

    @Override
    public MobileSubscriber getStatus() {
        return subscriber;
    }

    @Override
    public WifiNetwork getDetails() {
        return wifiNetwork;
    }

    @Override
    public NetworkType getCategory() {
        return state.state;
    }

    @Override
    public boolean isEnabled() {
        return state.visible;
    }

    @Override
    public boolean isVisible() {
        return state.favorite;
    }

    @Override
    public boolean isInstalled() {
        return state.hasUpdate;
    }

    @Override
    public boolean isUpdating() {
        return state.updatable;
    }

    @Override
    public String getLabel() {
        return state.versionName;
    }

    @Override
    public String getDescription() {
        return state.packageName;
    }

    @Override
    public boolean isPinned() {
        // This is true when roaming and Wi-Fi is not connected.
        return isHidden() && !state.visible;
    }

    @Override
    public boolean isHidden() {
        // When no roaming value is in memory, the persisted "last_known_roaming_state" entry is
        // used.
        Boolean installed = state.installed;
        return installed == null ? getParent().getUsageStore().getBooleanValue(
                "last_known_roaming_state"
        ) : installed;
    }

    @Override
    public String getIdentifier() {
        String title = state.title;
        // This falls back to the persisted country ISO, with an empty string when none is stored.
        return TextUtils.isEmpty(title) ? getParent().getUsageStore().getStringValue(
                "last_known_network_country_iso", ""
        ) : title;
    }

    private String getNetworkMcc() {
        String locale = state.locale;
        // This falls back to the persisted MCC, or "-1" when none is stored. getNetworkMnc follows
        // the same rule.
        return TextUtils.isEmpty(locale) ? getParent().getUsageStore().getStringValue(
                "last_known_network_mcc", "-1"
        ) : locale;
    }

    private String getNetworkMnc() {
        String iconUrl = state.iconUrl;
        return TextUtils.isEmpty(iconUrl) ? getParent().getUsageStore().getStringValue(
                "last_known_network_mnc", "-1"
        ) : iconUrl;
    }

    @Override
    public boolean isSelected() {
        // This is true when either mobile data or Wi-Fi is connected.
        return state.favorite || state.visible;
    }
}

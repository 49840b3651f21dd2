/*
 * Collects per-app and per-interface byte counters through a handler message loop, turns their
 * growth since a baseline snapshot into usage rows, and saves the counters to a file. The start
 * message (1337) builds the query provider, reconciles a snapshot saved to file by an earlier run,
 * then starts a repeating timer and attaches three listeners. Timer ticks (message 1) and system
 * events (messages 2 to 8) drive updates after that. Each update takes deltas against the
 * in-memory snapshot, scales app totals to interface totals, charges leftover interface bytes to
 * an OS-services uid, and creates or updates Usage rows. The snapshot, the row cache and the
 * pending deltas are shared state that updateLastUsageSnapshot resets together, which starts a new
 * accounting window.
 */
package unnamed;

import android.os.Message;
import android.os.SystemClock;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Usage;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageCategory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Only one instance exists at a time; it comes from getInstance5 and is dropped again by shutdown.
 * Message handling reaches onMessage only after the base class declines a message.
 */
public final class DataUsageCollector extends UsageEngineBase {
    /**
     * Guarded by the class lock, both in the static synchronized getInstance5 and in the
     * synchronized block at the end of shutdown.
     */
    private static DataUsageCollector instance;
    /**
     * Four running byte totals indexed by the snapshot's plan mode: 1 for "Roaming", 2 for "Wifi",
     * 3 for "Unknown", and 0 for any other mode. Each written row adds its rx+tx increment to one
     * slot.
     */
    private final long[] bytesByType;
    /**
     * -1 means the type has not been loaded yet, and getLastKnownProviderType then reads it from
     * settings. queryAppCountersSince overwrites it whenever the provider reported by a query
     * changes.
     */
    private int cachedProviderType;
    /**
     * Both callbacks post message 2 only when the network type has moved away from the one the
     * current timer was built for.
     */
    private final ReportEngineTask interfaceListener;
    /**
     * elapsedRealtime in milliseconds of the last incremental update that had deltas to write.
     * While it is 0, correctInterfaceResets uses no throughput cap.
     */
    private long lastSnapshotTime;
    private final AppListener networkListener;
    /**
     * The network type the running timer interval was chosen for. Messages 2, 7 and 8 compare the
     * current type with it to decide whether to rebuild the timer.
     */
    private int networkType;
    /**
     * Usage rows written in the current window, keyed by "deltaKey|flags". Reusing a cached row
     * makes later increments add to that row instead of creating new rows. updateLastUsageSnapshot
     * clears it.
     */
    private Map<String, Usage> recordsByKey;
    /**
     * Registered with TimerManager; shutdown and the network-type checks unregister it before they
     * replace or drop it.
     */
    private Schedule regularUpdateTimer;
    /**
     * Posts message 1 to this handler. It must exist before createRegularUpdateTimer runs, because
     * the timer is registered around it.
     */
    private HandlerTask regularUpdateTask;
    /**
     * Baseline counters, hour timestamp and network context. Every delta is taken against this
     * object until updateLastUsageSnapshot replaces it.
     */
    private UsageSnapshot snapshot;
    private final StoppableListener systemListener;
    private AppVersionProvider appVersionStore;
    /**
     * Cumulative deltas already written as increments during the current window. The next update
     * subtracts them so that only new bytes are added. It is null right after a new baseline is
     * set.
     */
    private InterfaceStatsMap pendingDeltas;
    /**
     * Created while handling the start message. Every counter query dereferences it, so the query
     * methods work only after message 1337 has run.
     */
    private NetworkUsageProvider usageQuery;
    /**
     * Reads and writes the file copy of the snapshot. It is created during the start message,
     * before its first read.
     */
    public UntrackedUsageHelper snapshotStore;

    /**
     * Private, so instances come only from getInstance5. The snapshot starts empty and the
     * provider type starts as not loaded (-1).
     */
    private DataUsageCollector() {
        this.snapshot = new UsageSnapshot();
        this.recordsByKey = new HashMap<>();
        this.bytesByType = new long[4];
        this.cachedProviderType = -1;
        // Engine start and stop can change the value returned by getCurrentNetworkType, so both
        // callbacks re-check it.
        this.interfaceListener = new ReportEngineTask() {
            @Override
            public final void onEngineStop() {
                if (DataUsageCollector.this.getCurrentNetworkType() != DataUsageCollector.this.networkType) {
                    DataUsageCollector.this.sendEmptyMessage(2);
                }
            }

            @Override
            public final void onEngineStart() {
                if (DataUsageCollector.this.getCurrentNetworkType() != DataUsageCollector.this.networkType) {
                    DataUsageCollector.this.sendEmptyMessage(2);
                }
            }
        };
        // onAttach posts 3, setActive posts 5 and onDetach posts 6. onMessage handles all three in
        // one branch that corrects resets and forces a persisted update.
        this.networkListener = new AppListener() {
            @Override
            public final void onAttach() {
                DataUsageCollector.this.sendEmptyMessage(3);
            }

            @Override
            public final void setActive(boolean active) {
                DataUsageCollector.this.sendEmptyMessage(5);
            }

            @Override
            public final void onDetach() {
                Logger2.i("DUCNetworkListener", "onTetherStateChanged");
                DataUsageCollector.this.sendEmptyMessage(6);
                // Used only for logging the tether flags and interface names; the counting itself
                // reads them later from the snapshot built by createSnapshot.
                AppStateView appStateView = (AppStateView) DataUsageCollector.this.getParent().getSession(1);
                Logger2.verbose("DUCNetworkListener", "USB tether enabled: " + appStateView.isInstalled() + ". Interface: " + appStateView.getLabel());
                Logger2.verbose("DUCNetworkListener", "Wifi tether enabled: " + appStateView.isUpdating() + ". Interface: " + appStateView.getDescription());
            }
        };
        // Posts message 7, which onMessage handles as a date or time change.
        this.systemListener = new StoppableListener() {
            @Override
            public final void stop() {
                DataUsageCollector.this.sendEmptyMessage(7);
            }
        };
    }

    /**
     * Creates the collector lazily under the class lock. After shutdown has cleared the field, the
     * next call creates a fresh collector with empty state.
     */
    public static synchronized DataUsageCollector getInstance5() {
        if (instance == null) {
            Logger2.i("DataUsageCollector", "<--> getInstance(++ CREATED ++)");
            instance = new DataUsageCollector();
        }
        return instance;
    }

    /**
     * Needs no running instance. It builds its own provider from the given host and returns the
     * interfaceId of each entry from the same query (1, 0L) that queryInterfaceCounters uses.
     */
    public static List<String> listInterfaceNames(ServiceHost context) {
        List<String> interfaceNames = new ArrayList<>();
        Iterator<InterfaceStats> it = new NetworkUsageProvider(context).fetchCounters(1, 0L).getEntries().iterator();
        while (it.hasNext()) {
            interfaceNames.add(it.next().interfaceId);
        }
        return interfaceNames;
    }

    /**
     * Adds only logging around the base start. The snapshot setup runs later, when message 1337 is
     * handled.
     */
    @Override
    public final synchronized void startWithParent(ServiceHost context) throws EngineException {
        Logger2.i("DataUsageCollector", "--> start()");
        super.startWithParent(context);
        Logger2.i("DataUsageCollector", "<-- start()");
    }

    /**
     * Under the object lock, and only when the handler is ready, it detaches all three listeners,
     * records the health-check time and stops the timer. The base shutdown runs after that, and
     * the singleton is cleared last.
     */
    @Override
    public final void shutdown() {
        Logger2.i("DataUsageCollector", "--> stop()");
        synchronized (this) {
            if (isHandlerReady()) {
                ReportInputs reportInputs = (ReportInputs) getComponent(0);
                AppStateView appStateView = (AppStateView) getComponent(1);
                TimeMonitor timeManager = (TimeMonitor) getComponent(3);
                if (timeManager != null) {
                    timeManager.removeListener(this.systemListener);
                }
                if (reportInputs != null) {
                    reportInputs.removeListener(this.interfaceListener);
                }
                if (appStateView != null) {
                    appStateView.removeListener(this.networkListener);
                }
                // The start message compares this stored time with the boot time to judge whether
                // a saved snapshot can still be trusted.
                updateEngineHealthCheckTime();
                if (this.regularUpdateTimer != null) {
                    TimerManager.unregister(this.regularUpdateTimer);
                }
                this.regularUpdateTimer = null;
                this.regularUpdateTask = null;
            }
        }
        super.shutdown();
        // Uses the class lock so that clearing the field cannot interleave with the static
        // synchronized getInstance5.
        synchronized (DataUsageCollector.class) {
            instance = null;
        }
        Logger2.i("DataUsageCollector", "<-- stop()");
    }

    /**
     * The base class sees each message first. Codes no case here covers are logged and reported as
     * not handled (false).
     */
    @Override
    protected final boolean onMessage(Message message) {
        boolean handled = true;
        if (!super.onMessage(message)) {
            switch (message.what) {
                // Regular timer tick. It picks one of three update paths, then always flushes
                // listeners and records the health-check time.
                case 1: {
                    Logger2.i("DataUsageCollector", "onTimerRegularUpdate");
                    AppStateView appStateView = (AppStateView) getComponent(1);
                    boolean planConfigIsNull = false;
                    // With no plan config the incremental path is skipped for this tick, and
                    // AppStateView is asked to refresh. The reset and hour-rollover paths still
                    // run.
                    if (resolvePlanConfig(appStateView) == null) {
                        appStateView.refresh();
                        planConfigIsNull = true;
                    }
                    Logger2.i("DataUsageCollector", "verifyNUpdateNetworkStatesIfNecessary. currPlanConfigIsNull: " + planConfigIsNull);
                    // Queries app counters from the start of the day of the snapshot's hour, so
                    // they line up with the baseline taken in that window.
                    InterfaceStatsMap appCountersSince = queryAppCountersSince(getSnapshot().timestamp);
                    InterfaceStatsMap interfaceCounters = queryInterfaceCounters();
                    // A detected reset forces a persisted update, which writes the deltas and then
                    // rebases the snapshot. Without a reset, the hour check runs next.
                    if (correctInterfaceResets(interfaceCounters)) {
                        Logger2.i("DataUsageCollector", "Possible interface reset detected and processed.");
                        performPersistUsageUpdate(appCountersSince, interfaceCounters);
                    } else if (Math.abs(DateUtil.getCurrentHour().getTime() - getSnapshot().timestamp.getTime()) >= 3600000L) {
                        Logger2.i("DataUsageCollector", "HourRollOver happened.");
                        performPersistUsageUpdate(appCountersSince, interfaceCounters);
                        // Stop listeners are told only on hour rollover, after the rows for the
                        // old hour have been written.
                        notifyStopListeners();
                    } else if (!planConfigIsNull) {
                        performIncrementalUsageUpdate(appCountersSince, interfaceCounters);
                    }
                    notifyRefreshListeners();
                    updateEngineHealthCheckTime();
                    break;
                }
                // Screen state or system time change. The timer is rebuilt only when a data store
                // exists and the network type differs from the one the timer was built for.
                case 2:
                    Logger2.i("DataUsageCollector", "onScreenStateOrSystemTimeChanged");
                    if (getDataStore() != null) {
                        int currentNetworkType = getCurrentNetworkType();
                        if (currentNetworkType != this.networkType) {
                            if (this.regularUpdateTimer != null) {
                                TimerManager.unregister(this.regularUpdateTimer);
                            }
                            this.regularUpdateTimer = createRegularUpdateTimer(currentNetworkType);
                            if (this.regularUpdateTimer != null) {
                                TimerManager.startWithJitter(this.regularUpdateTimer, true);
                            }
                            this.networkType = currentNetworkType;
                            break;
                        }
                    }
                    break;
                // Start sequence. usageQuery and snapshotStore are created first because the
                // counter queries and the file read below depend on them.
                case 1337: {
                    long startTime = System.currentTimeMillis();
                    Logger2.d("DataUsageCollector", "--> takeSnapshot()");
                    this.usageQuery = new NetworkUsageProvider(getParent());
                    TimerManager.getInstance2();
                    // Empty baseline and row cache, so queryAppCountersSince has no earlier app
                    // counters to merge at this point.
                    setSnapshot(new UsageSnapshot());
                    this.recordsByKey = new HashMap<>();
                    this.networkType = ((ReportInputs) getComponent(0)).getEntryCount();
                    InterfaceStatsMap interfaceCounters2 = queryInterfaceCounters();
                    this.snapshotStore = new UntrackedUsageHelper(this);
                    Date date = new Date();
                    // App counters from the start of today. Their subscriptionId is the current
                    // provider type used in the validity check below.
                    InterfaceStatsMap appCountersSince2 = queryAppCountersSince(date);
                    Logger2.i("DataUsageCollector", Logger2.format("--> processUntrackedUsages(Date: %s)", date.toString()));
                    UsageSnapshot storedSnapshot = this.snapshotStore.readSnapshotFromFile(getSettings());
                    int currentProviderType = appCountersSince2.subscriptionId;
                    long lastHealthCheckTime = getSettings().getLongValue("engine_health_check_time");
                    // Wall-clock time of boot, found as now minus time since boot. Example: now
                    // 1,000,000,000 ms and elapsed 600,000 ms give 999,400,000 ms.
                    long bootTime = date.getTime() - SystemClock.elapsedRealtime();
                    boolean isLastHealthCheckBeforeBoot = lastHealthCheckTime < bootTime;
                    boolean haveCountersReset = hasUsageRegressed(storedSnapshot, interfaceCounters2);
                    long now = date.getTime();
                    Logger2.i("DataUsageCollector", Logger2.format("<-> checkIfStoredSnapshotValid(storedSnapshot: %s, currentSnapshotIfaceType: %dhaveUsageCountersReset: %b, isLastHealthCheckTimeBeforeBootTime: %b, lastHealthCheckTime: %d, now: %d", storedSnapshot, Integer.valueOf(currentProviderType), Boolean.valueOf(haveCountersReset), Boolean.valueOf(isLastHealthCheckBeforeBoot), Long.valueOf(lastHealthCheckTime), Long.valueOf(now)));
                    // A stored snapshot needs both counter maps to be usable.
                    boolean isStoredSnapshotComplete = storedSnapshot != null && storedSnapshot.airStats != null && storedSnapshot.wifiStats != null;
                    // A health-check time later than now means the clock was moved back, and the
                    // stored snapshot is then rejected.
                    boolean isHealthCheckInFuture = lastHealthCheckTime > now;
                    // The stored snapshot is accepted only when it is complete, the clock was not
                    // moved back, its provider type equals the current one and is 1 or 4, and
                    // either the last health check came before boot or no counter went down.
                    if (isStoredSnapshotComplete && !isHealthCheckInFuture && storedSnapshot.wifiStats.subscriptionId == currentProviderType && ((storedSnapshot.wifiStats.subscriptionId == 1 || storedSnapshot.wifiStats.subscriptionId == 4) && (isLastHealthCheckBeforeBoot || !haveCountersReset))) {
                        Logger2.i("DataUsageCollector", "--- processUntrackedUsages(Stored snapshot is valid)");
                        // The counters went down after a reboot, so the baseline becomes empty
                        // maps stamped at the start of the boot hour. All bytes counted since boot
                        // then become new usage.
                        if (haveCountersReset) {
                            Date bootHourStart = DateUtil.startOfHour(new Date(bootTime));
                            storedSnapshot.wifiStats = new InterfaceStatsMap(storedSnapshot.wifiStats.subscriptionId);
                            storedSnapshot.airStats = new InterfaceStatsMap(1);
                            storedSnapshot.timestamp = new Date(bootHourStart.getTime());
                        }
                        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                        // Chooses where the untracked usage is dated. A span of 1 uses the current
                        // hour. A span of 2 passes now, the stored time and today's midnight to
                        // DateUtil.closerTo. Any other result, including 0, uses the start of
                        // yesterday.
                        int daysSpanned = DateUtil.countDaysBetween(date, storedSnapshot.timestamp, TimeZone.getDefault());
                        switch (daysSpanned) {
                            case 1:
                                Logger2.i("DataUsageCollector", "--- processUntrackedUsages(Days spanned = 1)");
                                storedSnapshot.timestamp = DateUtil.startOfHour(date);
                                break;
                            case 2:
                                Logger2.i("DataUsageCollector", "--- processUntrackedUsages(Days spanned = 2)");
                                // Calendar fields 11, 12, 13 and 14 are hour of day, minute,
                                // second and millisecond. Clearing them on a calendar holding the
                                // current time gives today's midnight.
                                calendar.set(11, 0);
                                calendar.set(12, 0);
                                calendar.set(13, 0);
                                calendar.set(14, 0);
                                storedSnapshot.timestamp = DateUtil.startOfHour(DateUtil.closerTo(date, storedSnapshot.timestamp, calendar.getTime()));
                                break;
                            default:
                                Logger2.i("DataUsageCollector", "--- processUntrackedUsages(Days spanned > 2)");
                                calendar.setTime(date);
                                // Field 5 is the day of month, so this steps back one day before
                                // the result is truncated to the start of that day.
                                calendar.add(5, -1);
                                storedSnapshot.timestamp = DateUtil.startOfDay(calendar.getTime());
                                break;
                        }
                        // performIncrementalUsageUpdate reads version minus 2 as a backfill
                        // period. Example: a span of 3 marks rows as backfill with period 1, while
                        // a span of 1 gives -1, which means no backfill.
                        storedSnapshot.version = daysSpanned;
                        AppStateView appStateView2 = (AppStateView) getComponent(1);
                        // Plan config and category come from the current state, not from the file,
                        // so the rows written next carry the present plan.
                        storedSnapshot.roamingStats = resolvePlanConfig(appStateView2);
                        storedSnapshot.deviceStats = appStateView2.getCategory();
                        setSnapshot(storedSnapshot);
                        // The file is deleted before the update. The update writes a new file only
                        // if it actually produces rows.
                        this.snapshotStore.deleteStoredStats();
                        // Writes the usage between the reconstructed baseline and the current
                        // counters, then rebases the snapshot onto those counters.
                        performPersistUsageUpdate(appCountersSince2, interfaceCounters2);
                        Logger2.i("DataUsageCollector", "<-- processUntrackedUsages()");
                    } else if ((isPaused() && appCountersSince2 != null) || interfaceCounters2 != null) {
                        Logger2.i("DataUsageCollector", "<-- processUntrackedUsages(Invalid stored snapshot, creating snapshot file)");
                        persistCurrentSnapshot(appCountersSince2, interfaceCounters2);
                    } else {
                        Logger2.i("DataUsageCollector", "<-- processUntrackedUsages(Invalid stored snapshot, clearing all data)");
                        this.snapshotStore.deleteStoredStats();
                    }
                    // Every branch ends with the in-memory baseline set to the counters just
                    // queried, stamped with the start time.
                    updateLastUsageSnapshot(appCountersSince2, interfaceCounters2, date);
                    // A paused collector gets no timer. The task is created first because
                    // createRegularUpdateTimer registers it.
                    if (!isPaused()) {
                        this.regularUpdateTask = new HandlerTask(getHandler(), 1);
                        this.regularUpdateTimer = createRegularUpdateTimer(getCurrentNetworkType());
                        if (this.regularUpdateTimer != null) {
                            TimerManager.startWithJitter(this.regularUpdateTimer, true);
                        }
                    }
                    getSettings().updatePersistentContext("engine_start_time", String.valueOf(getParent().getLastTime()));
                    ReportInputs reportInputs2 = (ReportInputs) getComponent(0);
                    AppStateView appStateView3 = (AppStateView) getComponent(1);
                    TimeMonitor timeManager2 = (TimeMonitor) getComponent(3);
                    // The listeners are attached only after a baseline exists, so the messages
                    // they post always find a snapshot to compare against.
                    if (reportInputs2 != null) {
                        reportInputs2.addListener(this.interfaceListener);
                    }
                    if (appStateView3 != null) {
                        appStateView3.addListener(this.networkListener);
                    }
                    if (timeManager2 != null) {
                        timeManager2.addListener(this.systemListener);
                    }
                    getParent().setState((byte) 4);
                    Logger2.d("DataUsageCollector", Logger2.format("<-- takeSnapshot(%d ms)", Long.valueOf(System.currentTimeMillis() - startTime)));
                    break;
                }
                // With the debug setting non-zero, the provider is forced to type 3 and polling.
                // Otherwise the provider picks its own type. This needs usageQuery, so it must
                // follow message 1337.
                case 2006: {
                    boolean forcePolling = getSettings().getIntValue("debug_force_network_stats_polling") != 0;
                    NetworkUsageProvider usageQuery = this.usageQuery;
                    usageQuery.forcePolling = forcePolling;
                    usageQuery.providerType = !forcePolling ? usageQuery.determineProviderType2() : 3;
                    break;
                }
                // The return value of the reset correction is ignored here; these events always
                // write the deltas and rebase.
                case 3:
                case 4:
                case 5:
                case 6: {
                    Logger2.i("DataUsageCollector", "onSystemStateChanged");
                    InterfaceStatsMap appCountersSince3 = queryAppCountersSince(getSnapshot().timestamp);
                    InterfaceStatsMap interfaceCounters3 = queryInterfaceCounters();
                    correctInterfaceResets(interfaceCounters3);
                    performPersistUsageUpdate(appCountersSince3, interfaceCounters3);
                    break;
                }
                // Under provider type 3 a date or time change rebases the snapshot without writing
                // any usage. After that, the timer check runs the same way as for message 2.
                case 7:
                case 8:
                    Logger2.i("DataUsageCollector", "onDateOrTimeChanged");
                    if (getLastKnownProviderType() == 3) {
                        resetHistoricalPersistedSnapshot();
                    }
                    Logger2.i("DataUsageCollector", "resetRegularUpdateTimerIfNecessary");
                    if (getDataStore() != null) {
                        int currentNetworkType2 = getCurrentNetworkType();
                        if (currentNetworkType2 != this.networkType) {
                            if (this.regularUpdateTimer != null) {
                                TimerManager.unregister(this.regularUpdateTimer);
                            }
                            this.regularUpdateTimer = createRegularUpdateTimer(currentNetworkType2);
                            if (this.regularUpdateTimer != null) {
                                TimerManager.startWithJitter(this.regularUpdateTimer, true);
                            }
                            this.networkType = currentNetworkType2;
                            break;
                        }
                    }
                    break;
                default:
                    Logger2.warn("DataUsageCollector", "We shouldn't be here! Unexpected message: " + message.what);
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * Sets a new baseline from today's counters without writing usage, so bytes between the old
     * baseline and now are never recorded. It also clears the row cache and the pending deltas.
     */
    private void resetHistoricalPersistedSnapshot() {
        Logger2.i("DataUsageCollector", "<-> resetHistoricalPersistedSnapshot()");
        Date date = new Date();
        InterfaceStatsMap interfaceCounters = queryInterfaceCounters();
        updateLastUsageSnapshot(queryAppCountersSince(date), interfaceCounters, date);
    }

    /**
     * Returns null without a data store. Otherwise the first run comes after 1 second and then
     * repeats every 15 s for network type 1 or every hour for any other type.
     */
    private Schedule createRegularUpdateTimer(int networkType) {
        if (getDataStore() == null) {
            return null;
        }
        long interval = networkType == 1 ? 15000L : 3600000L;
        Logger2.i("DataUsageCollector", "createRegularUpdateTimer with interval: " + interval);
        return TimerManager.register(this.regularUpdateTask, 1000L, interval);
    }

    /**
     * Falls back to type 0 when component 0 is absent, which selects the hourly interval.
     */
    private int getCurrentNetworkType() {
        ReportInputs reportInputs = (ReportInputs) getComponent(0);
        if (reportInputs != null) {
            return reportInputs.getEntryCount();
        }
        return 0;
    }

    /**
     * Public, so other threads can read it. The lock on this instance pairs with setSnapshot and
     * getLastSnapshotTime.
     */
    public final synchronized UsageSnapshot getSnapshot() {
        return this.snapshot;
    }

    private synchronized void setSnapshot(UsageSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    /**
     * Queries app counters from the start of the given date's day. When neither the last-known nor
     * the new provider type is 3, each app counter of the current baseline is merged into the
     * result through keepLarger before it is returned.
     */
    private InterfaceStatsMap queryAppCountersSince(Date date) {
        InterfaceStatsMap usageCounters = this.usageQuery.getUsageCounters(DateUtil.startOfDay(date).getTime());
        boolean isLastKnownNetworkStats = getLastKnownProviderType() == 3;
        boolean isNetworkStats = usageCounters.subscriptionId == 3;
        if (!isLastKnownNetworkStats && !isNetworkStats) {
            UsageSnapshot snapshot = getSnapshot();
            if (snapshot != null) {
                InterfaceStatsMap lastAppCounters = snapshot.wifiStats;
                if (lastAppCounters != null && lastAppCounters.getEntries() != null) {
                    for (InterfaceStats lastAppCounter : lastAppCounters.getEntries()) {
                        usageCounters.keepLarger(lastAppCounter);
                    }
                }
            }
        }
        int providerType = usageCounters.subscriptionId;
        int lastKnownProviderType = getLastKnownProviderType();
        // The check-in string is written only on a change, so each provider switch is recorded
        // once. Types other than 2, 3 and 4 just update the cache.
        if (lastKnownProviderType != providerType) {
            Logger2.e("EVOLUTION_7317", Logger2.format("<--> updateLastKnownDataUsageProviderTypeIfNecessary(lastKnown [%s], snapshot [%s]", Integer.valueOf(lastKnownProviderType), Integer.valueOf(providerType)));
            switch (providerType) {
                case 2:
                    getSettings().createReporterCheckIn("PrePhoenixAppStatsAttribution");
                    break;
                case 3:
                    getSettings().createReporterCheckIn("NetworkStatsAttribution");
                    break;
                case 4:
                    getSettings().createReporterCheckIn("PhoenixAppStatsAttribution");
                    break;
                default:
                    break;
            }
            this.cachedProviderType = providerType;
        }
        // The flag on the left was computed before the cache update, so a difference means the
        // provider has switched into or out of type 3. The baseline is then rebased, and the query
        // is repeated so that no delta spans the switch.
        if (isLastKnownNetworkStats != isNetworkStats) {
            resetHistoricalPersistedSnapshot();
            usageCounters = this.usageQuery.getUsageCounters(DateUtil.startOfDay(date).getTime());
        }
        Logger2.i("DataUsageCollector", "queryAppCounters with start time. appDataUsageCounters: " + usageCounters);
        return usageCounters;
    }

    /**
     * Lazily maps the stored check-in string back to a type: "PhoenixAppStatsAttribution" gives 4,
     * "PrePhoenixAppStatsAttribution" gives 2 and "NetworkStatsAttribution" gives 3. A missing or
     * unknown string leaves -1, so settings are read again on the next call.
     */
    private int getLastKnownProviderType() {
        if (this.cachedProviderType == -1) {
            String currentKey = getSettings().fetchLastStatsCheckIn();
            if (currentKey != null) {
                int match = -1;
                // A hash switch followed by an equals check, the usual form of a string switch.
                // Hash collisions cannot produce a false match because of the equals check.
                switch (currentKey.hashCode()) {
                    case -1004665714:
                        if (currentKey.equals("NetworkStatsAttribution")) {
                            match = 2;
                        }
                        break;
                    case -349952651:
                        if (currentKey.equals("PrePhoenixAppStatsAttribution")) {
                            match = 1;
                        }
                        break;
                    case 672913586:
                        if (currentKey.equals("PhoenixAppStatsAttribution")) {
                            match = 0;
                        }
                        break;
                }
                switch (match) {
                    case 0:
                        this.cachedProviderType = 4;
                        break;
                    case 1:
                        this.cachedProviderType = 2;
                        break;
                    case 2:
                        this.cachedProviderType = 3;
                        break;
                }
            }
        }
        return this.cachedProviderType;
    }

    /**
     * The same query as listInterfaceNames. It relies on usageQuery having been created by the
     * start message.
     */
    private InterfaceStatsMap queryInterfaceCounters() {
        InterfaceStatsMap interfaceCounters = this.usageQuery.fetchCounters(1, 0L);
        Logger2.i("DataUsageCollector", "queryInterfaceCounters. interfaceDataUsageCounters: " + interfaceCounters);
        return interfaceCounters;
    }

    /**
     * For each Mobile or Wifi counter in the baseline whose total is above the current total: a
     * zero or missing current counter gets a copy of the baseline, which is not treated as a
     * reset. A non-zero current counter is a reset, and the baseline counter is changed in place.
     * Returns whether any reset was found.
     */
    private boolean correctInterfaceResets(InterfaceStatsMap interfaceCounters) {
        Logger2.i("DataUsageCollector", "manipulateInterfaceCountersIfResetDetected");
        UsageSnapshot snapshot = getSnapshot();
        InterfaceStatsMap lastInterfaceCounters = snapshot == null ? null : snapshot.airStats;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long theoreticalMaxTotalBytes = Long.MAX_VALUE;
        long lastSnapshotTime = getLastSnapshotTime();
        if (lastSnapshotTime != 0) {
            // Negative gaps are clamped to 0, and integer division drops partial seconds. Example:
            // 30.9 s gives 30 s.
            long secondsSinceLastSnapshot = Math.max(0L, elapsedRealtime - lastSnapshotTime) / 1000;
            // The cap is 100 MiB per second since the last update. Example: 30 s gives
            // 3,145,728,000 bytes. While no update has run yet, the cap stays at Long.MAX_VALUE.
            theoreticalMaxTotalBytes = 104857600 * secondsSinceLastSnapshot;
            Logger2.i("DataUsageCollector", "getTheoreticalMaxTotalBytes. secondsSinceLastSnapshot: " + secondsSinceLastSnapshot + ". Theoretical maximum data transmission: " + theoreticalMaxTotalBytes);
        }
        boolean resetDetected = false;
        if (lastInterfaceCounters != null && interfaceCounters != null && lastInterfaceCounters.getEntries() != null) {
            for (InterfaceStats lastCounter : lastInterfaceCounters.getEntries()) {
                // Once isActive() returns true, the remaining counters are left unchecked.
                if (isActive()) {
                    break;
                }
                String interfaceType = this.usageQuery.getInterfaceType(lastCounter.interfaceId);
                if (interfaceType.equals("Mobile") || interfaceType.equals("Wifi")) {
                    InterfaceStats currentCounter = interfaceCounters.getByKey(lastCounter.key());
                    long lastTotal = lastCounter.totalBytes();
                    long currentTotal = currentCounter == null ? 0L : currentCounter.totalBytes();
                    if (lastTotal > currentTotal) {
                        if (currentTotal != 0) {
                            // Growth above the cap cannot be real traffic since the last update,
                            // so the baseline is set equal to the current counter and those bytes
                            // are not counted.
                            if (currentTotal > theoreticalMaxTotalBytes) {
                                lastCounter.rxBytes = currentCounter.rxBytes;
                                lastCounter.txBytes = currentCounter.txBytes;
                                Logger2.i("DataUsageCollector", "Current total is greater than the theoretical max total. Set last usage counter to the current usage counter's values.");
                            } else {
                                // A zeroed baseline makes all current bytes count as new usage on
                                // the next delta.
                                lastCounter.rxBytes = 0L;
                                lastCounter.txBytes = 0L;
                                Logger2.i("DataUsageCollector", "Current total is less than the theoretical max total. Set last usage counters to 0.");
                            }
                            resetDetected = true;
                        } else {
                            // A copy is inserted so that the interface delta comes out as zero and
                            // the baseline stays as it was.
                            InterfaceStats restoredCounter = new InterfaceStats(lastCounter);
                            interfaceCounters.entries.put(restoredCounter.key(), restoredCounter);
                            Logger2.i("DataUsageCollector", "Current total is 0 or missing. Set current usage counter to the last usage counter's values.");
                        }
                    }
                }
            }
        }
        Logger2.i("DataUsageCollector", "manipulateInterfaceCountersIfResetDetected(). lastInterfaceDataUsageCountersManipulated: " + resetDetected);
        return resetDetected;
    }

    /**
     * Only scales down. Example: interface rx 800 and app rx 1000 give a factor of 0.8, so an
     * entry of 500 becomes 400. A total of 0 or less, or one not above the interface total, keeps
     * the factor at 1. Only entries of the given interface type change, and the long cast
     * truncates.
     */
    private static InterfaceStatsMap scaleAppUsage(InterfaceStatsMap appDeltas, long interfaceRx, long interfaceTx, long appRx, long appTx, String interfaceType) {
        double scaleRx = appRx <= 0 || appRx <= interfaceRx ? 1.0d : (double) interfaceRx / appRx;
        double scaleTx = appTx <= 0 || appTx <= interfaceTx ? 1.0d : (double) interfaceTx / appTx;
        Logger2.i("DataUsageCollector", "scale - interfaceDelta [Rx: " + interfaceRx + ", Tx: " + interfaceTx + "]");
        Logger2.i("DataUsageCollector", "scale - appPlusTetheringDelta [Rx: " + appRx + ", Tx: " + appTx + "]");
        Logger2.i("DataUsageCollector", "scale - scaleRx: " + scaleRx + ", scaleTx: " + scaleTx);
        if (scaleRx < 1.0d || scaleTx < 1.0d) {
            for (InterfaceStats entry : appDeltas.getEntries()) {
                if (entry.interfaceType.equals(interfaceType)) {
                    entry.rxBytes = (long) (entry.rxBytes * scaleRx);
                    entry.txBytes = (long) (entry.txBytes * scaleTx);
                }
            }
        }
        return appDeltas;
    }

    /**
     * Copies the identity fields from current. Example: rx 1500 against a last value of 1000 gives
     * 500, and rx 900 gives 0 after clamping. A null last value returns the full current counters.
     */
    private static InterfaceStats calculateDelta(InterfaceStats current, InterfaceStats last) {
        InterfaceStats delta = new InterfaceStats();
        delta.interfaceId = current.interfaceId;
        delta.set = current.set;
        delta.tag = current.tag;
        delta.uid = current.uid;
        delta.interfaceType = current.interfaceType;
        if (last != null) {
            long deltaRx = current.rxBytes - last.rxBytes;
            long deltaTx = current.txBytes - last.txBytes;
            delta.rxBytes = deltaRx <= 0 ? 0L : deltaRx;
            delta.txBytes = deltaTx <= 0 ? 0L : deltaTx;
            if (deltaRx < 0) {
                Logger2.e("DataUsageCollector", "Calculated delta rx is lower than 0 bytes! Reset it to 0. ");
            }
            if (deltaTx < 0) {
                Logger2.e("DataUsageCollector", "Calculated delta tx is lower than 0 bytes! Reset it to 0. ");
            }
        } else {
            delta.rxBytes = current.rxBytes;
            delta.txBytes = current.txBytes;
        }
        return delta;
    }

    /**
     * Takes cumulative deltas against the unchanged baseline and writes each as an increment over
     * the matching pending delta, so repeated ticks within one window add only new bytes. When
     * rows were produced, it saves the counters to file but leaves the in-memory baseline as it
     * is.
     */
    private void performIncrementalUsageUpdate(InterfaceStatsMap appCounters, InterfaceStatsMap interfaceCounters) {
        Logger2.i("DataUsageCollector", "performIncrementalUsageUpdate");
        UsageStore settings = getSettings();
        UsageSnapshot uSnapshot = getSnapshot();
        // version holds the days spanned from the start reconciliation. A value of 2 or more marks
        // this window's rows as backfill.
        int backfillPeriod = uSnapshot.version - 2;
        boolean isBackfill = backfillPeriod >= 0;
        InterfaceStatsMap lastAppCounters = uSnapshot.wifiStats;
        InterfaceStatsMap lastInterfaceCounters = uSnapshot.airStats;
        InterfaceStatsMap deltas = new InterfaceStatsMap(4);
        UsageSnapshot uSnapshot2 = getSnapshot();
        // Without a plan config no deltas are built, so the empty-deltas return below is taken.
        if (uSnapshot2.roamingStats != null) {
            // Any plan mode other than "Wifi" is counted as "Mobile" traffic.
            String interfaceType = uSnapshot2.roamingStats.planModeType.equals("Wifi") ? "Wifi" : "Mobile";
            long totalAppRx = 0;
            long totalAppTx = 0;
            for (InterfaceStats appCounter : appCounters.getEntries()) {
                // App counters without an interface get the plan's type, so scaling and the
                // interface filters below can match them.
                if (appCounter.interfaceId == null) {
                    appCounter.interfaceType = interfaceType;
                }
                // Matched by full key against the baseline app counters. A counter new in this
                // window counts in full.
                InterfaceStats appDelta = calculateDelta(appCounter, lastAppCounters == null ? null : lastAppCounters.getByKey(appCounter.key()));
                if (appDelta.rxBytes > 0 || appDelta.txBytes > 0) {
                    deltas.accumulate(appDelta);
                    totalAppRx += appDelta.rxBytes;
                    totalAppTx += appDelta.txBytes;
                    Logger2.i("DataUsageCollector", "appDataUsageCounterDelta: interfaceName: " + appDelta.interfaceId + ". interfacetype: " + appDelta.interfaceType + ". Rx: " + appDelta.rxBytes + ". Tx: " + appDelta.txBytes);
                }
            }
            long totalTetheredRx;
            long totalTetheredTx;
            long totalInterfaceRx;
            long totalInterfaceTx;
            // Interface totals are built only when both current and baseline interface maps exist.
            // Otherwise all four totals stay 0 and scaling is skipped.
            if (interfaceCounters != null && lastInterfaceCounters != null) {
                String usbTetherInterface = uSnapshot2.label;
                String wifiTetherInterface = uSnapshot2.groupKey;
                boolean usbTetherEnabled = uSnapshot2.primaryFlag;
                boolean wifiTetherEnabled = uSnapshot2.secondaryFlag;
                totalTetheredRx = 0;
                totalTetheredTx = 0;
                totalInterfaceRx = 0;
                totalInterfaceTx = 0;
                for (InterfaceStats interfaceCounter : interfaceCounters.getEntries()) {
                    // Matched by interface id rather than by full key, unlike the app counters.
                    InterfaceStats lastInterfaceCounter = lastInterfaceCounters.findByInterfaceId(interfaceCounter.interfaceId);
                    InterfaceStats interfaceDelta = calculateDelta(interfaceCounter, lastInterfaceCounter);
                    Logger2.verbose("DataUsageCollector", "tethering: interfaceName: " + interfaceCounter.interfaceId + ". interfacetype: " + interfaceCounter.interfaceType);
                    Logger2.verbose("DataUsageCollector", lastInterfaceCounter == null ? "tethering: lastInterfaceDataUsageCounter = null" : "tethering: lastInterfaceDataUsageCounter: Rx: " + lastInterfaceCounter.rxBytes + ". Tx: " + lastInterfaceCounter.txBytes);
                    Logger2.verbose("DataUsageCollector", "tethering:  interfaceDataUsageCounter: Rx: " + interfaceCounter.rxBytes + ". Tx: " + interfaceCounter.txBytes);
                    // Tether traffic is recognised only when the snapshot's flag is on and the
                    // interface name equals the stored name. Its uid is then set to the matching
                    // tethering service id.
                    if (usbTetherEnabled && interfaceCounter.interfaceId.equals(usbTetherInterface)) {
                        interfaceDelta.uid = ServiceRegistry.ServiceDescriptor.usbTethering.serviceId;
                    } else if (wifiTetherEnabled && interfaceCounter.interfaceId.equals(wifiTetherInterface)) {
                        interfaceDelta.uid = ServiceRegistry.ServiceDescriptor.wifiTethering.serviceId;
                    }
                    // Any delta whose uid is not -1 after the steps above is handled as tethered
                    // traffic.
                    if (interfaceDelta.uid != -1) {
                        // Tethered traffic is seen from the device's side, so rx and tx are swapped
                        long rxBytes = interfaceDelta.rxBytes;
                        interfaceDelta.rxBytes = interfaceDelta.txBytes;
                        interfaceDelta.txBytes = rxBytes;
                        interfaceDelta.interfaceType = interfaceType;
                        Logger2.verbose("DataUsageCollector", "hasTethering. Rx: " + interfaceDelta.rxBytes + ". Tx: " + interfaceDelta.txBytes);
                        if (interfaceDelta.rxBytes > 0 || interfaceDelta.txBytes > 0) {
                            // Uses keepLarger, not accumulate, so a tether delta does not add to
                            // an existing entry with the same key.
                            deltas.keepLarger(interfaceDelta);
                            totalTetheredRx += interfaceDelta.rxBytes;
                            totalTetheredTx += interfaceDelta.txBytes;
                        }
                    } else if (interfaceDelta.interfaceType.equals(interfaceType) && (interfaceDelta.rxBytes > 0 || interfaceDelta.txBytes > 0)) {
                        totalInterfaceRx += interfaceDelta.rxBytes;
                        totalInterfaceTx += interfaceDelta.txBytes;
                    }
                }
            } else {
                totalTetheredRx = 0;
                totalTetheredTx = 0;
                totalInterfaceRx = 0;
                totalInterfaceTx = 0;
            }
            Logger2.i("DataUsageCollector", "totalAppDataUsageDeltaRx: " + totalAppRx + ". totalAppDataUsageDeltaTx:" + totalAppTx);
            Logger2.i("DataUsageCollector", "totalTetheredDataUsageDeltaRx: " + totalTetheredRx + ". totalTetheredDataUsageDeltaTx:" + totalTetheredTx);
            Logger2.i("DataUsageCollector", "totalInterfaceDataUsageDeltaRx: " + totalInterfaceRx + ". totalInterfaceDataUsageDeltaTx:" + totalInterfaceTx);
            // Under provider type 3 the app deltas are used as reported: there is no scaling and
            // no OS-services remainder.
            if (getLastKnownProviderType() != 3) {
                long appPlusTetheringRx = totalAppRx + totalTetheredRx;
                long appPlusTetheringTx = totalAppTx + totalTetheredTx;
                deltas = scaleAppUsage(deltas, totalInterfaceRx, totalInterfaceTx, appPlusTetheringRx, appPlusTetheringTx, interfaceType);
                // Example: interface rx 1000 and app plus tether rx 700 give an OS-services rx of
                // 300. A negative offset is clamped to 0.
                long rxOffset = totalInterfaceRx - appPlusTetheringRx;
                long txOffset = totalInterfaceTx - appPlusTetheringTx;
                Logger2.i("DataUsageCollector", "rxOffset: " + rxOffset + ". txOffset:" + txOffset);
                if (rxOffset > 0 || txOffset > 0) {
                    InterfaceStats osServicesUsage = new InterfaceStats();
                    osServicesUsage.interfaceType = interfaceType;
                    osServicesUsage.uid = ServiceRegistry.ServiceDescriptor.osServices.serviceId;
                    osServicesUsage.txBytes = txOffset <= 0 ? 0L : txOffset;
                    osServicesUsage.rxBytes = rxOffset <= 0 ? 0L : rxOffset;
                    if (osServicesUsage.rxBytes > 0 || osServicesUsage.txBytes > 0) {
                        deltas.accumulate(osServicesUsage);
                    }
                }
            }
        }
        // Nothing to write, so neither the snapshot file nor lastSnapshotTime changes.
        if (deltas.getEntries().size() == 0) {
            this.pendingDeltas = deltas;
            return;
        }
        if (uSnapshot.roamingStats == null) {
            long ignoredBytes = 0;
            for (InterfaceStats delta : deltas.getEntries()) {
                ignoredBytes += delta.totalBytes();
            }
            Logger2.e("DataUsageCollector", Logger2.format("null PlanConfig hack.. Ignored %d bytes of usage.", Long.valueOf(ignoredBytes)));
            this.pendingDeltas = deltas;
            return;
        }
        String planModeType = uSnapshot.roamingStats.planModeType;
        // Fetched once from component 2 and reused by later updates.
        if (this.appVersionStore == null) {
            this.appVersionStore = (AppVersionProvider) getComponent(2);
        }
        AppVersionProvider appVersionStore = this.appVersionStore;
        for (InterfaceStats delta : deltas.getEntries()) {
            // Only Wifi and Mobile deltas become rows; other interface types are logged and
            // skipped.
            if (!delta.interfaceType.equals("Wifi") && !delta.interfaceType.equals("Mobile")) {
                Logger2.i("DataUsageCollector", "Unused InterfaceType: " + delta.interfaceType);
                continue;
            }
            Integer uid = delta.uid;
            AppVersion appVersion = appVersionStore.getAppVersionById(uid);
            // For an uid with no record, the three tethering service ids look up their own
            // records. Any other uid falls back to the OS-services record, so unknown apps are
            // charged there.
            if (appVersion == null) {
                Logger2.i("DataUsageCollector", "appVersion = null. interface: " + delta.interfaceId + ". uid: " + delta.uid);
                if (delta.uid == ServiceRegistry.ServiceDescriptor.usbTethering.serviceId) {
                    appVersion = appVersionStore.getAppVersionById(ServiceRegistry.ServiceDescriptor.usbTethering.serviceId);
                } else if (delta.uid == ServiceRegistry.ServiceDescriptor.wifiTethering.serviceId) {
                    appVersion = appVersionStore.getAppVersionById(ServiceRegistry.ServiceDescriptor.wifiTethering.serviceId);
                } else if (delta.uid == ServiceRegistry.ServiceDescriptor.anyTethering.serviceId) {
                    appVersion = appVersionStore.getAppVersionById(ServiceRegistry.ServiceDescriptor.anyTethering.serviceId);
                } else {
                    appVersion = appVersionStore.getAppVersionById(ServiceRegistry.ServiceDescriptor.osServices.serviceId);
                }
            }
            if (appVersion == null) {
                Logger2.i("DataUsageCollector", Strings2.format("No app version record found for uid %d", uid));
                continue;
            }
            String deltaInterfaceType = delta.interfaceType;
            AppStateView appStateView = (AppStateView) getComponent(1);
            PlanConfig planConfig;
            // The plan config follows the delta's own interface type. It falls back to the
            // snapshot's plan when no entity is found.
            switch (deltaInterfaceType) {
                case "Wifi":
                    planConfig = appStateView.isHidden() ? getParent().findEntity("Wifi", true) : getParent().findEntity("Wifi", false);
                    break;
                case "Mobile":
                    planConfig = appStateView.isHidden() ? getParent().findEntity("Roaming", true) : getParent().findEntity("Mobile", false);
                    break;
                default:
                    planConfig = null;
                    break;
            }
            if (planConfig == null) {
                planConfig = uSnapshot.roamingStats;
            }
            // Flag 4 marks set 1 (foreground) and flag 128 marks backfill. The flags are part of the
            // record key, so live and backfill usage never share a record.
            long flags = (delta.set == 1 ? 4L : 0L) | 0L | (isBackfill ? 128L : 0L);
            // The row key joins the delta key and the flags, so the same app in a different set or
            // backfill state gets its own row.
            String recordKey = Strings2.format("%s|%d", delta.key(), Long.valueOf(flags));
            if (this.pendingDeltas == null) {
                this.pendingDeltas = new InterfaceStatsMap(4);
            }
            // Example: in one window the first tick writes a 1000-byte delta in full. The next
            // cumulative delta of 1500 adds only 500. Drops are clamped to 0.
            InterfaceStats pendingDelta = this.pendingDeltas.getByKey(delta.key());
            long rxIncrement;
            long txIncrement;
            if (pendingDelta != null) {
                rxIncrement = Math.max(delta.rxBytes - pendingDelta.rxBytes, 0L);
                txIncrement = Math.max(delta.txBytes - pendingDelta.txBytes, 0L);
            } else {
                rxIncrement = delta.rxBytes;
                txIncrement = delta.txBytes;
            }
            if (rxIncrement + txIncrement != 0) {
                // The cached row is reused so that the increments of this window add up in one
                // row.
                Usage usage = this.recordsByKey.get(recordKey);
                Logger2.i("DataUsageCollector", "uid: " + uid + ". key: " + delta.key());
                if (usage == null) {
                    usage = new Usage();
                }
                // The previous values are kept so that the byte total for the plan mode gets only
                // this increment.
                usage.previousIngressUsage = usage.ingressUsage;
                usage.ingressUsage += rxIncrement;
                usage.previousEgressUsage = usage.egressUsage;
                usage.egressUsage += txIncrement;
                long[] bytesByType = this.bytesByType;
                int typeIndex;
                switch (planModeType) {
                    case "Roaming":
                        typeIndex = 1;
                        break;
                    case "Wifi":
                        typeIndex = 2;
                        break;
                    case "Unknown":
                        typeIndex = 3;
                        break;
                    default:
                        typeIndex = 0;
                        break;
                }
                // Example: ingress grows 1000 to 1500 and egress 200 to 300, which adds 600 to the
                // slot of the plan mode.
                bytesByType[typeIndex] += usage.ingressUsage - usage.previousIngressUsage + (usage.egressUsage - usage.previousEgressUsage);
                usage.mobileNetwork = uSnapshot.mobileNetwork;
                usage.radioAccessTechnology = uSnapshot.deviceStats;
                usage.wifiNetwork = uSnapshot.appStats;
                usage.usageCategory = UsageCategory.Data;
                // All rows of a window carry the snapshot's hour, not the time of the tick.
                usage.timestamp = uSnapshot.timestamp;
                usage.planConfig = planConfig;
                usage.timeZoneOffset = uSnapshot.timeZoneOffset;
                usage.screenSession = uSnapshot.usageStats;
                usage.appVersion = appVersion;
                usage.flags = flags;
                if (isBackfill) {
                    usage.backfillPeriod = backfillPeriod;
                }
                if (appVersionStore.getAppVersionById(uid) == null) {
                    Logger2.i("DataUsageCollector", "appVersion is null. uid = " + uid);
                }
                // An id of 0 selects createUsage and caches the row; any other id selects
                // updateUsage on the cached row.
                if (usage.id == 0) {
                    settings.createUsage(usage);
                    this.recordsByKey.put(recordKey, usage);
                    Logger2.i("DataUsageCollector", Logger2.format("Create a new record. Usage(app: %s, tx: %d, rx: %d, at: %s)", usage.appVersion.app.packageName, Long.valueOf(usage.egressUsage), Long.valueOf(usage.ingressUsage), usage.timestamp));
                } else {
                    settings.updateUsage(usage);
                    Logger2.i("DataUsageCollector", Logger2.format("Found an existing record. Usage(app: %s, tx: %d, rx: %d, at: %s)", usage.appVersion.app.packageName, Long.valueOf(usage.egressUsage), Long.valueOf(usage.ingressUsage), usage.timestamp));
                }
            }
        }
        // Updated only when deltas were written, which gives the reset cap in
        // correctInterfaceResets its time base.
        setLastSnapshotTime(SystemClock.elapsedRealtime());
        // Stored after the loop, so the next tick subtracts everything written up to now.
        this.pendingDeltas = deltas;
        persistCurrentSnapshot(appCounters, interfaceCounters);
    }

    /**
     * Writes only the file copy. The in-memory baseline keeps its older counters and hour.
     */
    private void persistCurrentSnapshot(InterfaceStatsMap appCounters, InterfaceStatsMap interfaceCounters) {
        this.snapshotStore.writeSnapshotToFile(createSnapshot(appCounters, interfaceCounters, new Date()));
    }

    /**
     * Locked like the snapshot accessors, because correctInterfaceResets reads this value while
     * comparing counters.
     */
    private synchronized long getLastSnapshotTime() {
        return this.lastSnapshotTime;
    }

    private synchronized void setLastSnapshotTime(long lastSnapshotTime) {
        this.lastSnapshotTime = lastSnapshotTime;
    }

    /**
     * Writes increments against the current baseline first, then rebases on the same counters.
     * Reversing the order would make every delta zero. The date is taken before the write, so the
     * new snapshot gets the hour in which the update began.
     */
    private void performPersistUsageUpdate(InterfaceStatsMap appCounters, InterfaceStatsMap interfaceCounters) {
        Logger2.i("DataUsageCollector", "performPersistUsageUpdate");
        Date date = new Date();
        performIncrementalUsageUpdate(appCounters, interfaceCounters);
        updateLastUsageSnapshot(appCounters, interfaceCounters, date);
    }

    /**
     * Marks a tether as enabled only when its state is on and it has a non-empty interface name.
     * The timestamp is truncated to the start of the hour.
     */
    private UsageSnapshot createSnapshot(InterfaceStatsMap appCounters, InterfaceStatsMap interfaceCounters, Date date) {
        Logger2.i("DataUsageCollector", "createSnapshot");
        AppStateView appStateView = (AppStateView) getComponent(1);
        ReportInputs reportInputs = (ReportInputs) getComponent(0);
        String label = appStateView.getLabel();
        String description = appStateView.getDescription();
        boolean usbTetherEnabled = appStateView.isInstalled() && label != null && !label.isEmpty();
        boolean wifiTetherEnabled = appStateView.isUpdating() && description != null && !description.isEmpty();
        UsageSnapshot uSnapshot = new UsageSnapshot();
        uSnapshot.wifiStats = appCounters;
        uSnapshot.airStats = interfaceCounters;
        uSnapshot.mobileNetwork = appStateView.getPrimaryEntity();
        uSnapshot.deviceStats = appStateView.getCategory();
        uSnapshot.timestamp = DateUtil.startOfHour(date);
        uSnapshot.appStats = appStateView.getDetails();
        uSnapshot.timeZoneOffset = DateUtil.getCurrentOffsetSeconds();
        uSnapshot.usageStats = reportInputs.getStartRecord();
        uSnapshot.isRoaming = appStateView.isHidden();
        uSnapshot.mobileSubscriber = appStateView.getStatus();
        uSnapshot.primaryFlag = usbTetherEnabled;
        uSnapshot.secondaryFlag = wifiTetherEnabled;
        uSnapshot.label = label;
        uSnapshot.groupKey = description;
        uSnapshot.roamingStats = resolvePlanConfig(appStateView);
        Logger2.i("DataUsageCollector", "snapshot.PlanConfig: " + uSnapshot.roamingStats);
        return uSnapshot;
    }

    /**
     * Clearing the cache and the pending deltas together with the baseline matters: deltas against
     * the new baseline start from zero, so stale pending values would hide new bytes.
     */
    private void updateLastUsageSnapshot(InterfaceStatsMap appCounters, InterfaceStatsMap interfaceCounters, Date date) {
        Logger2.i("DataUsageCollector", "updateLastUsageSnapshot");
        UsageSnapshot createSnapshot = createSnapshot(appCounters, interfaceCounters, date);
        setSnapshot(createSnapshot);
        this.recordsByKey.clear();
        this.pendingDeltas = null;
    }

    /**
     * Wi-Fi takes priority over mobile. isHidden picks the true lookup for Wi-Fi and "Roaming" for
     * mobile. Returns null when neither connection is up.
     */
    private PlanConfig resolvePlanConfig(AppStateView appStateView) {
        PlanConfig planConfig;
        if (appStateView.isEnabled()) {
            planConfig = appStateView.isHidden() ? getParent().findEntity("Wifi", true) : getParent().findEntity("Wifi", false);
        } else if (appStateView.isVisible()) {
            planConfig = appStateView.isHidden() ? getParent().findEntity("Roaming", true) : getParent().findEntity("Mobile", false);
        } else {
            planConfig = null;
        }
        if (planConfig == null) {
            Logger2.e("DataUsageCollector", "planConfig == null. getIsWifiConnected: " + appStateView.isEnabled() + ". getIsMobileConnected: " + appStateView.isVisible());
        }
        return planConfig;
    }

    /**
     * Holds the queue lock while it calls clearStoredStats on every queued listener. It runs only
     * on hour rollover.
     */
    private void notifyStopListeners() {
        synchronized (this.queue) {
            Iterator<Listener<?>> it = this.queue.iterator();
            while (it.hasNext()) {
                ((StatsTask) it.next()).clearStoredStats();
            }
        }
    }

    /**
     * Holds the queue lock while it calls flushStats on every queued listener. It runs on every
     * timer tick.
     */
    private void notifyRefreshListeners() {
        synchronized (this.queue) {
            Iterator<Listener<?>> it = this.queue.iterator();
            while (it.hasNext()) {
                ((StatsTask) it.next()).flushStats();
            }
        }
    }

    /**
     * Returns true as soon as one stored interface counter is missing from the current counters or
     * is lower in rx or tx. A missing snapshot or missing counters give false.
     */
    private static boolean hasUsageRegressed(UsageSnapshot usageSnapshot, InterfaceStatsMap interfaceCounters) {
        if (usageSnapshot == null || usageSnapshot.airStats == null) {
            return false;
        }
        for (InterfaceStats lastCounter : usageSnapshot.airStats.getEntries()) {
            InterfaceStats currentCounter = interfaceCounters.getByKey(lastCounter.key());
            if (currentCounter == null || currentCounter.rxBytes < lastCounter.rxBytes || currentCounter.txBytes < lastCounter.txBytes) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stored as wall-clock milliseconds. The start message compares it with the boot time and with
     * the current time.
     */
    private void updateEngineHealthCheckTime() {
        UsageStore settings = getSettings();
        if (settings != null) {
            Logger2.i("DataUsageCollector", "<-> updateOrInitEngineHealthCheckTime()");
            settings.updatePersistentContext("engine_health_check_time", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Reads the stored snapshot through snapshotStore and does not keep the result. snapshotStore
     * is set during the start message.
     */
    public final void flushSnapshot() {
        this.snapshotStore.readSnapshotFromFile(getSettings());
    }
}

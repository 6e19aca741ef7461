/*
 * Decides from repeated Wi-Fi scans when the device has entered a shop and when another scene has
 * appeared, then asks a server for that shop's scene data and records each outcome in a
 * LocationReport. Entry detection runs through recordNewSsids and checkSsidsForShop, which keep
 * per-SSID ScanState across calls and, once an SSID qualifies, pass its APs through
 * buildApListAndUpload to requestScene. detectShop runs a chain of filters over each scan and
 * counts how many consecutive rounds each remaining SSID shows up. A server reply either installs
 * the returned scene as currentScene and reports it, or blacklists the sent APs and falls back
 * through handleShopState. Along these paths the integer state field moves between 810, 820 and
 * 830, and all of this shared state lives on the one instance.
 */
package com.lorleza.geek.upload;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorleza.geek.R;
import com.lorleza.geek.callback.SessionDispatcher;
import com.lorleza.geek.config.ReportKeys;
import com.lorleza.geek.config.SdkConfig;
import com.lorleza.geek.http.RequestListeners;
import com.lorleza.geek.http.VolleyHolder;
import com.lorleza.geek.http.WifiJsonCodec;
import com.lorleza.geek.model.ApRecord;
import com.lorleza.geek.model.ConnectionInfo;
import com.lorleza.geek.model.LocationReport;
import com.lorleza.geek.model.PoiItem;
import com.lorleza.geek.model.ScanState;
import com.lorleza.geek.wifi.JsonUtils;
import com.lorleza.geek.wifi.Logger;
import com.lorleza.geek.wifi.WifiConnector;
import com.lorleza.lib.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSceneDetector {
    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile ShopSceneDetector instance = null;
    /**
     * Number of consecutive detectShop rounds that left at least one candidate AP; resetState sets
     * it back to 0.
     */
    private int scanRound;
    int sceneCheckCount;
    int sceneCheckTotal;
    boolean isShopLocked;
    boolean isSceneDetected;
    int apCount;
    int apMatchCount;
    int apSkipCount;
    ConnectionInfo previousScene;
    ConnectionInfo currentScene;
    String currentSsid;
    String pendingSsid;
    /**
     * When true, a successful scene response copies the old currentScene into previousScene before
     * replacing it.
     */
    boolean sceneChanged = false;
    long lastScanTime;
    /**
     * Report being built for the shop now being detected; createRecordFromState replaces it, and
     * requestScene and its callbacks fill it in.
     */
    LocationReport currentRecord;
    /**
     * Reported records keyed by scene id, filled by reportScene.
     */
    Map<String, LocationReport> sceneRecords = new HashMap<>();
    /**
     * Per-SSID entry-check state. A LinkedHashMap keeps iteration order, which matters because
     * checkSsidsForShop stops at the first SSID that qualifies. sortSsidMap reorders it by signal
     * strength.
     */
    Map<String, ScanState> ssidStats = new LinkedHashMap<>();
    /**
     * How many detectShop rounds each SSID has appeared in since the last resetState.
     */
    Map<String, Integer> ssidCounts = new HashMap<>();
    /**
     * Subtracted from the response time to log the request duration in whole seconds.
     */
    long requestStartTime;
    /**
     * Scenes keyed by scene id; prepareSceneRequest adds a scene only the first time its id is
     * seen.
     */
    Map<String, ConnectionInfo> scenesBySsid = new HashMap<>();
    /**
     * BSSIDs the server gave no scene for. They are dropped by filterBlacklistedAps and
     * getSsidScanResults, and the list is cleared when a scene is accepted.
     */
    private List<String> blacklistBssids = new ArrayList<>();
    boolean logEnabled = true;
    /**
     * Starts at 810; checkSsidsForShop sets 830 before a request, and success and failure paths
     * set 820 or 810.
     */
    int state = 810;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static ShopSceneDetector getInstance() {
        if (instance == null) {
            synchronized (ShopSceneDetector.class) {
                if (instance == null) {
                    instance = new ShopSceneDetector();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when no scan result's unquoted SSID equals currentSsid. A null list or a
     * null currentSsid gives false, so "not missing" is the default. An empty list gives true.
     */
    static boolean isSsidMissing(String currentSsid, List<ScanResult> newScanResult) {
        if (newScanResult == null || currentSsid == null) {
            return false;
        }
        boolean isMissing = true;
        for (ScanResult newScanResultItem : newScanResult) {
            if (WifiController.getInstance().stripQuotes(newScanResultItem.SSID).equals(currentSsid)) {
                isMissing = false;
            }
        }
        return isMissing;
    }

    /**
     * Picks the strongest AP among SSIDs counted in at least 3 detectShop rounds. Example: counts
     * {A:3, B:2} and results A at -60 and A at -50 give the -50 result, and B is never considered.
     * It returns null for a null map, null scan results or no qualifying AP.
     */
    final ScanResult selectBestAp(Map<String, Integer> ssidCounts) {
        if (ssidCounts != null) {
            List<ScanResult> results = WifiController.getInstance().getScanResults();
            List<ScanResult> filteredResults = null;
            if (results != null) {
                filteredResults = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : ssidCounts.entrySet()) {
                    String ssid = entry.getKey();
                    Integer count = entry.getValue();
                    if (count >= 3) {
                        for (ScanResult result : results) {
                            if (ssid != null && ssid.equals(WifiController.getInstance().stripQuotes(result.SSID))) {
                                filteredResults.add(result);
                            }
                        }
                    }
                }
            }
            if (filteredResults != null && filteredResults.size() > 0) {
                // Sorts by level in descending order, so index 0 is the strongest signal.
                Collections.sort(filteredResults, new Comparator() {
                    @Override
                    public final int compare(Object lhs, Object rhs) {
                        ScanResult a = (ScanResult) lhs;
                        ScanResult b = (ScanResult) rhs;
                        return a.level > b.level ? -1 : (a.level == b.level ? 0 : 1);
                    }
                });
                ScanResult bestScanResult = filteredResults.get(0);
                return bestScanResult;
            }
            return null;
        }
        return null;
    }

    /**
     * Checks, usually while in a shop, whether another scene's AP keeps appearing. Each scan is
     * filtered, and every filter that leaves nothing resets the round count. The method returns
     * true once some SSID has been present in every round for 3 or more rounds. Example: A is seen
     * in rounds 1, 2 and 3, so its count 3 equals scanRound 3 and the result is true. If A misses
     * round 2 while B appears, the counts are A=1 and B=1 with scanRound 2, nothing matches, and
     * the state resets.
     */
    final boolean detectShop(List<ScanResult> newScanResult) {
        boolean result = false;
        if (InitManager.getInstance().debugEnabled) {
            Context ctx = InitManager.getInstance().context;
            if (ctx != null) {
                Logger.log(ctx.getString(R.string.geek_sdk_log_the_current_scene, currentSsid));
            }
        }
        List<ScanResult> filteredScanResult;
        List<String> ssids;
        // The current shop's own SSID and every id in currentScene.sceneIds are excluded so the
        // shop itself cannot count as a new scene. This branch reads currentScene, so it must be
        // non-null whenever currentSsid is set.
        if (currentSsid != null) {
            filteredScanResult = null;
            if (newScanResult != null) {
                filteredScanResult = new ArrayList<>();
                ssids = currentScene.sceneIds;
                for (ScanResult scanResult : newScanResult) {
                    String ssid = WifiController.getInstance().stripQuotes(scanResult.SSID);
                    if (!currentSsid.equals(ssid)) {
                        if (ssids == null) {
                            filteredScanResult.add(scanResult);
                        } else if (!ssids.contains(ssid)) {
                            filteredScanResult.add(scanResult);
                        }
                    }
                }
            }
        } else {
            // With no current shop, the whole scan goes on to the filters unchanged.
            filteredScanResult = newScanResult;
        }
        if (filteredScanResult == null || filteredScanResult.size() == 0) {
            resetState();
        } else {
            // Filter order: blacklisted BSSIDs, then one strongest AP per SSID, then the level
            // threshold, then the allow list. Any empty result clears the counts through
            // resetState.
            List<ScanResult> filteredScanResultItem = filterBlacklistedAps(filteredScanResult);
            if (filteredScanResultItem == null || filteredScanResultItem.size() == 0) {
                resetState();
            } else {
                List<ScanResult> filteredListByLevel = filterDuplicateSsids(filteredScanResultItem);
                if (filteredListByLevel == null || filteredListByLevel.size() == 0) {
                    resetState();
                } else {
                    List<ScanResult> fListByLevel = WifiController.getInstance().filterByLevel(filteredListByLevel, SdkConfig.rssiExcellentThreshold);
                    if (fListByLevel.size() == 0) {
                        resetState();
                    } else {
                        List<ScanResult> listByDb = filterByDatabase(fListByLevel);
                        if (listByDb == null || listByDb.size() == 0) {
                            resetState();
                        } else {
                            if (listByDb != null && listByDb.size() > 0) {
                                // A round is counted only when the allow-list filter leaves at
                                // least one AP.
                                scanRound++;
                                // ssidKey is a live view of ssidCounts' keys, so SSIDs added in
                                // this loop are visible to it. Because filterDuplicateSsids leaves
                                // one AP per SSID, each SSID is counted at most once per round.
                                Set<String> ssidKey = ssidCounts.keySet();
                                for (ScanResult scanResultItem : listByDb) {
                                    String ssid = WifiController.getInstance().stripQuotes(scanResultItem.SSID);
                                    ScanState scanState = ssidStats.get(ssid);
                                    if (scanState == null) {
                                        scanState = new ScanState();
                                        scanState.lastResult = scanResultItem;
                                        scanState.results.add(scanResultItem);
                                        scanState.startTime = System.currentTimeMillis();
                                        ssidStats.put(ssid, scanState);
                                        if (InitManager.getInstance().debugEnabled) {
                                            Context ctx = InitManager.getInstance().context;
                                            if (ctx != null) {
                                                Logger.log(ctx.getString(R.string.geek_sdk_log_add_ssid_to_map, ssid));
                                            }
                                        }
                                    }
                                    // First sighting starts at 1, and later rounds add 1.
                                    int count = !ssidKey.contains(ssid) ? 1 : ssidCounts.get(ssid) + 1;
                                    ssidCounts.put(ssid, count);
                                }
                                for (String key : ssidKey) {
                                    if (InitManager.getInstance().debugEnabled) {
                                        Context ctx = InitManager.getInstance().context;
                                        if (ctx != null) {
                                            Logger.log(ctx.getString(R.string.geek_sdk_log_traverse_ssid_map, scanRound, key, ssidCounts.get(key)));
                                        }
                                    }
                                }
                                // A count equal to scanRound means that SSID appeared in every
                                // round since the last reset.
                                if (ssidCounts.values().contains(scanRound)) {
                                    if (scanRound >= 3) {
                                        if (InitManager.getInstance().debugEnabled) {
                                            Context ctx = InitManager.getInstance().context;
                                            if (ctx != null) {
                                                Logger.log(ctx.getString(R.string.geek_sdk_log_reach_other_scene_appear_condition_when_leave_shop));
                                            }
                                        }
                                        result = true;
                                    } else {
                                        // Fewer than 3 rounds so far: another scan is requested on
                                        // the main thread after 4000 ms and this call returns
                                        // false. The next scan result is expected to call back
                                        // into this method.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                startWifiScan();
                                            }
                                        }, 4000);
                                    }
                                } else {
                                    // No SSID has been present in every round, so counting starts
                                    // over.
                                    resetState();
                                    if (InitManager.getInstance().debugEnabled) {
                                        Context ctx = InitManager.getInstance().context;
                                        if (ctx != null) {
                                            Logger.log(ctx.getString(R.string.geek_sdk_log_not_reach_other_scene_appear_condition_when_leave_shop));
                                        }
                                    }
                                }
                                return result;
                            } else {
                                return result;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Clears both per-SSID maps and the round count. This discards entry-check progress in
     * ssidStats as well as detectShop counts.
     */
    final void resetState() {
        ssidCounts.clear();
        ssidStats.clear();
        scanRound = 0;
    }

    static void setFinishTime(long finishTime, LocationReport record) {
        if (record != null) {
            record.device.finishTime = String.valueOf(finishTime);
        }
    }

    /**
     * Stamps the completion time, report id and session id, then hands the record to
     * UploadManager's cache.
     */
    final void finishReport(LocationReport record) {
        long finishTime = System.currentTimeMillis();
        setCompleteTime(finishTime, record);
        applyStoredCode(record);
        setSessionId(record);
        UploadManager.getInstance().cacheRecord(record);
    }

    static void setCompleteTime(long completeTime, LocationReport record) {
        if (record != null) {
            record.device.completeTime = String.valueOf(completeTime);
        }
    }

    /**
     * Asks WifiController to schedule a scan; results reach this class only through later calls.
     */
    static void startWifiScan() {
        WifiController.getInstance().scheduleScan();
        if (InitManager.getInstance().debugEnabled) {
            Context ctx = InitManager.getInstance().context;
            if (ctx != null) {
                Logger.log(ctx.getString(R.string.geek_sdk_log_start_scan_wifi));
            }
        }
    }

    /**
     * Keeps one AP per non-empty SSID, the one with the highest level. A tie keeps the first one
     * seen, and APs with an empty SSID are dropped. Example: A at -70 then A at -60 keeps the -60
     * AP. The output order comes from a HashMap and is not the input order. A null list gives
     * null.
     */
    static List<ScanResult> filterDuplicateSsids(List<ScanResult> list) {
        if (list != null) {
            Map<String, ScanResult> pickedMap = new HashMap<>();
            for (ScanResult ap : list) {
                String ssid = WifiController.getInstance().stripQuotes(ap.SSID);
                int level = ap.level;
                if (!TextUtils.isEmpty(ssid)) {
                    ScanResult p = pickedMap.get(ssid);
                    if (p == null) {
                        pickedMap.put(ssid, ap);
                    } else {
                        int pLevel = p.level;
                        if (level > pLevel) {
                            pickedMap.put(ssid, ap);
                            if (InitManager.getInstance().debugEnabled) {
                                Context context = InitManager.getInstance().context;
                                if (context != null) {
                                    Logger.log(context.getResources().getString(R.string.geek_sdk_log_filter_duplicate_ap, ssid, p.BSSID, pLevel));
                                }
                            }
                        } else if (InitManager.getInstance().debugEnabled) {
                            Context context2 = InitManager.getInstance().context;
                            if (context2 != null) {
                                Logger.log(context2.getResources().getString(R.string.geek_sdk_log_filter_duplicate_ap, ssid, ap.BSSID, level));
                            }
                        }
                    }
                }
            }
            return new ArrayList(pickedMap.values());
        }
        return null;
    }

    /**
     * With an empty blacklist the input list itself is returned rather than a copy. Otherwise it
     * returns a new list without APs whose BSSID exactly matches a blacklist entry.
     */
    final List<ScanResult> filterBlacklistedAps(List<ScanResult> inputList) {
        List<ScanResult> result = null;
        if (inputList != null && blacklistBssids != null && blacklistBssids.size() > 0) {
            result = new ArrayList<>();
            for (ScanResult scanResult : inputList) {
                String ssid = WifiController.getInstance().stripQuotes(scanResult.SSID);
                String bssid = scanResult.BSSID;
                boolean isBlacklisted = false;
                Iterator<String> iterator = blacklistBssids.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    String b = iterator.next();
                    if (b.equals(bssid)) {
                        isBlacklisted = true;
                        break;
                    }
                }
                if (isBlacklisted) {
                    if (InitManager.getInstance().debugEnabled) {
                        Context ctx = InitManager.getInstance().context;
                        if (ctx != null) {
                            Logger.log(ctx.getString(R.string.geek_sdk_log_ssid_is_black_ap, ssid, bssid));
                        }
                    }
                } else {
                    result.add(scanResult);
                }
            }
            return result;
        }
        return inputList;
    }

    static void setStartTime(long startTime, LocationReport record) {
        if (record != null) {
            record.device.startTime = String.valueOf(startTime);
        }
    }

    /**
     * Adds a fresh ScanState, seeded with the current result and time, for each SSID not yet
     * tracked, then runs the entry checks on the same scan. The list must be non-null. A newly
     * added SSID is checked against the same scan at once, so its first check appends a duplicate
     * entry with no rise.
     */
    final void recordNewSsids(List<ScanResult> newScanResult) {
        for (ScanResult newScanResultItem : newScanResult) {
            String newScanResultItemSsid = WifiController.getInstance().stripQuotes(newScanResultItem.SSID);
            ScanState user = ssidStats.get(newScanResultItemSsid);
            if (user == null) {
                user = new ScanState();
                user.lastResult = newScanResultItem;
                user.results.add(newScanResultItem);
                user.startTime = System.currentTimeMillis();
                ssidStats.put(newScanResultItemSsid, user);
                if (InitManager.getInstance().debugEnabled) {
                    Context ctx = InitManager.getInstance().context;
                    if (ctx != null) {
                        Logger.log(ctx.getString(R.string.geek_sdk_log_add_ssid_to_map, newScanResultItemSsid));
                    }
                }
            }
        }
        checkSsidsForShop(newScanResult);
    }

    /**
     * Advances each tracked SSID through two phases. Before entry is confirmed, it counts checks
     * and rising signals. After entry, it counts checks with a strong signal. The loop stops at
     * the first SSID judged to be the shop, leaving later entries untouched for this call.
     * Removals wait until after the loop, because removing from the map while iterating its entry
     * set would throw ConcurrentModificationException.
     */
    final void checkSsidsForShop(List<ScanResult> results) {
        boolean mapChanged = false;
        List<String> ssidsToRemove = new ArrayList<>();
        Set<Map.Entry<String, ScanState>> entries = ssidStats.entrySet();
        if (InitManager.getInstance().debugEnabled) {
            Context ctx = InitManager.getInstance().context;
            if (ctx != null) {
                Logger.log(ctx.getString(R.string.geek_sdk_log_traversal_wifi_to_check_enter_shop_logic, entries.size()));
            }
        }
        boolean isEntered = false;
        for (Map.Entry<String, ScanState> entry : entries) {
            String ssid = entry.getKey();
            ScanState state = entry.getValue();
            ScanResult currentResult = findScanResultBySsid(ssid, results);
            // Phase one: entry not yet confirmed. errorCount counts every check, whether or not
            // the SSID is in this scan.
            if (!state.scanning) {
                if (InitManager.getInstance().debugEnabled) {
                    Context ctx2 = InitManager.getInstance().context;
                    if (ctx2 != null) {
                        Logger.log(ctx2.getString(R.string.geek_sdk_log_wifi_on_enter_shop_logic, ssid));
                    }
                }
                state.errorCount++;
                if (currentResult != null) {
                    state.lastResult = currentResult;
                    // scanCount goes up only when this level is strictly higher than the last
                    // stored one. An absent SSID adds nothing to results.
                    ScanResult lastResult = state.results.getLast();
                    if (lastResult != null && currentResult.level > lastResult.level) {
                        state.scanCount++;
                    }
                    state.results.add(currentResult);
                }
                if (InitManager.getInstance().debugEnabled) {
                    Context ctx3 = InitManager.getInstance().context;
                    if (ctx3 != null) {
                        Logger.log(ctx3.getString(R.string.geek_sdk_log_wifi_detail_on_enter_shop_logic, ssid, state.errorCount, state.scanCount));
                    }
                }
                // At the 4th check the signal trend is judged. If it fails, the SSID stays for one
                // more check, and at the 5th it is either accepted for a uniformly strong signal
                // or dropped.
                if (state.errorCount >= 4) {
                    state.scanning = isEnteredShop(state);
                    if (state.scanning) {
                        if (InitManager.getInstance().debugEnabled) {
                            Context ctx4 = InitManager.getInstance().context;
                            if (ctx4 != null) {
                                Logger.log(ctx4.getString(R.string.geek_sdk_log_ssid_enter_shop, ssid));
                            }
                        }
                        state.lastScanTime = System.currentTimeMillis();
                        // level and state are reused as phase-two counters, so they restart at 0
                        // when entry is confirmed.
                        state.level = 0;
                        state.state = 0;
                        mapChanged = true;
                    } else {
                        if (InitManager.getInstance().debugEnabled) {
                            Context ctx5 = InitManager.getInstance().context;
                            if (ctx5 != null) {
                                Logger.log(ctx5.getString(R.string.geek_sdk_log_ssid_next_enter_shop_logic, ssid));
                            }
                        }
                        if (state.errorCount >= 5) {
                            if (isLevelAlwaysStrong(state)) {
                                state.scanning = true;
                                state.lastScanTime = System.currentTimeMillis();
                                mapChanged = true;
                                if (InitManager.getInstance().debugEnabled) {
                                    Context ctx6 = InitManager.getInstance().context;
                                    if (ctx6 != null) {
                                        Logger.log(ctx6.getString(R.string.geek_sdk_log_ssid_level_always_strong_enter_shop, ssid));
                                    }
                                }
                            } else {
                                ssidsToRemove.add(ssid);
                                if (InitManager.getInstance().debugEnabled) {
                                    Context ctx7 = InitManager.getInstance().context;
                                    if (ctx7 != null) {
                                        Logger.log(ctx7.getString(R.string.geek_sdk_log_wifi_reach_max_check_count, ssid));
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (InitManager.getInstance().debugEnabled) {
                    Context ctx8 = InitManager.getInstance().context;
                    if (ctx8 != null) {
                        Logger.log(ctx8.getString(R.string.geek_sdk_log_wifi_on_at_shop_logic, ssid));
                    }
                }
                // With the shop not locked, a confirmed SSID that is visible in this scan becomes
                // the shop straight away, without the phase-two counting below.
                if (!isShopLocked && currentResult != null) {
                    currentSsid = WifiController.getInstance().stripQuotes(currentResult.SSID);
                    createRecordFromState(state);
                    if (InitManager.getInstance().debugEnabled) {
                        Context ctx9 = InitManager.getInstance().context;
                        if (ctx9 != null) {
                            Logger.log(ctx9.getString(R.string.geek_sdk_log_skip_at_shop_logic, ssid));
                        }
                    }
                    isEntered = true;
                    break;
                }
                // level counts phase-two checks, and state counts those where the SSID was visible
                // above rssiGoodThreshold.
                state.level++;
                if (currentResult != null && currentResult.level > SdkConfig.rssiGoodThreshold) {
                    state.state++;
                }
                if (InitManager.getInstance().debugEnabled) {
                    Context ctx10 = InitManager.getInstance().context;
                    if (ctx10 != null) {
                        Logger.log(ctx10.getString(R.string.geek_sdk_log_wifi_detail_on_at_shop_logic, ssid, state.level, state.state, Integer.valueOf(SdkConfig.rssiGoodThreshold)));
                    }
                }
                if (state.level > 0) {
                    // A visible SSID with at least one strong check is taken as the shop.
                    // Otherwise it is removed once it has had 2 phase-two checks. Example: level 2
                    // with state 0 removes it, and level 1 with state 1 and visible enters.
                    if (state.state <= 0 || currentResult == null) {
                        if (state.level >= 2) {
                            ssidsToRemove.add(ssid);
                            if (InitManager.getInstance().debugEnabled) {
                                Context ctx11 = InitManager.getInstance().context;
                                if (ctx11 != null) {
                                    Logger.log(ctx11.getString(R.string.geek_sdk_log_wifi_reach_max_check_count, ssid));
                                }
                            }
                        }
                    } else {
                        currentSsid = WifiController.getInstance().stripQuotes(currentResult.SSID);
                        createRecordFromState(state);
                        if (InitManager.getInstance().debugEnabled) {
                            Context ctx12 = InitManager.getInstance().context;
                            if (ctx12 != null) {
                                Logger.log(ctx12.getString(R.string.geek_sdk_log_ssid_at_shop, ssid));
                            }
                        }
                        isEntered = true;
                        break;
                    }
                } else {
                    continue;
                }
            }
        }
        for (String ssid2 : ssidsToRemove) {
            ssidStats.remove(ssid2);
            if (InitManager.getInstance().debugEnabled) {
                Context ctx13 = InitManager.getInstance().context;
                if (ctx13 != null) {
                    Logger.log(ctx13.getString(R.string.geek_sdk_log_ssid_remove_from_map, ssid2));
                }
            }
        }
        // Reordering by the last seen level puts the strongest SSIDs first, so the next call's
        // break favours them.
        if (mapChanged) {
            ssidStats = sortSsidMap();
        }
        if (isEntered) {
            if (InitManager.getInstance().debugEnabled) {
                Context ctx14 = InitManager.getInstance().context;
                if (ctx14 != null) {
                    Logger.log(ctx14.getString(R.string.geek_sdk_log_ssid_at_shop_start_to_query_scene_data));
                }
            }
            // Only the APs sharing the chosen SSID are sent, minus blacklisted BSSIDs.
            state = 830;
            buildApListAndUpload(getSsidScanResults(currentSsid));
        }
    }

    /**
     * Rebuilds the same LinkedHashMap in descending order of each entry's lastResult level and
     * returns that same map object. lastResult is set whenever a ScanState is created here, so it
     * is never null.
     */
    private Map<String, ScanState> sortSsidMap() {
        ArrayList<Map.Entry<String, ScanState>> tempList = new ArrayList<>(ssidStats.entrySet());
        Collections.sort(tempList, new Comparator() {
            @Override
            public final int compare(Object lhs, Object rhs) {
                Map.Entry<String, ScanState> a = (Map.Entry) lhs;
                Map.Entry<String, ScanState> b = (Map.Entry) rhs;
                return b.getValue().lastResult.level - a.getValue().lastResult.level;
            }
        });
        ssidStats.clear();
        for (int i = 0; i < tempList.size(); i++) {
            String tempSsid = tempList.get(i).getKey();
            ScanState tempState = tempList.get(i).getValue();
            ssidStats.put(tempSsid, tempState);
            if (tempState.scanning) {
                if (InitManager.getInstance().debugEnabled) {
                    Context ctx = InitManager.getInstance().context;
                    if (ctx != null) {
                        Logger.log(ctx.getString(R.string.geek_sdk_log_traverse_all_ssid_reach_enter_shop, tempSsid, tempState.lastResult.level));
                    }
                }
            }
        }
        return ssidStats;
    }

    /**
     * The 30% test passes only with scanCount of 2 or more (1 gives 25, 2 gives 50). Example:
     * levels -80, -75, -78, -70 rise twice, giving 50%, and the last -70 is at least the first
     * -80, so the result is true.
     */
    private static boolean isEnteredShop(ScanState state) {
        boolean isEntered = false;
        // More than 30% of the four checks must show a rising signal, and the last level must not be below the first
        if (state != null && state.scanCount * 100.0F / 4.0F > 30.0F) {
            LinkedList<ScanResult> stateResults = state.results;
            if (stateResults != null) {
                ScanResult first = stateResults.getFirst();
                ScanResult last = stateResults.getLast();
                if (first != null && last != null) {
                    isEntered = last.level >= first.level;
                }
            }
        }
        return isEntered;
    }

    /**
     * True only when every stored level is at or above cellRssiStrongThreshold. An empty results
     * list gives true, and a null state gives false.
     */
    private static boolean isLevelAlwaysStrong(ScanState state) {
        if (state != null) {
            for (ScanResult scanResult : state.results) {
                if (scanResult.level < SdkConfig.cellRssiStrongThreshold) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces currentRecord with a new report stamped with the SSID's first-seen time, its
     * entry-confirmation time and the current time. A null state leaves currentRecord as it was.
     */
    void createRecordFromState(ScanState state) {
        if (state != null) {
            currentRecord = new LocationReport();
            setStartTime(state.startTime, currentRecord);
            setLastScanTime(state.lastScanTime, currentRecord);
            setReportTime(currentRecord);
        }
    }

    static void setReportTime(LocationReport record) {
        if (record != null) {
            long reportTime = System.currentTimeMillis();
            record.device.reportTime = String.valueOf(reportTime);
        }
    }

    static void setLastScanTime(long completeTime, LocationReport record) {
        if (record != null) {
            record.device.lastScanTime = String.valueOf(completeTime);
        }
    }

    /**
     * Returns every AP whose unquoted SSID matches, so several BSSIDs of one network are all
     * included, except blacklisted BSSIDs. A null ssid or null scan results give null.
     */
    List<ScanResult> getSsidScanResults(String ssid) {
        if (ssid != null) {
            List<ScanResult> results = WifiController.getInstance().getScanResults();
            List<ScanResult> filtered = null;
            if (results != null) {
                filtered = new ArrayList<>();
                for (ScanResult result : results) {
                    if (ssid.equals(WifiController.getInstance().stripQuotes(result.SSID)) && !blacklistBssids.contains(result.BSSID)) {
                        filtered.add(result);
                    }
                }
            }
            return filtered;
        }
        return null;
    }

    /**
     * Returns the first AP whose unquoted SSID equals target, or null.
     */
    static ScanResult findScanResultBySsid(String target, List<ScanResult> list) {
        if (list != null && target != null) {
            for (ScanResult item : list) {
                if (target.equals(WifiController.getInstance().stripQuotes(item.SSID))) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    final void resetCounters() {
        sceneCheckCount = 0;
        sceneCheckTotal = 0;
        isSceneDetected = false;
    }

    final void resetApCounters() {
        apCount = 0;
        apMatchCount = 0;
        apSkipCount = 0;
    }

    /**
     * Turns each ScanResult into an ApRecord and passes the list to requestScene. The record's
     * ssid field receives the BSSID, which is why addBlacklistBssids later stores BSSIDs from it.
     * The list must be non-null.
     */
    void buildApListAndUpload(List<ScanResult> scanResults) {
        ArrayList<ApRecord> apList = new ArrayList<>();
        for (ScanResult scanResult : scanResults) {
            ApRecord scanItem = new ApRecord();
            scanItem.mac = WifiController.getInstance().stripQuotes(scanResult.SSID);
            scanItem.ssid = scanResult.BSSID;
            scanItem.channel = scanResult.frequency;
            scanItem.frequency = scanResult.level;
            String capabilities = scanResult.capabilities;
            int rssi = 0;
            if (capabilities != null) {
                if (capabilities.toUpperCase().contains("")) {
                    rssi = 1;
                } else if (capabilities.toUpperCase().contains("")) {
                    rssi = 2;
                } else if (capabilities.toUpperCase().contains("")) {
                    rssi = 3;
                }
            }
            scanItem.rssi = rssi;
            apList.add(scanItem);
        }
        requestScene(apList);
    }

    /**
     * Attaches the AP list to currentRecord, sends the location request, and routes the reply. A
     * valid scene goes through the Wi-Fi poll to prepareSceneRequest and reportScene. A refusal or
     * an empty answer blacklists the sent APs. A failed request goes to AuthChecker. The request
     * body is built from apList on its own, so it is sent even when no record exists.
     */
    public final void requestScene(List<ApRecord> apList) {
        LocationReport record = currentRecord;
        // wifiList is filled only when there is a record and at least one AP. A JSON error on one
        // item still appends that item's partly filled object.
        if (record != null && apList != null && apList.size() > 0) {
            JSONArray apListJson = new JSONArray();
            int len = apList.size();
            for (int i = 0; i < len; i++) {
                ApRecord item = apList.get(i);
                JSONObject itemJson = new JSONObject();
                if (item != null) {
                    try {
                        itemJson.put(ReportKeys.AP_MAC, item.mac);
                        itemJson.put(ReportKeys.AP_SSID, item.ssid);
                        itemJson.put(ReportKeys.AP_RSSI, item.rssi);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                apListJson.put(itemJson);
            }
            record.wifiList = apListJson;
        }
        // A new random id per request, stored on the record and also passed into the request body.
        String requestId = UUID.randomUUID().toString();
        setRequestUrl(requestId, record);
        final String url = AuthChecker.getInstance().buildPingUrl();
        if (record != null) {
            record.network.pingUrl = url;
        }
        // The list and record are captured in finals so the callbacks act on this request's values
        // even if currentRecord is replaced meanwhile.
        final List<ApRecord> requestList = apList;
        final LocationReport report = record;
        VolleyHolder.sendLocationRequest(url, WifiJsonCodec.buildReportJson(apList, requestId), new RequestListeners.HttpCallback() {
            @Override
            public final void onSuccess(String response) {
                if (report != null) {
                    // Any onSuccess call is recorded as HTTP 200.
                    report.carrier.httpCode = String.valueOf(200);
                }
                if (!TextUtils.isEmpty(response)) {
                    WifiJsonCodec.ReportResult result = WifiJsonCodec.parseReportResult(response);
                    int code = result.code;
                    String msg = result.message;
                    if (!TextUtils.isEmpty(msg) && report != null) {
                        report.carrier.message = msg;
                    }
                    // Code 0 means a scene may be present. Missing detail or an empty POI list is
                    // treated like no scene, with status 3002. Code 1 is a refusal with status 2.
                    // Any other code only updates the record's HTTP code and message.
                    if (code == 0) {
                        ConnectionInfo parsed = result.detail;
                        if (parsed == null) {
                            handleEmptySceneInfo(response, requestList, report);
                            return;
                        }
                        if (parsed != null && report != null) {
                            String province = parsed.provinceName;
                            report.carrier.province = province;
                            long provinceTime = parsed.provinceTime;
                            report.carrier.provinceTime = String.valueOf(provinceTime);
                            String city = parsed.cityName;
                            report.carrier.city = city;
                            long cityTime = parsed.cityTime;
                            report.carrier.cityTime = String.valueOf(cityTime);
                        }
                        List<PoiItem> poiList = parsed.poiList;
                        if (poiList == null || poiList.size() <= 0) {
                            handleEmptySceneInfo(response, requestList, report);
                            return;
                        }
                        // Entry tracking is cleared before the new scene is installed, so the old
                        // candidates don't carry over.
                        clearSsidMap();
                        if (pendingSsid != null) {
                            SessionDispatcher.getInstance().notifyStart();
                            InitManager.getInstance().dispatch(103, null);
                        }
                        if (sceneChanged) {
                            previousScene = currentScene;
                        }
                        long endTime = System.currentTimeMillis();
                        long duration = endTime - requestStartTime;
                        if (InitManager.getInstance().debugEnabled) {
                            Context ctx = InitManager.getInstance().context;
                            if (ctx != null) {
                                Logger.log(ctx.getResources().getString(R.string.geek_sdk_log_time_of_get_scene_data, duration / 1000));
                            }
                        }
                        currentScene = parsed;
                        currentScene.needsUpdate = false;
                        if (InitManager.getInstance().debugEnabled) {
                            Context ctx2 = InitManager.getInstance().context;
                            if (ctx2 != null) {
                                Logger.log(ctx2.getString(R.string.geek_sdk_log_show_scene_from_server, currentScene.sceneName));
                            }
                        }
                        if (currentScene.sceneIds == null) {
                            currentScene.sceneIds = new ArrayList<>();
                        }
                        if (!currentScene.sceneIds.contains(currentScene.sceneId)) {
                            currentScene.sceneIds.add(currentScene.sceneId);
                        }
                        // Polling uses the scene's id list, which now also holds its own sceneId.
                        // prepareSceneRequest runs before reportScene because it appends to
                        // baseUrl, which reportScene then copies into the record.
                        ConnectManager.getInstance().startWifiPoll(currentScene.sceneIds, new WifiConnector.JsonResultListener() {
                            @Override
                            public final void onResult(JSONObject result) {
                                if (result.optBoolean(ReportKeys.PENDING_FLAG)) {
                                    currentScene.needsUpdate = true;
                                }
                                prepareSceneRequest();
                                reportScene(report);
                            }
                        });
                    } else if (code == 1) {
                        // Order matters: removeCurrentShop reads currentSsid before
                        // handleShopState replaces it, and resetOnFailure sets state 810, which
                        // handleShopState may override.
                        removeCurrentShop();
                        addBlacklistBssids(requestList);
                        setStatusCode(2, report);
                        resetOnFailure(response, report);
                        try {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put(ReportKeys.RESULT_CODE, 2);
                            InitManager.getInstance().dispatch(102, jSONObject);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        Context ctx3 = InitManager.getInstance().context;
                        String message = ctx3 != null ? ctx3.getString(R.string.geek_sdk_log_fail_to_get_scene_card_to_run_old_scene_normal_leave_shop_logic, pendingSsid) : "context is null";
                        handleShopState(message);
                    }
                } else {
                    // An empty response body: nothing is blacklisted, tracking is cleared, and
                    // status 3001 is reported.
                    clearSsidMap();
                    setStatusCode(3001, report);
                    resetOnFailure("empty response", report);
                    try {
                        JSONObject errJson = new JSONObject();
                        errJson.put(ReportKeys.RESULT_CODE, 3001);
                        InitManager.getInstance().dispatch(102, errJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Context ctx4 = InitManager.getInstance().context;
                    String message2 = ctx4 != null ? ctx4.getString(R.string.geek_sdk_log_empty_data_to_run_old_scene_normal_leave_shop_logic, pendingSsid) : "context is null";
                    handleShopState(message2);
                }
            }

            @Override
            public final void onError(Throwable t, int statusCode) {
                if (report != null) {
                    report.carrier.httpCode = String.valueOf(statusCode);
                }
                setStatusCode(3004, report);
                AuthChecker.getInstance().handleNetworkError(url, requestList, t.getMessage(), report);
                if (InitManager.getInstance().debugEnabled) {
                    Context ctx = InitManager.getInstance().context;
                    if (ctx != null) {
                        Logger.log(ctx.getResources().getString(R.string.geek_sdk_log_network_error, t.getMessage()));
                    }
                }
            }
        });
    }

    private void clearSsidMap() {
        ssidStats.clear();
    }

    /**
     * The session id is the current time in milliseconds, so two records stamped in the same
     * millisecond share it.
     */
    private static void setSessionId(LocationReport record) {
        if (record != null) {
            record.sessionId = String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * Stores the request id generated in requestScene.
     */
    static void setRequestUrl(String requestId, LocationReport record) {
        if (record != null) {
            record.network.requestUrl = requestId;
        }
    }

    private static void setStatusCode(int statusCode, LocationReport record) {
        if (record != null) {
            record.network.statusCode = String.valueOf(statusCode);
        }
    }

    /**
     * Caches the failed record and puts state back to 810, its starting value. Callers that have a
     * pending SSID then move it to 820 through handleShopState.
     */
    private void resetOnFailure(String result, LocationReport record) {
        if (InitManager.getInstance().debugEnabled) {
            Context ctx = InitManager.getInstance().context;
            if (ctx != null) {
                Logger.log(ctx.getResources().getString(R.string.geek_sdk_log_scene_data_not_found));
            }
        }
        reportFailure(result, record);
        logEnabled = true;
        state = 810;
    }

    public final void reportFailure(String message, LocationReport record) {
        if (record != null) {
            record.network.statusMessage = message;
        }
        applyStoredCode(record);
        setSessionId(record);
        UploadManager.getInstance().cacheRecord(record);
    }

    /**
     * The report id is read from PreferenceStore, defaulting to 0, on the handler's thread. It is
     * set later, so it may not be on the record yet when the caller's next lines run. If there is
     * no handler, no id is set.
     */
    private void applyStoredCode(final LocationReport record) {
        if (InitManager.getInstance().getFourthHandler() != null) {
            InitManager.getInstance().getFourthHandler().post(new Runnable() {
                @Override
                public final void run() {
                    if (record != null) {
                        int storedCode = PreferenceStore.getInt(InitManager.getInstance().context, ReportKeys.REPORT_ID, 0);
                        int maxId = storedCode;
                        record.reportId = String.valueOf(maxId);
                    }
                }
            });
        }
    }

    private void removeCurrentShop() {
        ssidStats.remove(currentSsid);
    }

    /**
     * With a pending SSID, that SSID becomes current again with state 820 and sceneChanged
     * cleared. Otherwise the shop is dropped and state returns to 810. The passed message is
     * logged only in the first case.
     */
    private void handleShopState(String result) {
        if (pendingSsid != null) {
            currentSsid = pendingSsid;
            pendingSsid = null;
            sceneChanged = false;
            state = 820;
            if (InitManager.getInstance().debugEnabled) {
                Logger.log(result);
            }
        } else {
            currentSsid = null;
            state = 810;
            if (InitManager.getInstance().debugEnabled) {
                Context ctx = InitManager.getInstance().context;
                if (ctx != null) {
                    Logger.log(ctx.getString(R.string.geek_sdk_log_error_net_when_request));
                }
            }
        }
    }

    /**
     * Handles a reply with no usable scene. The current shop's tracking is dropped and its BSSIDs
     * are blacklisted so it is not retried at once, status 3002 is reported, and handleShopState
     * falls back.
     */
    private void handleEmptySceneInfo(String result, List<ApRecord> apList, LocationReport record) {
        removeCurrentShop();
        addBlacklistBssids(apList);
        setStatusCode(3002, record);
        resetOnFailure(result, record);
        try {
            JSONObject errJson = new JSONObject();
            errJson.put(ReportKeys.RESULT_CODE, 3002);
            InitManager.getInstance().dispatch(102, errJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Context ctx2 = InitManager.getInstance().context;
        String message2 = ctx2 != null ? ctx2.getString(R.string.geek_sdk_log_empty_scene_info_to_run_old_scene_normal_leave_shop_logic, pendingSsid) : "context is null";
        handleShopState(message2);
    }

    /**
     * Adds the ssid field of each ApRecord, which buildApListAndUpload fills from the BSSID.
     * Repeats are not checked, so the same BSSID can appear more than once until the list is
     * cleared.
     */
    private void addBlacklistBssids(List<ApRecord> apList) {
        if (apList != null) {
            for (ApRecord apRecord : apList) {
                blacklistBssids.add(apRecord.ssid);
            }
        }
    }

    /**
     * Marks the record as successful with status 1, copies the scene's fields onto it, caches it
     * and files it under the scene id. The last line reads currentScene without a null check, so
     * callers must have set it.
     */
    final void reportScene(LocationReport record) {
        setStatusCode(1, record);
        if (currentScene != null) {
            if (record != null) {
                String str = currentScene.baseUrl;
                record.network.baseUrl = str;
            }
        }
        if (currentScene != null) {
            if (record != null) {
                boolean z = currentScene.needsUpdate;
                record.network.needsUpdate = z;
            }
        }
        if (currentScene != null) {
            if (record != null) {
                String str2 = currentScene.carrierName;
                record.carrier.name = str2;
            }
        }
        if (currentScene != null) {
            if (record != null) {
                String str3 = currentScene.sceneName;
                record.carrier.scene = str3;
            }
        }
        applyStoredCode(record);
        setSessionId(record);
        UploadManager.getInstance().cacheRecord(record);
        sceneRecords.put(currentScene.sceneId, record);
    }

    /**
     * Applies an accepted scene. It appends the device and time tag to baseUrl unless that exact
     * suffix is already there, shares the scene ids with ConnectManager and registers the scene.
     * It then sets state 820, clears the blacklist and dispatches the scene details with result
     * code 1. currentScene must be non-null.
     */
    final void prepareSceneRequest() {
        if (currentScene.baseUrl != null) {
            String localId = "" + JsonUtils.getDeviceTag() + ReportKeys.SEPARATOR + JsonUtils.getTimeTag();
            if (!currentScene.baseUrl.contains(localId)) {
                currentScene.baseUrl += localId;
            }
        }
        ConnectManager connectManager = ConnectManager.getInstance();
        List<String> sceneIds = currentScene.sceneIds;
        if (sceneIds != null) {
            connectManager.ssids = sceneIds;
        }
        String sceneId = currentScene.sceneId;
        if (scenesBySsid.get(sceneId) == null) {
            scenesBySsid.put(sceneId, currentScene);
        }
        state = 820;
        blacklistBssids.clear();
        JSONArray payloadArray = WifiJsonCodec.buildDetailJsonArray(currentScene);
        try {
            JSONObject scanResultJson = new JSONObject();
            scanResultJson.put(ReportKeys.RESULT_CODE, 1);
            scanResultJson.put(ReportKeys.AP_LIST, payloadArray);
            InitManager.getInstance().dispatch(102, scanResultJson);
            SessionDispatcher.getInstance().notifyMessage(currentScene);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only APs whose SSID WhiteListManager allows. When debug logging is off, the continue
     * skips the logging. A null list gives null.
     */
    static List<ScanResult> filterByDatabase(List<ScanResult> list) {
        List<ScanResult> filtered = null;
        if (list != null) {
            filtered = new ArrayList<>();
            for (ScanResult ap : list) {
                String ssid = WifiController.getInstance().stripQuotes(ap.SSID);
                if (WhiteListManager.getInstance().isAllowed(ssid)) {
                    filtered.add(ap);
                    if (!InitManager.getInstance().debugEnabled) {
                        continue;
                    }
                    Context ctx = InitManager.getInstance().context;
                    if (ctx != null) {
                        Logger.log(ctx.getResources().getString(R.string.geek_sdk_log_ap_in_db, ssid));
                    }
                } else if (InitManager.getInstance().debugEnabled) {
                    Context ctx2 = InitManager.getInstance().context;
                    if (ctx2 != null) {
                        Logger.log(ctx2.getResources().getString(R.string.geek_sdk_log_ap_no_in_db, ssid));
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Handles a network failure: tracking is cleared, the failure is reported with result code
     * 3004, and handleShopState falls back to the pending SSID or clears the shop. Unlike the
     * empty-scene path, nothing is blacklisted.
     */
    public final void handleNetError(String message, LocationReport record) {
        clearSsidMap();
        resetOnFailure(message, record);
        try {
            JSONObject errJson = new JSONObject();
            errJson.put(ReportKeys.RESULT_CODE, 3004);
            InitManager.getInstance().dispatch(102, errJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context ctx = InitManager.getInstance().context;
        String message2 = ctx != null ? ctx.getString(R.string.geek_sdk_log_net_error_continue_to_run_old_scene_normal_leave_shop_logic, pendingSsid) : "context is null";
        handleShopState(message2);
    }
}

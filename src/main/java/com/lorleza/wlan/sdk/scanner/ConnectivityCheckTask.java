/*
 * Runs on ScanManager's worker thread after a successful login to check whether the connection
 * actually reaches the internet. After a one-second pause it probes connectivity and reports the
 * probe string as event 107. Only when that string is "ok" does it go on to a gateway ARP check
 * and a test-host lookup, reporting the combined verdict as event 106. DeviceInfo2's running flag
 * is checked again before each report, so stopping the SDK partway through suppresses the later
 * events.
 */
package com.lorleza.wlan.sdk.scanner;

import android.os.Process;

import com.lorleza.wlan.sdk.device.DeviceInfo2;
import com.lorleza.wlan.sdk.network.GatewayArpChecker;
import com.lorleza.wlan.sdk.network.PortalProbe;

import java.util.List;

import org.json.JSONObject;

final class ConnectivityCheckTask implements Runnable {
    final ScanManager scanManager;

    ConnectivityCheckTask(final ScanManager sm) {
        this.scanManager = sm;
    }

    @Override
    public final void run() {
        // Priority 10 is Android's background level, which keeps this blocking work below the UI
        // thread.
        Process.setThreadPriority(10);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (DeviceInfo2.getInstance().isRunning()) {
            String connectivity = new PortalProbe().probeConnectivity();
            // A null probe result ends the task without any event.
            if (connectivity != null) {
                JSONObject params = ScanManager.newJsonEntry("result", connectivity);
                if (DeviceInfo2.getInstance().isRunning()) {
                    this.scanManager.notifyOnMainThread(107, params);
                }

                if (DeviceInfo2.getInstance().isRunning() && connectivity.equals("ok")) {
                    GatewayArpChecker checker = new GatewayArpChecker();
                    // Blocks the worker thread; true means the gateway check already found a
                    // problem, so the host lookup is skipped.
                    boolean abnormal = checker.waitForArpAnomaly(DeviceInfo2.getInstance().getDhcpInfo(ScanManager.appContext));
                    if (!abnormal) {
                        // a test host resolving into the gateway's subnet also counts as abnormal
                        boolean isABSC = false;
                        if ((GatewayArpChecker.TEST_HOSTS != null) && (checker.gatewayIp != null)) {
                            int pIndex = checker.gatewayIp.lastIndexOf(".");
                            if ((pIndex != -1) && (pIndex < checker.gatewayIp.length())) {
                                String subAddr = checker.gatewayIp.substring(0, pIndex + 1);
                                // The label lets the first match leave both loops at once.
                                searchHosts:
                                for (String host : GatewayArpChecker.TEST_HOSTS) {
                                    List<String> ips = GatewayArpChecker.resolveHosts(host);
                                    if (ips != null) {
                                        for (String ip : ips) {
                                            if ((ip == null) || (!ip.startsWith(subAddr))) {
                                                continue;
                                            }

                                            isABSC = true;
                                            break searchHosts;
                                        }
                                    }
                                }
                            }
                        }

                        if (isABSC) {
                            abnormal = true;
                        }
                    }
                    // Reports true for a normal network, the inverse of abnormal.
                    params = ScanManager.newJsonEntry("result", !abnormal);
                    if (DeviceInfo2.getInstance().isRunning()) {
                        this.scanManager.notifyOnMainThread(106, params);
                    }
                }
            }
        }
    }
}

// Stand-in for the analytics SDK's agent: accepts its config and lifecycle calls and does nothing with them.
package com.analytics.agent;

import android.content.Context;

public final class StatAgent {

    private StatAgent() {
    }

    public static void init() {
    }

    public static void setConfig(StatConfig config) {
    }

    public static void start() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static final class StatConfig {
        public StatConfig(Context context, String appKey, String channel) {
        }
    }
}

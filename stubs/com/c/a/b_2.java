// Stand-in for an analytics SDK's page tracker (b = page resumed, a = page paused): does nothing.
package com.c.a;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}

/*
 * Holds fixed integer resource ids for the library's notification drawables, strings and
 * notification styles, in three nested classes. The ids are literal ints, not references to
 * generated R fields, so they stay the same when resources are rebuilt. Callers pass them to
 * resource and notification calls in place of R lookups.
 */
package com.lorleza.lib;

@SuppressWarnings("unused")
public final class LibResources {

    /**
     * notification drawables
     */
    @SuppressWarnings("unused")
    public static final class NotificationDrawableIds {

        public static final int lorleza_notification_dark_selector = 2130837687;

        public static final int lorleza_notification_ic_launcher = 2130837688;

        public static final int lorleza_notification_light_selector = 2130837689;
    }

    /**
     * string id
     */
    @SuppressWarnings("unused")
    public static final class LibStringIds {

        public static final int lorleza_ticker = 2131100093;

        public static final int lorleza_title = 2131100094;

        public static final int lorleza_lib_name = 2131099927;
    }

    /**
     * notification style
     */
    @SuppressWarnings("unused")
    public static final class NotificationStyleIds {
        
        public static final int lorleza_notification_dark_style = 2130903111;

        public static final int lorleza_notification_light_style = 2130903112;
    }
}

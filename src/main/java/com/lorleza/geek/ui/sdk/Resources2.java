/*
 * Re-exports the app module's resource ids under the SDK's own nested classes, so SDK code names
 * its layouts, views, strings, colours and drawables through Resources2 instead of the app's R.
 * Each constant is a plain copy of the R field with the same name. Renaming or deleting a resource
 * in the app therefore stops this class from compiling until the matching line is changed. The
 * lowercase classes mirror R's own grouping, while the Sdk*Ids classes collect the notification's
 * resources.
 */
package com.lorleza.geek.ui.sdk;

/**
 * The resource ids the scene screens and the notification use, as the app's R numbers them.
 */
public final class Resources2 {

    /**
     * Lowercase nested class names copy R's, so a reference reads Resources2.layout.x just as
     * R.layout.x would.
     */
    public static final class layout {
        public static final int geek_ui_sdk_activity_base_web = com.lorleza.geek.app.R.layout.geek_ui_sdk_activity_base_web;
    }

    public static final class id {
        /**
         * All view ids come from the single R.id table shared by every layout, so the name alone
         * does not tie a view to the web layout above.
         */
        public static final int ll_web = com.lorleza.geek.app.R.id.ll_web;
        public static final int iv_back = com.lorleza.geek.app.R.id.iv_back;
        public static final int tv_title = com.lorleza.geek.app.R.id.tv_title;
    }

    public static final class color {
        public static final int geek_sdk_background = com.lorleza.geek.app.R.color.geek_sdk_background;
    }

    public static final class string {
        /**
         * Four strings: one for a URL that cannot be dealt with, and three for a
         * location-permission prompt and its allow and ignore choices.
         */
        public static final int geek_ui_sdk_url_can_not_deal_with = com.lorleza.geek.app.R.string.geek_ui_sdk_url_can_not_deal_with;
        public static final int geek_ui_sdk_location_permit = com.lorleza.geek.app.R.string.geek_ui_sdk_location_permit;
        public static final int geek_ui_sdk_location_allow = com.lorleza.geek.app.R.string.geek_ui_sdk_location_allow;
        public static final int geek_ui_sdk_location_ignore = com.lorleza.geek.app.R.string.geek_ui_sdk_location_ignore;
    }

    public static final class drawable {
        /**
         * SdkDrawableIds copies the same back selector, and both constants read one R field, so
         * the two are always equal.
         */
        public static final int geek_ui_sdk_back_selector = com.lorleza.geek.app.R.drawable.geek_ui_sdk_back_selector;
    }

    /**
     * The notification's views: three service slots and a "more" slot, each with a container, icon
     * and name. After them come a copy of the first slot, three text lines, and the Wi-Fi row with
     * its icon, progress bar and connected-network text.
     */
    public static final class SdkViewIds {
        public static final int tv_notification_title = com.lorleza.geek.app.R.id.tv_notification_title;
        public static final int iv_notification_logo = com.lorleza.geek.app.R.id.iv_notification_logo;
        public static final int ll_service1 = com.lorleza.geek.app.R.id.ll_service1;
        public static final int ll_service2 = com.lorleza.geek.app.R.id.ll_service2;
        public static final int ll_service3 = com.lorleza.geek.app.R.id.ll_service3;
        public static final int ll_more = com.lorleza.geek.app.R.id.ll_more;
        public static final int iv_service1_icon = com.lorleza.geek.app.R.id.iv_service1_icon;
        public static final int iv_service2_icon = com.lorleza.geek.app.R.id.iv_service2_icon;
        public static final int iv_service3_icon = com.lorleza.geek.app.R.id.iv_service3_icon;
        public static final int iv_more_icon = com.lorleza.geek.app.R.id.iv_more_icon;
        public static final int tv_service1_name = com.lorleza.geek.app.R.id.tv_service1_name;
        public static final int tv_service2_name = com.lorleza.geek.app.R.id.tv_service2_name;
        public static final int tv_service3_name = com.lorleza.geek.app.R.id.tv_service3_name;
        public static final int tv_more_name = com.lorleza.geek.app.R.id.tv_more_name;
        public static final int ll_service1_copy = com.lorleza.geek.app.R.id.ll_service1_copy;
        public static final int iv_service1_icon_copy = com.lorleza.geek.app.R.id.iv_service1_icon_copy;
        public static final int tv_service1_name_copy = com.lorleza.geek.app.R.id.tv_service1_name_copy;
        public static final int tv_line1 = com.lorleza.geek.app.R.id.tv_line1;
        public static final int tv_line2 = com.lorleza.geek.app.R.id.tv_line2;
        public static final int tv_line3 = com.lorleza.geek.app.R.id.tv_line3;
        public static final int ll_wifi = com.lorleza.geek.app.R.id.ll_wifi;
        public static final int iv_wifi = com.lorleza.geek.app.R.id.iv_wifi;
        public static final int pb_wifi = com.lorleza.geek.app.R.id.pb_wifi;
        public static final int tv_connected_wifi = com.lorleza.geek.app.R.id.tv_connected_wifi;
    }

    public static final class SdkLayoutIds {
        /**
         * Three notification layouts: a small one, and two that differ only by name in whether
         * they carry the Wi-Fi row.
         */
        public static final int geek_ui_sdk_new_notification_small = com.lorleza.geek.app.R.layout.geek_ui_sdk_new_notification_small;
        public static final int geek_ui_sdk_new_notification_with_wifi = com.lorleza.geek.app.R.layout.geek_ui_sdk_new_notification_with_wifi;
        public static final int geek_ui_sdk_new_notification_without_wifi = com.lorleza.geek.app.R.layout.geek_ui_sdk_new_notification_without_wifi;
    }

    public static final class SdkDrawableIds {
        /**
         * The notification's drawables: back and close selectors, default scene logo and service
         * icon, Wi-Fi connect icons, a no-network icon and a transparent logo.
         */
        public static final int geek_ui_sdk_back_selector = com.lorleza.geek.app.R.drawable.geek_ui_sdk_back_selector;
        public static final int geek_ui_sdk_close_selector = com.lorleza.geek.app.R.drawable.geek_ui_sdk_close_selector;
        public static final int geek_ui_sdk_icon_scene_logo_default = com.lorleza.geek.app.R.drawable.geek_ui_sdk_icon_scene_logo_default;
        public static final int geek_ui_sdk_icon_scene_service_default = com.lorleza.geek.app.R.drawable.geek_ui_sdk_icon_scene_service_default;
        public static final int geek_ui_sdk_icon_wifi_connect_fail = com.lorleza.geek.app.R.drawable.geek_ui_sdk_icon_wifi_connect_fail;
        public static final int geek_ui_sdk_icon_wifi_connect_success = com.lorleza.geek.app.R.drawable.geek_ui_sdk_icon_wifi_connect_success;
        public static final int geek_ui_sdk_icon_wifi_connect_4 = com.lorleza.geek.app.R.drawable.geek_ui_sdk_icon_wifi_connect_4;
        public static final int geek_ui_sdk_icon_wifi_connect_1 = com.lorleza.geek.app.R.drawable.geek_ui_sdk_icon_wifi_connect_1;
        public static final int geek_ui_sdk_icon_network_not_available = com.lorleza.geek.app.R.drawable.geek_ui_sdk_icon_network_not_available;
        public static final int geek_ui_sdk_icon_transparent_logo = com.lorleza.geek.app.R.drawable.geek_ui_sdk_icon_transparent_logo;
    }

    public static final class SdkStringIds {
        /**
         * Texts for the Wi-Fi row's states: connect failed, connected, free Wi-Fi, connecting,
         * Wi-Fi disabled and network not available.
         */
        public static final int geek_ui_sdk_notification_connect_fail = com.lorleza.geek.app.R.string.geek_ui_sdk_notification_connect_fail;
        public static final int geek_ui_sdk_notification_connected_wifi = com.lorleza.geek.app.R.string.geek_ui_sdk_notification_connected_wifi;
        public static final int geek_ui_sdk_notification_free_wifi = com.lorleza.geek.app.R.string.geek_ui_sdk_notification_free_wifi;
        public static final int geek_ui_sdk_notification_connecting_wifi = com.lorleza.geek.app.R.string.geek_ui_sdk_notification_connecting_wifi;
        public static final int geek_ui_sdk_notification_wifi_disabled = com.lorleza.geek.app.R.string.geek_ui_sdk_notification_wifi_disabled;
        public static final int geek_ui_sdk_notification_network_not_available = com.lorleza.geek.app.R.string.geek_ui_sdk_notification_network_not_available;
    }

    public static final class SdkColorIds {
        /**
         * Text colours for those states: failure, success, the scene node's Wi-Fi text and plain
         * text, and network not available.
         */
        public static final int geek_sdk_fail_to_connect_wifi_text_color = com.lorleza.geek.app.R.color.geek_sdk_fail_to_connect_wifi_text_color;
        public static final int geek_sdk_success_to_connect_wifi_text_color = com.lorleza.geek.app.R.color.geek_sdk_success_to_connect_wifi_text_color;
        public static final int geek_sdk_scene_node_wifi_text_color = com.lorleza.geek.app.R.color.geek_sdk_scene_node_wifi_text_color;
        public static final int geek_sdk_scene_node_text_color = com.lorleza.geek.app.R.color.geek_sdk_scene_node_text_color;
        public static final int geek_sdk_notification_network_not_available = com.lorleza.geek.app.R.color.geek_sdk_notification_network_not_available;
    }
}

/*
 * Holds int constants, one per name, inside the nested Strings class; nothing here runs, and the
 * values matter only where other code reads them. Each is a static final int with a constant
 * initializer, so Java copies the value into any class that reads it at compile time. A changed
 * number here therefore reaches those readers only after they are recompiled. No two constants in
 * the class share a value, and that should stay true when entries are added.
 */
package com.lorleza.geek.scene;

/**
 * Declares no fields or methods of its own; it only wraps the nested Strings class.
 */
public final class ResourceIds {
    /**
     * String resource ids
     */
    public static final class Strings {
        /**
         * The first eight entries run one apart from 0x7f060000 through 0x7f060007. The whole list
         * is ordered by name, not by value, so a new entry's place follows from its spelling.
         */
        public static final int abc_action_bar_home_description = 0x7f060000;
        public static final int abc_action_bar_home_description_format = 0x7f060001;
        public static final int abc_action_bar_home_subtitle_description_format = 0x7f060002;
        public static final int abc_action_bar_up_description = 0x7f060003;
        public static final int abc_action_menu_overflow_description = 0x7f060004;
        public static final int abc_action_mode_done = 0x7f060005;
        public static final int abc_activity_chooser_view_see_all = 0x7f060006;
        public static final int abc_activitychooserview_choose_application = 0x7f060007;
        /**
         * The values jump from 0x7f060007 to 0x7f06000a, and no name in this class uses the two
         * values in between. The run then continues one apart up to 0x7f060012.
         */
        public static final int abc_search_hint = 0x7f06000a;
        public static final int abc_searchview_description_clear = 0x7f06000b;
        public static final int abc_searchview_description_query = 0x7f06000c;
        public static final int abc_searchview_description_search = 0x7f06000d;
        public static final int abc_searchview_description_submit = 0x7f06000e;
        public static final int abc_searchview_description_voice = 0x7f06000f;
        public static final int abc_shareactionprovider_share_with = 0x7f060010;
        public static final int abc_shareactionprovider_share_with_application = 0x7f060011;
        public static final int abc_toolbar_collapse_description = 0x7f060012;
        /**
         * app_name stands alone at 0x7f060048, well above the low run that ends at 0x7f060013 and
         * below the geek_sdk_ run.
         */
        public static final int app_name = 0x7f060048;
        /**
         * The geek_sdk_log_ names form a gapless run of 96 entries from 0x7f060067 to 0x7f0600c6.
         * Any one of them equals 0x7f060067 plus its zero-based position in the run. For example,
         * geek_sdk_log_connect_failed sits at index 9, giving 0x7f060067 + 9 = 0x7f060070.
         * Inserting a name in the middle breaks this pattern unless the later values are shifted
         * too.
         */
        public static final int geek_sdk_log_add_current_connected_ssid_to_map = 0x7f060067;
        public static final int geek_sdk_log_add_ssid_to_map = 0x7f060068;
        public static final int geek_sdk_log_ap_in_db = 0x7f060069;
        public static final int geek_sdk_log_ap_no_in_db = 0x7f06006a;
        public static final int geek_sdk_log_better_wifi_found = 0x7f06006b;
        public static final int geek_sdk_log_better_wifi_not_found = 0x7f06006c;
        public static final int geek_sdk_log_cache_no_has_old_scene_to_request_server = 0x7f06006d;
        public static final int geek_sdk_log_cancel_last_scene = 0x7f06006e;
        public static final int geek_sdk_log_conform_leave_shop_condition = 0x7f06006f;
        public static final int geek_sdk_log_connect_failed = 0x7f060070;
        public static final int geek_sdk_log_connect_success_and_network_available = 0x7f060071;
        public static final int geek_sdk_log_connect_success_but_need_authenticate = 0x7f060072;
        public static final int geek_sdk_log_connect_success_but_network_not_available = 0x7f060073;
        public static final int geek_sdk_log_connectable_ap_count = 0x7f060074;
        public static final int geek_sdk_log_connected_wifi_is_black_ap_so_remove_from_map = 0x7f060075;
        public static final int geek_sdk_log_connecting_ap = 0x7f060076;
        public static final int geek_sdk_log_current_connected_wifi_has_scene_data = 0x7f060077;
        public static final int geek_sdk_log_current_conntected_wifi = 0x7f060078;
        public static final int geek_sdk_log_current_logic_state = 0x7f060079;
        public static final int geek_sdk_log_empty_data_to_run_old_scene_normal_leave_shop_logic = 0x7f06007a;
        public static final int geek_sdk_log_empty_scene_info_to_run_old_scene_normal_leave_shop_logic = 0x7f06007b;
        public static final int geek_sdk_log_error_net_when_request = 0x7f06007c;
        public static final int geek_sdk_log_fail_to_get_scene_card_to_run_old_scene_normal_leave_shop_logic = 0x7f06007d;
        public static final int geek_sdk_log_filter_duplicate_ap = 0x7f06007e;
        public static final int geek_sdk_log_found_better_wifi_during_leave_shop = 0x7f06007f;
        public static final int geek_sdk_log_free_wifi_after_remove_black = 0x7f060080;
        public static final int geek_sdk_log_has_not_open_ap = 0x7f060081;
        public static final int geek_sdk_log_has_open_ap = 0x7f060082;
        public static final int geek_sdk_log_is_low_power_mode = 0x7f060083;
        public static final int geek_sdk_log_json_is_null = 0x7f060084;
        public static final int geek_sdk_log_leave_shop = 0x7f060085;
        public static final int geek_sdk_log_nearby_no_has_other_scene_when_leave_shop = 0x7f060086;
        public static final int geek_sdk_log_net_error_continue_to_run_old_scene_normal_leave_shop_logic = 0x7f060087;
        public static final int geek_sdk_log_network_error = 0x7f060088;
        public static final int geek_sdk_log_network_error_code = 0x7f060089;
        public static final int geek_sdk_log_new_scene_leave_shop_to_switch_old_scene = 0x7f06008a;
        public static final int geek_sdk_log_new_scene_no_leave_shop_wait_next_wifi_callback = 0x7f06008b;
        public static final int geek_sdk_log_no_connectable_wifi = 0x7f06008c;
        public static final int geek_sdk_log_no_open_ap = 0x7f06008d;
        public static final int geek_sdk_log_not_reach_leave_shop_condition = 0x7f06008e;
        public static final int geek_sdk_log_not_reach_other_scene_appear_condition_when_leave_shop = 0x7f06008f;
        public static final int geek_sdk_log_old_scene_leave_shop_new_scene_perform_the_normal_leave_shop_logic = 0x7f060090;
        public static final int geek_sdk_log_parse_error_to_run_old_scene_normal_leave_shop_logic = 0x7f060091;
        public static final int geek_sdk_log_qad_exception = 0x7f060092;
        public static final int geek_sdk_log_query_scene_ap_info = 0x7f060093;
        public static final int geek_sdk_log_query_ssid_list_failed = 0x7f060094;
        public static final int geek_sdk_log_reach_leave_shop_condition = 0x7f060095;
        public static final int geek_sdk_log_reach_leave_shop_precondition_reset_enter_shop = 0x7f060096;
        public static final int geek_sdk_log_reach_other_scene_appear_condition_when_leave_shop = 0x7f060097;
        public static final int geek_sdk_log_request_params = 0x7f060098;
        public static final int geek_sdk_log_response_result = 0x7f060099;
        public static final int geek_sdk_log_scene_ap_dismiss_count = 0x7f06009a;
        public static final int geek_sdk_log_scene_ap_info = 0x7f06009b;
        public static final int geek_sdk_log_scene_data_not_found = 0x7f06009c;
        public static final int geek_sdk_log_scene_switch_leave_shop_count = 0x7f06009d;
        public static final int geek_sdk_log_screen_off = 0x7f06009e;
        public static final int geek_sdk_log_screen_off_so_return = 0x7f06009f;
        public static final int geek_sdk_log_screen_on = 0x7f0600a0;
        public static final int geek_sdk_log_share_to = 0x7f0600a1;
        public static final int geek_sdk_log_show_scene_from_cache_data = 0x7f0600a2;
        public static final int geek_sdk_log_show_scene_from_server = 0x7f0600a3;
        public static final int geek_sdk_log_skip_at_shop_logic = 0x7f0600a4;
        public static final int geek_sdk_log_ssid_at_shop = 0x7f0600a5;
        public static final int geek_sdk_log_ssid_at_shop_start_to_query_scene_data = 0x7f0600a6;
        public static final int geek_sdk_log_ssid_enter_shop = 0x7f0600a7;
        public static final int geek_sdk_log_ssid_is_black_ap = 0x7f0600a8;
        public static final int geek_sdk_log_ssid_level_always_strong_enter_shop = 0x7f0600a9;
        public static final int geek_sdk_log_ssid_next_enter_shop_logic = 0x7f0600aa;
        public static final int geek_sdk_log_ssid_remove_from_map = 0x7f0600ab;
        public static final int geek_sdk_log_start_reach_2_scan_period_start_judge = 0x7f0600ac;
        public static final int geek_sdk_log_start_scan_wifi = 0x7f0600ad;
        public static final int geek_sdk_log_switch_to_old_scene = 0x7f0600ae;
        public static final int geek_sdk_log_the_current_scene = 0x7f0600af;
        public static final int geek_sdk_log_the_first_check_post_delayed_three = 0x7f0600b0;
        public static final int geek_sdk_log_this_time_check_result_exits_wait_next_wifi_callback = 0x7f0600b1;
        public static final int geek_sdk_log_time_of_get_scene_data = 0x7f0600b2;
        public static final int geek_sdk_log_traversal_wifi_to_check_enter_shop_logic = 0x7f0600b3;
        public static final int geek_sdk_log_traverse_all_ssid_reach_enter_shop = 0x7f0600b4;
        public static final int geek_sdk_log_traverse_ssid_map = 0x7f0600b5;
        public static final int geek_sdk_log_wifi_callback_not_contains_scene_ssid = 0x7f0600b6;
        public static final int geek_sdk_log_wifi_closed = 0x7f0600b7;
        public static final int geek_sdk_log_wifi_closed_when_connect_wifi = 0x7f0600b8;
        public static final int geek_sdk_log_wifi_closed_when_judge_network_type = 0x7f0600b9;
        public static final int geek_sdk_log_wifi_detail_on_at_shop_logic = 0x7f0600ba;
        public static final int geek_sdk_log_wifi_detail_on_enter_shop_logic = 0x7f0600bb;
        public static final int geek_sdk_log_wifi_detail_on_leave_shop_logic = 0x7f0600bc;
        public static final int geek_sdk_log_wifi_disconnected_when_judge_network_type = 0x7f0600bd;
        public static final int geek_sdk_log_wifi_has_scene_data_found = 0x7f0600be;
        public static final int geek_sdk_log_wifi_has_scene_data_not_found = 0x7f0600bf;
        public static final int geek_sdk_log_wifi_list_after_filter_black_ap_is_null = 0x7f0600c0;
        public static final int geek_sdk_log_wifi_list_after_filter_duplicate = 0x7f0600c1;
        public static final int geek_sdk_log_wifi_on_at_shop_logic = 0x7f0600c2;
        public static final int geek_sdk_log_wifi_on_enter_shop_logic = 0x7f0600c3;
        public static final int geek_sdk_log_wifi_reach_max_check_count = 0x7f0600c4;
        public static final int geek_sdk_log_wifi_scan_result = 0x7f0600c5;
        public static final int geek_sdk_log_wifi_scan_result_detail = 0x7f0600c6;
        /**
         * Takes 0x7f0600c7, the value right after the last geek_sdk_log_ entry, so it extends that
         * run by value even though its name lacks the log part.
         */
        public static final int geek_sdk_scene_title = 0x7f0600c7;
        /**
         * The three lorleza_ values are not next to any other entry. 0x7f060117 stands alone,
         * while 0x7f0601bd and 0x7f0601be are adjacent only to each other.
         */
        public static final int lorleza_lib_name = 0x7f060117;
        public static final int lorleza_ticker = 0x7f0601bd;
        public static final int lorleza_title = 0x7f0601be;
        /**
         * Last by name, but its value 0x7f060013 follows directly after
         * abc_toolbar_collapse_description at 0x7f060012. Source order and value order differ
         * here.
         */
        public static final int status_bar_notification_info_overflow = 0x7f060013;
    }
}

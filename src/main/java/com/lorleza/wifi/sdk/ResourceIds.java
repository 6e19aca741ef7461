/*
 * Gathers named int constants into nested classes by kind (Strings, Style, Integer, Array, Color2,
 * Dimen, Drawable2, Id, Layout), so the rest of the SDK can write a readable field name wherever
 * it needs one of these numbers. The file is pure data: it has no methods, no mutable state and no
 * call order to respect. Every field is a static final int set from a literal, which makes it a
 * compile-time constant. javac copies each such value into every class that reads it, so a changed
 * value only takes effect in callers that are recompiled. The number ranges of the nested classes
 * do not overlap, so no value appears in two groups.
 */
package com.lorleza.wifi.sdk;

/**
 * Declares no constructor, so Java supplies a public no-argument one, but an instance would carry
 * nothing; members are reached statically, as in ResourceIds.Id.tv_ssid. Because every field is a
 * constant expression, callers may use them as switch case labels, where Java requires that no
 * value repeats within one switch.
 */
public final class ResourceIds {
	/**
	 * The lorleza_sdk names in this group take numbers from 2131099928 to 2131100092, and within
	 * that run the numbers climb in the alphabetical order of the names. For example,
	 * auth_status_desc_auth_result is 2131099928 and auth_status_desc_authing is 2131099929, and
	 * the button_ names start right after the last auth_status entry, at 2131099943. Declaration
	 * order in this file follows neither, and it need not, since each field stands alone.
	 */
	public final static class Strings {
		/**
		 * These five button constants are not adjacent in value: commit is 2131099944 while yes is
		 * 2131099959, because other button_ names such as one_click_connect (2131099955) sort
		 * between them.
		 */
		public static final int lorleza_sdk_button_commit = 2131099944;
		public static final int lorleza_sdk_button_cancel = 2131099943;
		public static final int lorleza_sdk_button_yes = 2131099959;
		public static final int lorleza_sdk_button_no = 2131099954;
		public static final int lorleza_sdk_button_connect = 2131099946;

		/**
		 * network_unavailable (2131100005), toast_info_network_not_available (2131100018) and
		 * dialog_info_wifi_network_unavailable (2131099982) are three separate constants with
		 * related names; editing one leaves the others unchanged, and a call site gets only the
		 * one it names.
		 */
		public static final int lorleza_sdk_network_unavailable = 2131100005;
		/**
		 * The toast_info_ entries fill 2131100009 to 2131100037 in name order.
		 * toast_info_ap_data_caching (2131100009) is the lowest and toast_info_wifi_start_scanning
		 * (2131100037) the highest, even though wifi_remove_failed is declared first here.
		 */
		public static final int lorleza_sdk_toast_info_wifi_remove_failed = 2131100036;
		public static final int lorleza_sdk_toast_info_handling = 2131100015;
		public static final int lorleza_sdk_toast_info_server_error = 2131100027;
		public static final int lorleza_sdk_toast_info_init_error = 2131100016;
		public static final int lorleza_sdk_toast_info_register_error = 2131100025;
		public static final int lorleza_sdk_toast_info_network_not_available = 2131100018;
		public static final int lorleza_sdk_toast_info_wifi_connect_fail = 2131100029;
		public static final int lorleza_sdk_toast_info_wifi_reconnected = 2131100035;
		public static final int lorleza_sdk_toast_info_online_error = 2131100020;
		public static final int lorleza_sdk_toast_info_online_network_error = 2131100021;
		
		public static final int lorleza_sdk_toast_info_wifi_connecting = 2131100030;
		public static final int lorleza_sdk_toast_info_wifi_online_succ = 2131100033;
		
		public static final int lorleza_sdk_toast_info_wifi_start_scanning = 2131100037;
		public static final int lorleza_sdk_toast_info_init_succ = 2131100017;
		public static final int lorleza_sdk_toast_info_wifi_open = 2131100034;
		public static final int lorleza_sdk_toast_info_refreshing_wifi_list = 2131100024;
		public static final int lorleza_sdk_toast_info_wifi_offline_succ = 2131100032;
		public static final int lorleza_sdk_toast_info_wifi_close = 2131100028;
		public static final int lorleza_sdk_toast_info_commit_feedback_succ = 2131100010;
		public static final int lorleza_sdk_toast_info_wifi_is_not_secure = 2131100031;
		public static final int lorleza_sdk_toast_info_params_require = 2131100022;
		public static final int lorleza_sdk_toast_info_data_not_found = 2131100012;
		public static final int lorleza_sdk_toast_info_require_register = 2131100026;
		public static final int lorleza_sdk_toast_info_network_require = 2131100019;
		public static final int lorleza_sdk_toast_info_context_null = 2131100011;
		public static final int lorleza_sdk_toast_info_found_recommended_wifi = 2131100014;
		public static final int lorleza_sdk_toast_info_ap_data_caching = 2131100009;
		public static final int lorleza_sdk_toast_info_parse_data_error = 2131100023;
		public static final int lorleza_sdk_toast_info_forbid_switch_wifi_frequently = 2131100013;
		
		/**
		 * name, powered_by and version are ordinary int constants like their neighbours
		 * (2131100004, 2131100006, 2131100038); each field holds only that number, not any name or
		 * version text.
		 */
		public static final int lorleza_sdk_name = 2131100004;
		public static final int lorleza_sdk_powered_by = 2131100006;
		public static final int lorleza_sdk_version = 2131100038;
		public static final int lorleza_sdk_sys_refreshing = 2131100008;
		public static final int lorleza_sdk_label_no_free_wifi_at_free_group = 2131099992;
		
		public static final int lorleza_sdk_wifi_plugin_not_found = 2131100085;
		public static final int lorleza_sdk_wifi_plugin_unload = 2131100086;
		/**
		 * The auth_status_desc_ entries take 2131099928 to 2131099940, and the two
		 * auth_status_extra_desc_ entries follow at 2131099941 and 2131099942 because "extra"
		 * sorts after "desc". connecting_after_5_second (2131099934) sits between connecting and
		 * disconnected by spelling, not by any order of steps.
		 */
		public static final int lorleza_sdk_auth_status_desc_authing = 2131099929;
		public static final int lorleza_sdk_auth_status_desc_connecting_after_5_second = 2131099934;
		public static final int lorleza_sdk_auth_status_desc_connect_timeout = 2131099931;
		public static final int lorleza_sdk_auth_status_desc_auth_result = 2131099928;
		public static final int lorleza_sdk_auth_status_extra_desc_compute_time = 2131099941;
		public static final int lorleza_sdk_auth_status_extra_desc_time_remaining = 2131099942;
		public static final int lorleza_sdk_auth_status_desc_connecting = 2131099933;
		public static final int lorleza_sdk_auth_status_desc_checking_connectivity = 2131099930;
		public static final int lorleza_sdk_auth_status_desc_ip_obtaining = 2131099936;
		public static final int lorleza_sdk_auth_status_desc_password_verifying = 2131099940;
		public static final int lorleza_sdk_auth_status_desc_disconnected = 2131099935;
		public static final int lorleza_sdk_auth_status_desc_connected = 2131099932;
		public static final int lorleza_sdk_auth_status_desc_network_required = 2131099937;
		public static final int lorleza_sdk_auth_status_desc_password_correct = 2131099938;
		public static final int lorleza_sdk_auth_status_desc_password_incorrect = 2131099939;

		public static final int lorleza_sdk_label_wifi_list_free = 2131099998;
		public static final int lorleza_sdk_label_wifi_list_other = 2131099999;
		public static final int lorleza_sdk_label_none = 2131099993;
		/**
		 * The four signal-level labels run medium 2131100000, strong 2131100001, very_weak
		 * 2131100002 and weak 2131100003. That is name order, not strength order, so code that
		 * ranks a signal has to map each level to its field one by one rather than add an offset
		 * to a base value.
		 */
		public static final int lorleza_sdk_label_wifi_signal_level_very_weak = 2131100002;
		public static final int lorleza_sdk_label_wifi_signal_level_weak = 2131100003;
		public static final int lorleza_sdk_label_wifi_signal_level_medium = 2131100000;
		public static final int lorleza_sdk_label_wifi_signal_level_strong = 2131100001;
		/**
		 * label_wifi_close (2131099997) and label_switch_wifi_close (2131099994) are different
		 * constants from toast_info_wifi_close (2131100028); similar wording in the names does not
		 * make them interchangeable.
		 */
		public static final int lorleza_sdk_label_wifi_close = 2131099997;
		public static final int lorleza_sdk_label_wifi_click_to_open = 2131099996;
		public static final int lorleza_sdk_label_switch_wifi_close = 2131099994;
		public static final int lorleza_sdk_label_switch_wifi_open = 2131099995;
		public static final int lorleza_sdk_cur_wifi_info = 2131099961;

		/**
		 * The dialog_title_ entries sit at 2131099986 to 2131099988, directly after the
		 * dialog_info_ run, which ends at wifi_password_searching (2131099985); this again follows
		 * name order.
		 */
		public static final int lorleza_sdk_dialog_title_info = 2131099986;
		public static final int lorleza_sdk_dialog_title_wifi_connect_fail = 2131099987;
		public static final int lorleza_sdk_dialog_title_wifi_password_incorrect = 2131099988;
		public static final int lorleza_sdk_dialog_info_wifi_connecting = 2131099978;
		public static final int lorleza_sdk_dialog_info_wifi_not_available = 2131099983;
		public static final int lorleza_sdk_dialog_info_wifi_disconnecting = 2131099980;
		public static final int lorleza_sdk_dialog_info_wifi_disconnected = 2131099979;
		public static final int lorleza_sdk_dialog_info_getting_data = 2131099967;
		public static final int lorleza_sdk_dialog_info_wifi_password_searching = 2131099985;
		public static final int lorleza_sdk_dialog_info_available_wifi_not_found = 2131099964;
		public static final int lorleza_sdk_dialog_info_logining = 2131099968;
		public static final int lorleza_sdk_dialog_info_registing = 2131099972;
		public static final int lorleza_sdk_dialog_info_ap_updating = 2131099963;
		public static final int lorleza_sdk_dialog_info_ap_adding = 2131099962;
		public static final int lorleza_sdk_dialog_info_scene_loading = 2131099973;
		public static final int lorleza_sdk_dialog_info_refreshing_data = 2131099971;
		public static final int lorleza_sdk_dialog_info_stop_connecting_wifi = 2131099974;
		/**
		 * These button_ fields are declared among the dialog_info_ ones but are numbered with the
		 * other button_ names, between disconnect_wifi (2131099947) and update (2131099958);
		 * reordering the declarations would change no value.
		 */
		public static final int lorleza_sdk_button_one_click_connect = 2131099955;
		public static final int lorleza_sdk_button_update = 2131099958;
		public static final int lorleza_sdk_button_store_info = 2131099957;
		public static final int lorleza_sdk_button_stop_connecting_wifi = 2131099956;
		public static final int lorleza_sdk_button_disconnect_wifi = 2131099947;
		public static final int lorleza_sdk_button_more_aciton_detail = 2131099949;
		public static final int lorleza_sdk_button_more_action_connect = 2131099950;
		public static final int lorleza_sdk_button_more_action_disconnect = 2131099951;
		public static final int lorleza_sdk_button_more_action_remove = 2131099952;
		public static final int lorleza_sdk_button_more_action_update = 2131099953;
		public static final int lorleza_sdk_dialog_info_disconnect_wifi = 2131099966;
		public static final int lorleza_sdk_dialog_info_wifi_level_weak = 2131099981;
		/**
		 * wifi_connect_fail_debug and wifi_connect_fail_release are two separate constants,
		 * 2131099976 and 2131099977; nothing in this file chooses between them.
		 */
		public static final int lorleza_sdk_dialog_info_wifi_connect_fail_debug = 2131099976;
		public static final int lorleza_sdk_dialog_info_wifi_connect_fail_release = 2131099977;

		public static final int lorleza_sdk_pwd_input_hint = 2131100007;
		public static final int lorleza_sdk_wifi_input_password = 2131100047;

		public static final int lorleza_sdk_wifi_share = 2131100087;
		/**
		 * The wifi_password_type_ entries run eap 2131100080, open 2131100081, other 2131100082,
		 * wep 2131100083 and wpa 2131100084. A security type can only be turned into one of these
		 * by adding an index to 2131100080 if that index follows the same alphabetical order.
		 */
		public static final int lorleza_sdk_wifi_password_type_open = 2131100081;
		public static final int lorleza_sdk_wifi_password_type_wep = 2131100083;
		public static final int lorleza_sdk_wifi_password_type_wpa = 2131100084;
		public static final int lorleza_sdk_wifi_password_type_eap = 2131100080;
		public static final int lorleza_sdk_wifi_password_type_other = 2131100082;

		public static final int lorleza_sdk_wifi_more = 2131100062;
		public static final int lorleza_sdk_wifi_detail = 2131100046;
		public static final int lorleza_sdk_wifi_label_ssid = 2131100052;
		public static final int lorleza_sdk_wifi_label_store_name = 2131100054;
		public static final int lorleza_sdk_wifi_label_store_addr = 2131100053;
		public static final int lorleza_sdk_wifi_label_secure_type = 2131100050;
		public static final int lorleza_sdk_wifi_label_mac = 2131100049;
		public static final int lorleza_sdk_wifi_label_ip = 2131100048;
		public static final int lorleza_sdk_wifi_desc1_when_close = 2131100043;
		public static final int lorleza_sdk_wifi_desc2_when_close = 2131100044;
		public static final int lorleza_sdk_wifi_desc3_when_close = 2131100045;
		public static final int lorleza_sdk_wifi_label_singal = 2131100051;
		public static final int lorleza_sdk_wifi_label_used_once = 2131100056;
		public static final int lorleza_sdk_wifi_ad_info_require = 2131100040;
		public static final int lorleza_sdk_wifi_ad_time_info = 2131100042;
		public static final int lorleza_sdk_wifi_ad_owner_info = 2131100041;
		/**
		 * fill_store_info (2131099991), edit_store_info (2131099989) and welcome_fill_store_info
		 * (2131100039) are three distinct constants; the welcome entry lands far from the other
		 * two because its name starts with "welcome".
		 */
		public static final int lorleza_sdk_fill_store_info = 2131099991;
		public static final int lorleza_sdk_edit_store_info = 2131099989;
		public static final int lorleza_sdk_welcome_fill_store_info = 2131100039;
		public static final int lorleza_sdk_collapse = 2131099960;
		public static final int lorleza_sdk_expand_to_show_more = 2131099990;
		public static final int lorleza_sdk_wifi_label_store_phone = 2131100055;
		/**
		 * The five loading tips are consecutive, so tipN equals 2131100056 plus N here; for
		 * example, tip3 is 2131100059. This pattern comes only from name order, so code should not
		 * compute a tip field from N.
		 */
		public static final int lorleza_sdk_wifi_loading_tip1 = 2131100057;
		public static final int lorleza_sdk_wifi_loading_tip2 = 2131100058;
		public static final int lorleza_sdk_wifi_loading_tip3 = 2131100059;
		public static final int lorleza_sdk_wifi_loading_tip4 = 2131100060;
		public static final int lorleza_sdk_wifi_loading_tip5 = 2131100061;
		
		/**
		 * button_confirm (2131099945) and button_input_password (2131099948) belong numerically
		 * with the other button_ constants, even though they are declared down here.
		 */
		public static final int lorleza_sdk_button_confirm = 2131099945;
		public static final int lorleza_sdk_dialog_info_switch_wifi = 2131099975;
		public static final int lorleza_sdk_dialog_info_need_portal = 2131099969;
		public static final int lorleza_sdk_dialog_info_portal_login_fail = 2131099970;
		public static final int lorleza_sdk_dialog_info_wifi_network_unavailable = 2131099982;
		public static final int lorleza_sdk_dialog_info_confirm_to_del_ap_data = 2131099965;
		public static final int lorleza_sdk_dialog_info_wifi_password_incorrect = 2131099984;
		public static final int lorleza_sdk_button_input_password = 2131099948;
		
		/**
		 * The wifi_more_ entries span 2131100062 (wifi_more itself) to 2131100079
		 * (thank_to_feedback). wifi_more_connection_qq (2131100064) and wifi_more_feedback_qq
		 * (2131100070) are distinct values.
		 */
		public static final int lorleza_sdk_wifi_more_connection_qq = 2131100064;
		public static final int lorleza_sdk_wifi_more_connection_us = 2131100065;
		public static final int lorleza_sdk_wifi_more_input_feedback_connection = 2131100073;
		public static final int lorleza_sdk_wifi_more_thank_to_feedback = 2131100079;
		public static final int lorleza_sdk_wifi_more_copy_qq = 2131100067;
		public static final int lorleza_sdk_wifi_more_copy_failed = 2131100066;
		public static final int lorleza_sdk_wifi_more_input_your_content = 2131100074;
		public static final int lorleza_sdk_wifi_more_input_your_email = 2131100075;
		public static final int lorleza_sdk_wifi_more_success_to_copy = 2131100078;
		public static final int lorleza_sdk_wifi_more_feedback = 2131100069;
		public static final int lorleza_sdk_wifi_more_send = 2131100077;
		public static final int lorleza_sdk_wifi_more_input_email = 2131100072;
		public static final int lorleza_sdk_wifi_more_feedback_qq = 2131100070;
		public static final int lorleza_sdk_wifi_more_email = 2131100068;
		public static final int lorleza_sdk_wifi_more_click_wifi = 2131100063;
		public static final int lorleza_sdk_wifi_more_idea_to_feedback = 2131100071;
		public static final int lorleza_sdk_wifi_more_private_wifi = 2131100076;

		/**
		 * The five wifi_type_ entries are the highest values in this group, 2131100088 to
		 * 2131100092; default_store_name (2131100091) falls between cmcc and mcd by spelling.
		 */
		public static final int lorleza_sdk_wifi_type_cmcc = 2131100090;
		public static final int lorleza_sdk_wifi_type_mcd = 2131100092;
		public static final int lorleza_sdk_wifi_type_chinanet = 2131100088;
		public static final int lorleza_sdk_wifi_type_chinaunicom = 2131100089;
		public static final int lorleza_sdk_wifi_type_default_store_name = 2131100091;
		
		/**
		 * The cube_ptr entries sit below the rest of this group: 2131099668 to 2131099676, against
		 * 2131099928 and up for the lorleza_sdk names. Value ranges here do not follow name
		 * prefixes either way.
		 */
		public static final int cube_ptr_release_to_refresh = 2131099675;
		public static final int cube_ptr_pull_down = 2131099671;
		public static final int cube_ptr_pull_down_to_refresh = 2131099672;
		public static final int cube_ptr_refreshing = 2131099674;
		public static final int cube_ptr_refresh_complete = 2131099673;
		public static final int cube_ptr_last_update = 2131099669;
		/**
		 * Among the elapsed-time entries, hours_ago (2131099668) is lowest and seconds_ago
		 * (2131099676) highest. Their numeric order is the reverse of the size of the time units
		 * and comes purely from spelling.
		 */
		public static final int cube_ptr_seconds_ago = 2131099676;
		public static final int cube_ptr_minutes_ago = 2131099670;
		public static final int cube_ptr_hours_ago = 2131099668;
	}

	/**
	 * The ten style constants fill 2131296584 to 2131296593 with no gap and no repeat, in name
	 * order from check_box to value_view.
	 */
	public final static class Style {
		public static final int lorleza_sdk_check_box = 2131296584;
		public static final int lorleza_sdk_dialog_style = 2131296587;
		public static final int lorleza_sdk_dialog_item_button = 2131296586;
		public static final int lorleza_sdk_divide_line = 2131296588;
		public static final int lorleza_sdk_label_view = 2131296589;
		public static final int lorleza_sdk_value_view = 2131296593;
		public static final int lorleza_sdk_common_edit_text = 2131296585;

		public static final int lorleza_sdk_large_button = 2131296590;
		public static final int lorleza_sdk_plain_button = 2131296591;
		public static final int lorleza_sdk_plain_button_with_light_color = 2131296592;
	}
	
	/**
	 * A nested class named Integer hides java.lang.Integer by simple name everywhere inside
	 * ResourceIds. Any code added to this file that needs the boxed type or its static methods
	 * must write java.lang.Integer in full.
	 */
	public final static class Integer {
		public static final int lorleza_sdk_webpage_max_loading_progress = 2131361796;

		/**
		 * connected (2131361797) sorts before connecting (2131361798), so it has the smaller
		 * value, the opposite of the declaration order here.
		 */
		public static final int lorleza_ssid_max_length_connecting = 2131361798;
		public static final int lorleza_ssid_max_length_connected = 2131361797;
	}

	/**
	 * Six entries fill 2131427329 to 2131427334 in name order, from floating_circle_colors to
	 * wifi_loading_info; each field holds only the int shown.
	 */
	public final static class Array {
		public static final int lorleza_sdk_wifi_loading_info = 2131427334;
		public static final int lorleza_sdk_label_wifi_signal = 2131427333;
		public static final int lorleza_sdk_icon_wifi_signal = 2131427332;
		/**
		 * icon_wifi_free_signal (2131427330), icon_wifi_password_signal (2131427331) and
		 * icon_wifi_signal (2131427332) are separate constants from the per-level signal fields in
		 * Drawable2, such as icon_signal_free_1 at 2130837731.
		 */
		public static final int lorleza_sdk_icon_wifi_free_signal = 2131427330;
		public static final int lorleza_sdk_icon_wifi_password_signal = 2131427331;

		public static final int lorleza_sdk_floating_circle_colors = 2131427329;
	}

	/**
	 * The 45 color constants fill 2131493017 to 2131493061 with no gap and no repeat, ascending in
	 * name order from activity_bg to white. Adding a constant would not disturb the shown values,
	 * since each one is its own literal.
	 */
	public final static class Color2 {
		public static final int lorleza_sdk_transparent = 2131493060;
		public static final int lorleza_sdk_translucent = 2131493057;
		public static final int lorleza_sdk_translucent_green = 2131493059;
		public static final int lorleza_sdk_translucent_gray = 2131493058;
		/**
		 * pure_white (2131493048) and white (2131493061) are different constants. The same holds
		 * for light_gray through light_gray_4 (2131493038 to 2131493041), whose suffix matches the
		 * value order only because single digits sort numerically.
		 */
		public static final int lorleza_sdk_pure_white = 2131493048;
		public static final int lorleza_sdk_white = 2131493061;
		public static final int lorleza_sdk_light_gray_4 = 2131493041;
		public static final int lorleza_sdk_light_gray_3 = 2131493040;
		public static final int lorleza_sdk_light_gray_2 = 2131493039;
		public static final int lorleza_sdk_light_gray = 2131493038;
		public static final int lorleza_sdk_gray = 2131493032;
		public static final int lorleza_sdk_dark_gray = 2131493025;
		public static final int lorleza_sdk_dark_gray_2 = 2131493026;
		public static final int lorleza_sdk_black = 2131493018;
		public static final int lorleza_sdk_red = 2131493049;
		public static final int lorleza_sdk_red_2 = 2131493050;
		public static final int lorleza_sdk_green = 2131493033;
		public static final int lorleza_sdk_green_2 = 2131493034;
		public static final int lorleza_sdk_dark = 2131493023;
		public static final int lorleza_sdk_dark_green = 2131493027;
		public static final int lorleza_sdk_dark_blue = 2131493024;
		public static final int lorleza_sdk_blue = 2131493019;

		/**
		 * activity_bg (2131493017) is the lowest value in this group, simply because its name
		 * sorts first.
		 */
		public static final int lorleza_sdk_activity_bg = 2131493017;
		public static final int lorleza_sdk_title_bar_bg = 2131493054;
		public static final int lorleza_sdk_title_bar_bottom_line_bg = 2131493055;

		/**
		 * The solid-button colors are disabled 2131493051, normal 2131493052 and pressed
		 * 2131493053. Drawable2 holds separate solid_button_bg_ constants with other values, so a
		 * field from one group cannot stand in for one from the other.
		 */
		public static final int lorleza_sdk_solid_button_normal_bg = 2131493052;
		public static final int lorleza_sdk_solid_button_pressed_bg = 2131493053;
		public static final int lorleza_sdk_solid_button_disabled_bg = 2131493051;
		public static final int lorleza_sdk_line_bg = 2131493042;
		public static final int lorleza_sdk_title_bar_right_text_color = 2131493056;
		public static final int lorleza_sdk_button_bar_half_main_color = 2131493020;

		public static final int lorleza_sdk_main_style_bg = 2131493047;
		public static final int lorleza_sdk_listview_group_view_bg = 2131493046;
		public static final int lorleza_sdk_listview_group_name_text_color = 2131493045;
		public static final int lorleza_sdk_listview_child_view_normal_bg = 2131493043;
		public static final int lorleza_sdk_listview_child_view_pressed_bg = 2131493044;
		public static final int lorleza_sdk_connection_us_text_color = 2131493021;
		public static final int lorleza_sdk_cooperation_email_text_color = 2131493022;
		
		public static final int lorleza_sdk_label_wifi_ssid = 2131493036;
		public static final int lorleza_sdk_label_store_name = 2131493035;
		public static final int lorleza_sdk_label_wifi_type = 2131493037;

		/**
		 * floating_circle_1 to _4 are consecutive at 2131493028 to 2131493031, so _N equals
		 * 2131493027 plus N. Array.lorleza_sdk_floating_circle_colors (2131427329) is a separate
		 * value in another range.
		 */
		public static final int lorleza_sdk_floating_circle_1 = 2131493028;
		public static final int lorleza_sdk_floating_circle_2 = 2131493029;
		public static final int lorleza_sdk_floating_circle_3 = 2131493030;
		public static final int lorleza_sdk_floating_circle_4 = 2131493031;
	}

	/**
	 * The 66 dimension constants fill 2131230991 to 2131231056 with no gap and no repeat,
	 * ascending in name order from button_margin_top_bottom to wifi_info_bar_padding_tb.
	 */
	public final static class Dimen {
		public static final int lorleza_sdk_listview_group_item_height = 2131231024;
		public static final int lorleza_sdk_listview_child_view_height = 2131231022;
		public static final int lorleza_sdk_icon_ad_width = 2131231007;
		public static final int lorleza_sdk_icon_store_width_height = 2131231011;
		public static final int lorleza_sdk_height_store_info_azd = 2131231005;
		public static final int lorleza_sdk_height_store_info_service = 2131231006;

		/**
		 * The font sizes run large 2131230998, larger 2131230999, medium 2131231000, small
		 * 2131231001, smaller 2131231002 and smallest 2131231003. Comparing these numbers
		 * therefore does not rank the sizes: larger sits between large and medium.
		 */
		public static final int lorleza_sdk_font_size_larger = 2131230999;
		public static final int lorleza_sdk_font_size_large = 2131230998;
		public static final int lorleza_sdk_font_size_medium = 2131231000;
		public static final int lorleza_sdk_font_size_small = 2131231001;
		public static final int lorleza_sdk_font_size_smaller = 2131231002;
		public static final int lorleza_sdk_font_size_smallest = 2131231003;

		public static final int lorleza_sdk_progress_bar_height = 2131231027;
		public static final int lorleza_sdk_listview_footer_view_height = 2131231023;
		public static final int lorleza_sdk_view_line_height = 2131231044;

		/**
		 * view_margin (2131231045) is a separate value from view_margin_left_right,
		 * view_margin_top and view_margin_top_bottom (2131231046 to 2131231048); the shorter name
		 * sorts first and so gets the lower value.
		 */
		public static final int lorleza_sdk_view_margin = 2131231045;
		public static final int lorleza_sdk_view_margin_top_bottom = 2131231048;
		public static final int lorleza_sdk_view_margin_left_right = 2131231046;
		public static final int lorleza_sdk_view_margin_top = 2131231047;

		public static final int lorleza_sdk_view_padding_left_right = 2131231049;
		public static final int lorleza_sdk_view_child_padding_top_bottom = 2131231035;
		public static final int lorleza_sdk_listview_child_item_padding_left_right = 2131231021;
		public static final int lorleza_sdk_layout_padding = 2131231017;

		public static final int lorleza_sdk_view_group_title_padding_top_bottom = 2131231039;
		public static final int lorleza_sdk_listview_group_item_padding_left = 2131231025;

		public static final int lorleza_sdk_title_bar_view_margin_right = 2131231032;

		public static final int lorleza_sdk_view_connection_margin_top = 2131231036;
		public static final int lorleza_sdk_view_feedback_margin_top = 2131231038;
		public static final int lorleza_sdk_icon_feedback_margin_top_bottom = 2131231008;
		public static final int lorleza_sdk_view_child_name_margin_left = 2131231034;
		public static final int lorleza_sdk_icon_store_margin_left = 2131231010;
		public static final int lorleza_sdk_store_ssid_margin_left = 2131231031;
		public static final int lorleza_sdk_icon_safe_margin_left = 2131231009;
		public static final int lorleza_sdk_wifi_info_bar_padding_left = 2131231054;
		public static final int lorleza_sdk_wifi_info_bar_padding_right = 2131231055;
		public static final int lorleza_sdk_wifi_info_bar_padding_tb = 2131231056;
		public static final int lorleza_sdk_store_info_margin_top = 2131231030;
		public static final int lorleza_sdk_group_name_margin_left = 2131231004;
		public static final int lorleza_sdk_listview_child_item_conn_type_width = 2131231020;
		public static final int lorleza_sdk_store_info_margin_left_right = 2131231029;

		public static final int lorleza_sdk_title_bar_view_padding = 2131231033;
		public static final int lorleza_sdk_view_icon_padding_left_right = 2131231040;

		public static final int lorleza_sdk_view_eye_icon_padding = 2131231037;
		public static final int lorleza_sdk_layout_margin_top = 2131231016;
		public static final int lorleza_sdk_view_input_content_margin_top = 2131231042;
		public static final int lorleza_sdk_view_input_content_padding_top_left = 2131231043;
		public static final int lorleza_sdk_view_input_content_height = 2131231041;

		public static final int lorleza_sdk_ssid_margin_top = 2131231028;

		public static final int lorleza_sdk_layout_input_password_margin_bottom = 2131231012;
		public static final int lorleza_sdk_layout_input_password_margin_left_right = 2131231013;
		public static final int lorleza_sdk_layout_input_password_margin_top = 2131231014;
		public static final int lorleza_sdk_layout_input_password_padding_bottom = 2131231015;

		public static final int lorleza_sdk_layout_wifi_info_area_margin_top = 2131231018;
		public static final int lorleza_sdk_view_wifi_flag_padding_top_bottom = 2131231052;
		public static final int lorleza_sdk_view_wifi_flag_padding_left_right = 2131231051;

		public static final int lorleza_sdk_webpage_loading_progress_height = 2131231053;

		public static final int lorleza_sdk_layout_wifi_relative_info_padding = 2131231019;

		public static final int lorleza_sdk_listview_group_view_margin_top = 2131231026;

		public static final int lorleza_sdk_view_welcome_fill_store_info_height = 2131231050;

		public static final int lorleza_sdk_dialog_title_icon_padding = 2131230996;
		public static final int lorleza_sdk_dialog_padding = 2131230995;
		public static final int lorleza_sdk_dialog_view_content_margin_left_right = 2131230997;

		/**
		 * The button_ dimensions are the lowest in this group, 2131230991 to 2131230994, with
		 * radian last by spelling.
		 */
		public static final int lorleza_sdk_button_padding_left_right = 2131230992;
		public static final int lorleza_sdk_button_padding_top_bottom = 2131230993;
		public static final int lorleza_sdk_button_margin_top_bottom = 2131230991;
		public static final int lorleza_sdk_button_radian = 2131230994;
	}

	/**
	 * The lorleza_sdk_ drawables span 2130837690 (button_bg_pressed) to 2130837752 (wifi_angel),
	 * while ptr_rotate_arrow sits below that run at 2130837681, so the two prefixes do not share a
	 * range.
	 */
	public final static class Drawable2 {
		/**
		 * back_normal (2130837704), back_pressed (2130837705) and back_selector (2130837706) are
		 * three distinct constants. None is derived from another, so callers must pick one field
		 * explicitly.
		 */
		public static final int lorleza_sdk_icon_back_pressed = 2130837705;
		public static final int lorleza_sdk_icon_back_normal = 2130837704;
		public static final int lorleza_sdk_icon_back_selector = 2130837706;
		public static final int lorleza_sdk_list_item_bg_selector = 2130837746;
		public static final int lorleza_sdk_icon_expand = 2130837711;
		public static final int lorleza_sdk_icon_arrow_up = 2130837703;
		public static final int lorleza_sdk_icon_arrow_down = 2130837702;
		public static final int lorleza_sdk_icon_phone = 2130837725;
		public static final int lorleza_sdk_icon_contact = 2130837709;
		public static final int lorleza_sdk_icon_addr = 2130837701;
		public static final int lorleza_sdk_icon_more_normal = 2130837720;
		public static final int lorleza_sdk_icon_more_pressed = 2130837721;
		public static final int lorleza_sdk_icon_more_selector = 2130837722;
		public static final int lorleza_sdk_icon_more_feedback_normal = 2130837717;
		public static final int lorleza_sdk_icon_more_feedback_press = 2130837718;
		public static final int lorleza_sdk_icon_more_feedback_selector = 2130837719;
		public static final int lorleza_sdk_icon_feedback = 2130837714;
		public static final int lorleza_sdk_icon_info = 2130837715;
		public static final int lorleza_sdk_icon_safe = 2130837726;
		public static final int lorleza_sdk_icon_eye_normal = 2130837712;
		public static final int lorleza_sdk_icon_eye_selected = 2130837713;
		public static final int lorleza_sdk_wifi_angel = 2130837752;
		public static final int lorleza_sdk_icon_default_store = 2130837710;
		public static final int lorleza_sdk_icon_key = 2130837716;
		public static final int lorleza_sdk_icon_clickwifi_logo = 2130837708;
		public static final int lorleza_sdk_mobile = 2130837747;
		/**
		 * The plain, free and password signal icons each take four consecutive values: plain
		 * 2130837727 to 2130837730, free 2130837731 to 2130837734, and password 2130837735 to
		 * 2130837738. So signal_N is 2130837726 plus N, and each password entry lies exactly 8
		 * above the plain entry of the same level; for example, signal_2 is 2130837728 and
		 * signal_password_2 is 2130837736. This layout comes from name order, not from any rule
		 * stated in code.
		 */
		public static final int lorleza_sdk_icon_signal_1 = 2130837727;
		public static final int lorleza_sdk_icon_signal_2 = 2130837728;
		public static final int lorleza_sdk_icon_signal_3 = 2130837729;
		public static final int lorleza_sdk_icon_signal_4 = 2130837730;
		public static final int lorleza_sdk_icon_signal_password_1 = 2130837735;
		public static final int lorleza_sdk_icon_signal_password_2 = 2130837736;
		public static final int lorleza_sdk_icon_signal_password_3 = 2130837737;
		public static final int lorleza_sdk_icon_signal_password_4 = 2130837738;
		public static final int lorleza_sdk_icon_signal_free_1 = 2130837731;
		public static final int lorleza_sdk_icon_signal_free_2 = 2130837732;
		public static final int lorleza_sdk_icon_signal_free_3 = 2130837733;
		public static final int lorleza_sdk_icon_signal_free_4 = 2130837734;
		/**
		 * switch_wifi_off (2130837740) is one below switch_wifi_on (2130837741) because "off"
		 * sorts before "on".
		 */
		public static final int lorleza_sdk_icon_switch_wifi_on = 2130837741;
		public static final int lorleza_sdk_icon_switch_wifi_off = 2130837740;
		public static final int lorleza_sdk_item_bg = 2130837742;
		public static final int lorleza_sdk_item_top_bg = 2130837744;
		public static final int lorleza_sdk_item_bottom_bg = 2130837743;
		public static final int lorleza_sdk_icon_store_bg = 2130837739;
		public static final int lorleza_sdk_icon_next = 2130837723;
		public static final int lorleza_sdk_icon_checked = 2130837707;
		public static final int lorleza_sdk_icon_no_check = 2130837724;
		public static final int lorleza_sdk_cb_store_info_viz = 2130837694;
		public static final int lorleza_sdk_icon_ad_fail = 2130837700;
		public static final int lorleza_sdk_check_box_bg_selector = 2130837695;
		public static final int lorleza_sdk_label_bg = 2130837745;
		public static final int lorleza_sdk_edit_text_bottom_bg = 2130837698;

		/**
		 * solid_button_bg_disabled (2130837748) is lower than normal (2130837749) and pressed
		 * (2130837750), with the selector last at 2130837751.
		 */
		public static final int lorleza_sdk_solid_button_bg_normal = 2130837749;
		public static final int lorleza_sdk_solid_button_bg_pressed = 2130837750;
		public static final int lorleza_sdk_solid_button_bg_disabled = 2130837748;
		public static final int lorleza_sdk_solid_button_bg_selector = 2130837751;

		public static final int lorleza_sdk_button_bg_pressed = 2130837690;
		public static final int lorleza_sdk_button_bg_selector = 2130837691;

		public static final int lorleza_sdk_button_text_color_selector = 2130837692;
		public static final int lorleza_sdk_button_text_light_color_selector = 2130837693;
		public static final int lorleza_sdk_feedback_bg_color_selector = 2130837699;

		public static final int lorleza_sdk_dialog_top_solid_bg = 2130837697;
		public static final int lorleza_sdk_dialog_bottom_solid_bg = 2130837696;

		/**
		 * ptr_rotate_arrow is the one entry in this class without the lorleza_sdk_ prefix, and it
		 * lies 9 below the lowest lorleza_sdk_ value, 2130837690.
		 */
		public static final int ptr_rotate_arrow = 2130837681;
	}

	/**
	 * Values in this class span 2131558535 to 2131558724 but, unlike the other groups, do not rise
	 * in name order. btn_cancel is 2131558543 while ptr_classic_header_rotate_view is 2131558538,
	 * and layout_title_bar (2131558642) is above rl_title_bar (2131558608), so a value's place
	 * cannot be found from its spelling.
	 */
	public final static class Id {
		/**
		 * tv_wifi_desc_1 (2131558664) is declared apart from tv_wifi_desc_2 (2131558665, further
		 * down), but the two values are adjacent.
		 */
		public static final int tv_wifi_desc_1 = 2131558664;

		public static final int container_expand = 2131558716;
		/**
		 * The more_action buttons run 2131558699 to 2131558704, with view_separator_remove
		 * (2131558703) numbered between btn_more_action_wifi_detail and btn_more_action_remove.
		 */
		public static final int btn_more_action_connect = 2131558699;
		public static final int btn_more_action_disconnect = 2131558700;
		public static final int btn_more_action_store_info = 2131558701;
		public static final int btn_more_action_wifi_detail = 2131558702;
		public static final int view_separator_remove = 2131558703;
		public static final int btn_more_action_remove = 2131558704;

		public static final int layout_title_bar = 2131558642;
		/**
		 * et_feekback_content (2131558643), et_email (2131558644), tv_send (2131558645) and
		 * tv_copy_qq (2131558646) follow layout_title_bar (2131558642) in one unbroken run.
		 */
		public static final int et_feekback_content = 2131558643;
		public static final int et_email = 2131558644;
		public static final int tv_send = 2131558645;
		public static final int tv_copy_qq = 2131558646;
		public static final int rl_webview_container = 2131558683;

		public static final int cb_store_info_viz = 2131558679;
		public static final int view_separator_store_info = 2131558682;
		public static final int fl_webview_container = 2131558713;
		public static final int iv_idea = 2131558684;
		public static final int tv_idea = 2131558685;
		public static final int rl_idea_feedback = 2131558686;
		public static final int iv_phone = 2131558687;
		public static final int tv_connection = 2131558688;
		
		public static final int rl_wifi_content = 2131558666;
		public static final int ll_wifi_info_area = 2131558667;
		public static final int listview_wifi = 2131558669;
		public static final int ll_wifi_loading = 2131558670;
		public static final int tv_wifi_loading_info = 2131558672;
		public static final int view_wifi_info_bar = 2131558673;
		public static final int pb_wifi_list_loading = 2131558671;
		public static final int layout_listview_pull_refresh = 2131558668;

		public static final int iv_icon_store = 2131558674;
		public static final int tv_connecting_store_name = 2131558675;
		public static final int tv_connecting_ssid = 2131558676;
		public static final int tv_wifi_auth_desc = 2131558677;
		public static final int tv_wifi_auth_connecting_dot = 2131558678;
		public static final int tv_disconnect = 2131558680;
		public static final int tv_network_unavailable = 2131558681;
		public static final int view_separator_store = 2131558712;

		/**
		 * tv_store_name (2131558706) and tv_ssid (2131558707) are distinct from tv_wifi_store_name
		 * (2131558649), tv_wifi_ssid (2131558655), tv_connecting_store_name (2131558675) and
		 * tv_connecting_ssid (2131558676); a lookup by one of these values finds only the field
		 * that holds it.
		 */
		public static final int tv_store_name = 2131558706;
		public static final int tv_ssid = 2131558707;
		public static final int iv_connected_flag = 2131558708;
		public static final int iv_signal_level = 2131558710;
		public static final int vg_wifi_item = 2131558705;
		public static final int tv_group_title = 2131558718;
		public static final int tv_other_label = 2131558715;
		public static final int view_separator_item = 2131558714;
		public static final int ll_wifi_signal_level = 2131558709;
		public static final int tv_conn_type = 2131558711;
		public static final int iv_icon_safe = 2131558717;

		public static final int pb_loading = 2131558618;

		public static final int rl_title_bar = 2131558608;
		public static final int iv_title_bar_icon_back = 2131558719;
		public static final int tv_title_bar_title = 2131558720;
		public static final int iv_icon_wifi_switch = 2131558721;
		public static final int iv_title_bar_more = 2131558722;
		public static final int tv_button_right = 2131558723;
		public static final int view_title_bar_bottom_line = 2131558724;

		/**
		 * The ptr_classic_header_ entries and tv_title hold 2131558535 to 2131558540, the lowest
		 * numbers in this class. btn_cancel (2131558543), rl_title_bar (2131558608) and pb_loading
		 * (2131558618) are the only values between this run and the block from 2131558642 upward.
		 */
		public static final int ptr_classic_header_rotate_view_header_text = 2131558535;
		public static final int ptr_classic_header_rotate_view_header_title = 2131558536;
		public static final int ptr_classic_header_rotate_view_header_last_update = 2131558537;
		public static final int ptr_classic_header_rotate_view = 2131558538;
		public static final int ptr_classic_header_rotate_view_progressbar = 2131558539;
		public static final int tv_title = 2131558540;

		public static final int tv_wifi_ip = 2131558660;
		public static final int rl_store_name = 2131558647;
		public static final int view_wifi_store_phone = 2131558651;
		public static final int rl_store_phone = 2131558650;
		public static final int tv_wifi_store_name = 2131558649;
		public static final int tv_wifi_store_name_label = 2131558648;
		public static final int tv_wifi_store_addr_label = 2131558653;
		public static final int tv_wifi_ssid = 2131558655;
		public static final int tv_wifi_store_addr = 2131558654;
		public static final int view_wifi_signal = 2131558656;
		public static final int tv_wifi_secure_type = 2131558657;
		public static final int tv_wifi_mac = 2131558658;
		public static final int rl_store_addr = 2131558652;
		public static final int rl_wifi_ip = 2131558659;
		public static final int view_center_point = 2131558662;
		public static final int rl_info_wifi_close_area = 2131558661;
		public static final int tv_wifi_desc_2 = 2131558665;
		public static final int iv_mobile = 2131558663;

		/**
		 * btn_cancel (2131558543) is far from btn_connect (2131558698), btn_positive (2131558691)
		 * and btn_negative (2131558692), so the btn_ fields are not grouped by value.
		 */
		public static final int btn_cancel = 2131558543;
		public static final int btn_connect = 2131558698;
		public static final int btn_positive = 2131558691;
		public static final int btn_negative = 2131558692;
		
		public static final int ll_root = 2131558689;
		public static final int tv_content = 2131558690;
		
		/**
		 * tv_pwd_input_hint, rl_input_password, iv_eye_icon, et_wifi_password and cb_share_wifi
		 * take 2131558693 to 2131558697, and btn_connect follows at 2131558698. The run is
		 * unbroken even though the declarations are split by blank lines and a different order.
		 */
		public static final int tv_pwd_input_hint = 2131558693;
		public static final int rl_input_password = 2131558694;
		public static final int et_wifi_password = 2131558696;
		public static final int iv_eye_icon = 2131558695;

		public static final int cb_share_wifi = 2131558697;
	}
	
	/**
	 * The twelve lorleza_sdk_ layouts fill 2130903113 to 2130903124 with no gap and no repeat, in
	 * name order from activity_feedback to title_bar.
	 */
	public final static class Layout {
		public static final int lorleza_sdk_listview_group_item = 2130903123;
		public static final int lorleza_sdk_listview_child_item = 2130903121;
		public static final int lorleza_sdk_listview_footer = 2130903122;
		public static final int lorleza_sdk_dialog_wifi_input_password = 2130903119;
		public static final int lorleza_sdk_dialog_wifi_more_action = 2130903120;
		public static final int lorleza_sdk_title_bar = 2130903124;
		public static final int lorleza_sdk_dialog_info = 2130903118;
		public static final int lorleza_sdk_activity_wifi_manager = 2130903115;
		public static final int lorleza_sdk_activity_wifi_detail = 2130903114;
		public static final int lorleza_sdk_activity_wifi_online_azd = 2130903117;
		public static final int lorleza_sdk_activity_wifi_more = 2130903116;
		
		public static final int lorleza_sdk_activity_feedback = 2130903113;

		/**
		 * The two cube_ptr_ layouts, 2130903072 and 2130903073, sit well below the lorleza_sdk_
		 * run, matching the separate placement of the cube_ptr entries in Strings.
		 */
		public static final int cube_ptr_classic_default_header = 2130903072;
		public static final int cube_ptr_simple_loading = 2130903073;
	}
}

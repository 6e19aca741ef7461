/*
 * Builds a report of cached home-screen events, sends it, and reads the server's reply. execute
 * calls buildEventJson, which reads a cache key from preferences and looks up each named event's
 * values through WifiRecordDao. It writes those values into a JSON object started by
 * RequestHelper.buildCommonParams, under field names that StringDecoder.decode produces from the
 * byte-array constants. The resulting string goes to RequestHelper.sendEncryptedRequest with the
 * caller's callback, and parse turns the response into an EventConfig. The class holds no instance
 * state, and every helper it calls is static.
 */
package com.lorleza.wifi.sdk.event;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorleza.wifi.sdk.api.UrlConstants;
import com.lorleza.wifi.sdk.core.TrackingReceiver;
import com.lorleza.wifi.sdk.db.WifiRecordDao;
import com.lorleza.wifi.sdk.network.BaseCmdHttpTask;
import com.lorleza.wifi.sdk.util.PrefsUtil;
import com.lorleza.wifi.sdk.util.RequestHelper;
import com.lorleza.wifi.sdk.util.StringDecoder;

/**
 * Final and stateless, so the one body of logic serves every instance that the request layer
 * creates through the Request interface.
 */
public final class HomeEventReporter implements Request {

    /**
     * Each byte array here is passed to StringDecoder.decode in buildEventJson, and the decoded
     * string becomes the JSON field name for one event's values; comeHomeKey names the come-home
     * field.
     */
    public static final byte[] comeHomeKey = new byte[]{};

    public static final byte[] leaveHomeKey = new byte[]{};

    public static final byte[] clickSwitchKey = new byte[]{};

    public static final byte[] clickCardKey = new byte[]{};

    public static final byte[] clickAzdKey = new byte[]{};

    public static final byte[] clickOffKey = new byte[]{};

    public static final byte[] cardOffKey = new byte[]{};

    public static final byte[] upWifiKey = new byte[]{};

    /**
     * Paired with upWifiKey in buildEventJson: their fields hold the home_down_wifi and
     * home_up_wifi lists, each joined with "|".
     */
    public static final byte[] downWifiKey = new byte[]{};

    public static final byte[] clickOneKey = new byte[]{};

    public static final byte[] mxWifiKey = new byte[]{};

    public static final byte[] freeWifiKey = new byte[]{};

    public static final byte[] openWifiKey = new byte[]{};

    public static final byte[] otherWifiKey = new byte[]{};

    public static final byte[] linkButtonKey = new byte[]{};

    public static final byte[] cancelButtonKey = new byte[]{};

    public static final byte[] shareWifiKey = new byte[]{};

    public static final byte[] clickMoreKey = new byte[]{};

    public static final byte[] showCardKey = new byte[]{};

    public static final byte[] showAzdKey = new byte[]{};

    public static final byte[] showButtonKey = new byte[]{};

    public static final byte[] firstSpareKey = new byte[]{};

    public static final byte[] secondSpareKey = new byte[]{};

    public static final byte[] moreButtonKey = new byte[]{};

    public static final byte[] thirdSpareKey = new byte[]{};

    public static final byte[] fourthSpareKey = new byte[]{};

    public static final byte[] fifthSpareKey = new byte[]{};

    /**
     * Names the field for the more_click_debug event, the one event in the report whose cached
     * name does not start with home_.
     */
    public static final byte[] clickDebugKey = new byte[]{};

    @Override
    public final Object parse(String response) {
        return parseConfig(response);
    }

    @Override
    public final void execute(BaseCmdHttpTask.ResultCallback callback, Object... params) {
        // The params are not read; the body comes from buildEventJson and may be null when no
        // report is built, in which case null is what gets passed on.
        RequestHelper.sendEncryptedRequest(UrlConstants.baseUrl, buildEventJson(), callback);
    }

    private static String buildEventJson() {
        // The preference key is read from the TrackingReceiver singleton, and "" is the default,
        // so a missing entry behaves the same as an empty one and leaves arrays null.
        String cache = PrefsUtil.getString(TrackingReceiver.getInstance().eventCacheKey, "");
        Map<String, List<String>> arrays = null;
        if (!TextUtils.isEmpty(cache)) {
            // Each of the 23 lookups pairs an event name with the cached value; the map only
            // carries the lists to the block below, keyed by the same names.
            arrays = new HashMap<>();
            arrays.put("home_come_home", WifiRecordDao.getEventValues("home_come_home", cache));
            arrays.put("home_leave_home", WifiRecordDao.getEventValues("home_leave_home", cache));
            arrays.put("home_click_switch", WifiRecordDao.getEventValues("home_click_switch", cache));
            arrays.put("home_click_off", WifiRecordDao.getEventValues("home_click_off", cache));
            arrays.put("home_card_off", WifiRecordDao.getEventValues("home_card_off", cache));
            arrays.put("home_click_card", WifiRecordDao.getEventValues("home_click_card", cache));
            arrays.put("home_click_azd", WifiRecordDao.getEventValues("home_click_azd", cache));
            arrays.put("home_click_one", WifiRecordDao.getEventValues("home_click_one", cache));
            arrays.put("home_link_button", WifiRecordDao.getEventValues("home_link_button", cache));
            arrays.put("home_cancel_button", WifiRecordDao.getEventValues("home_cancel_button", cache));
            arrays.put("home_share_wifi", WifiRecordDao.getEventValues("home_share_wifi", cache));
            arrays.put("home_click_more", WifiRecordDao.getEventValues("home_click_more", cache));
            arrays.put("home_show_button", WifiRecordDao.getEventValues("home_show_button", cache));
            arrays.put("home_show_azd", WifiRecordDao.getEventValues("home_show_azd", cache));
            arrays.put("home_show_card", WifiRecordDao.getEventValues("home_show_card", cache));
            arrays.put("home_down_wifi", WifiRecordDao.getEventValues("home_down_wifi", cache));
            arrays.put("home_up_wifi", WifiRecordDao.getEventValues("home_up_wifi", cache));
            arrays.put("home_mx_wifi", WifiRecordDao.getEventValues("home_mx_wifi", cache));
            arrays.put("home_free_wifi", WifiRecordDao.getEventValues("home_free_wifi", cache));
            arrays.put("home_open_wifi", WifiRecordDao.getEventValues("home_open_wifi", cache));
            arrays.put("home_other_wifi", WifiRecordDao.getEventValues("home_other_wifi", cache));
            arrays.put("home_more_button", WifiRecordDao.getEventValues("home_more_button", cache));
            arrays.put("more_click_debug", WifiRecordDao.getEventValues("more_click_debug", cache));
        }
        // Stays null unless the come-home and leave-home checks below both pass, so null is the
        // result for an empty cache or a missing come-home list.
        String event = null;
        if (arrays != null) {
            List<String> comeHome = arrays.get("home_come_home");
            List<String> leaveHome = arrays.get("home_leave_home");
            List<String> downWifi = arrays.get("home_down_wifi");
            List<String> upWifi = arrays.get("home_up_wifi");
            List<String> clickSwitch = arrays.get("home_click_switch");
            List<String> clickOff = arrays.get("home_click_off");
            List<String> cardOff = arrays.get("home_card_off");
            List<String> clickCard = arrays.get("home_click_card");
            List<String> clickAzd = arrays.get("home_click_azd");
            List<String> clickOne = arrays.get("home_click_one");
            List<String> linkButton = arrays.get("home_link_button");
            List<String> cancelButton = arrays.get("home_cancel_button");
            List<String> shareWifi = arrays.get("home_share_wifi");
            List<String> clickMore = arrays.get("home_click_more");
            List<String> showButton = arrays.get("home_show_button");
            List<String> showAzd = arrays.get("home_show_azd");
            List<String> showCard = arrays.get("home_show_card");
            List<String> mxWifi = arrays.get("home_mx_wifi");
            List<String> freeWifi = arrays.get("home_free_wifi");
            List<String> openWifi = arrays.get("home_open_wifi");
            List<String> otherWifi = arrays.get("home_other_wifi");
            List<String> moreButton = arrays.get("home_more_button");
            List<String> clickDebug = arrays.get("more_click_debug");
            // The event fields are added on top of the shared parameters from buildCommonParams,
            // so each report carries those common fields as well.
            JSONObject data = RequestHelper.buildCommonParams();
            // Come-home acts as a gate: with no come-home value the JSON is never serialized. Only
            // the first element of the come-home and leave-home lists is sent, while every other
            // event's list is sent whole, joined by joinString.
            if (comeHome != null && comeHome.size() > 0) {
                try {
                    data.put(StringDecoder.decode(comeHomeKey), comeHome.get(0));
                    // A report needs both a come-home and a leave-home value; if come-home is
                    // present but leave-home is absent or empty, the else branch returns null and
                    // the partly filled object is dropped.
                    if (leaveHome != null && leaveHome.size() > 0) {
                        data.put(StringDecoder.decode(leaveHomeKey), leaveHome.get(0));
                        // Event lists other than come-home and leave-home are skipped only when
                        // null; an empty list is still written, because joinString turns it into
                        // "".
                        if (downWifi != null) {
                            data.put(StringDecoder.decode(downWifiKey), joinString(downWifi));
                        }
                        if (upWifi != null) {
                            data.put(StringDecoder.decode(upWifiKey), joinString(upWifi));
                        }
                        if (clickSwitch != null) {
                            data.put(StringDecoder.decode(clickSwitchKey), joinString(clickSwitch));
                        }
                        if (clickOff != null) {
                            data.put(StringDecoder.decode(clickOffKey), joinString(clickOff));
                        }
                        if (cardOff != null) {
                            data.put(StringDecoder.decode(cardOffKey), joinString(cardOff));
                        }
                        if (clickCard != null) {
                            data.put(StringDecoder.decode(clickCardKey), joinString(clickCard));
                        }
                        if (clickAzd != null) {
                            data.put(StringDecoder.decode(clickAzdKey), joinString(clickAzd));
                        }
                        if (clickOne != null) {
                            data.put(StringDecoder.decode(clickOneKey), joinString(clickOne));
                        }
                        if (linkButton != null) {
                            data.put(StringDecoder.decode(linkButtonKey), joinString(linkButton));
                        }
                        if (cancelButton != null) {
                            data.put(StringDecoder.decode(cancelButtonKey), joinString(cancelButton));
                        }
                        if (shareWifi != null) {
                            data.put(StringDecoder.decode(shareWifiKey), joinString(shareWifi));
                        }
                        if (clickMore != null) {
                            data.put(StringDecoder.decode(clickMoreKey), joinString(clickMore));
                        }
                        if (showButton != null) {
                            data.put(StringDecoder.decode(showButtonKey), joinString(showButton));
                        }
                        if (showAzd != null) {
                            data.put(StringDecoder.decode(showAzdKey), joinString(showAzd));
                        }
                        if (showCard != null) {
                            data.put(StringDecoder.decode(showCardKey), joinString(showCard));
                        }
                        if (mxWifi != null) {
                            data.put(StringDecoder.decode(mxWifiKey), joinString(mxWifi));
                        }
                        if (freeWifi != null) {
                            data.put(StringDecoder.decode(freeWifiKey), joinString(freeWifi));
                        }
                        if (openWifi != null) {
                            data.put(StringDecoder.decode(openWifiKey), joinString(openWifi));
                        }
                        if (otherWifi != null) {
                            data.put(StringDecoder.decode(otherWifiKey), joinString(otherWifi));
                        }
                        if (moreButton != null) {
                            data.put(StringDecoder.decode(moreButtonKey), joinString(moreButton));
                        }
                        if (clickDebug != null) {
                            data.put(StringDecoder.decode(clickDebugKey), joinString(clickDebug));
                        }
                    } else {
                        // Returns before serialization, so execute receives null rather than an
                        // object with only the come-home field.
                        return null;
                    }
                } catch (JSONException e) {
                    // A JSONException is printed, and the code then falls through to
                    // serialization, so the string holds only the fields put before the failure.
                    e.printStackTrace();
                }
                event = data.toString();
            }
        }
        return event;
    }

    /**
     * Joins the list with "|" between items. For example ["a","b"] gives "a|" and then "a|b|", and
     * removing the last "|" leaves "a|b". An empty list gives "", and a null list gives null.
     */
    private static String joinString(List<String> list) {
        StringBuilder builder = null;
        if (list != null) {
            builder = new StringBuilder();
            for (String s : list) {
                builder.append(s).append("|");
            }

            // The length check stops deleteCharAt from being reached when the list was empty and
            // nothing was appended.
            if (builder.length() > 0) {
                // lastIndexOf finds the separator appended after the final item, so a "|" inside
                // an item is never removed.
                builder.deleteCharAt(builder.lastIndexOf("|"));
            }

        }
        return builder == null ? null : builder.toString();
    }

    /**
     * Plain holder for the reply; parse returns it as an Object, and callers cast it back.
     */
    public static final class EventConfig {
        // 响应码
        public int code;
        // 响应消息
        public String message;
    }

    /**
     * Returns null for a null or empty response; otherwise it returns a new EventConfig even if
     * parsing fails.
     */
    private static EventConfig parseConfig(String response) {
        EventConfig config = null;
        // TextUtils.isEmpty treats null and "" alike, so neither one reaches the JSONObject
        // constructor.
        if (!TextUtils.isEmpty(response)) {
            config = new EventConfig();
            try {
                JSONObject json = new JSONObject(response);
                // the response key arrays are inherited from Request
                config.code = json.optInt(StringDecoder.decode(RESPONSE_CODE_KEY));
                config.message = json.optString(StringDecoder.decode(RESPONSE_MESSAGE_KEY));
            } catch (JSONException e) {
                // If the response is not valid JSON, the config keeps its field defaults, code 0
                // and message null, and is still returned.
                e.printStackTrace();
            }
        }
        return config;
    }
}

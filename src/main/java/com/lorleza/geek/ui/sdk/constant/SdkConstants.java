/*
 * Gathers the SDK's string constants: 41 keys decoded from byte arrays during class
 * initialization, JSON keys for event payloads and scene objects, a default portal page URL,
 * vendor names, the JavaScript bridge name, and the URL schemes and markers used to route links.
 * UiUtils.collapseStatusBar reads lookupKey06 through lookupKey09.
 */
package com.lorleza.geek.ui.sdk.constant;

import com.lorleza.geek.config.ReportKeys;
import com.lorleza.lib.util.ByteStringDecoder;

public final class SdkConstants {

	// Decoded once when the class is loaded
	public static final String lookupKey01 = ByteStringDecoder.decode(new byte[]{});
	/**
	 * All 41 decodes run in declaration order during class initialization, so an exception thrown
	 * by ByteStringDecoder.decode fails initialization with ExceptionInInitializerError, and later
	 * uses of the class throw NoClassDefFoundError.
	 */
	public static final String lookupKey02 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey03 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey04 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey05 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey06 = ByteStringDecoder.decode(new byte[]{});
	/**
	 * UiUtils.collapseStatusBar passes lookupKey06 to getSystemService and lookupKey07 to
	 * Class.forName.
	 */
	public static final String lookupKey07 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey08 = ByteStringDecoder.decode(new byte[]{});
	/**
	 * lookupKey08 and lookupKey09 are method names looked up on that class: lookupKey08 for API 16
	 * and below, lookupKey09 above.
	 */
	public static final String lookupKey09 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey10 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey11 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey12 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey13 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey14 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey15 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey16 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey17 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey18 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey19 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey20 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey21 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey22 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey23 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey24 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey25 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey26 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey27 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey28 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey29 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey30 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey31 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey32 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey33 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey34 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey35 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey36 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey37 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey38 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey39 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey40 = ByteStringDecoder.decode(new byte[]{});
	public static final String lookupKey41 = ByteStringDecoder.decode(new byte[]{});

	// Keys of the SDK's event payloads (InitManager.reportCode / dispatch).
	public static final String statusKey = ReportKeys.result;
	/**
	 * Both alias ReportKeys fields, so code writing payloads through ReportKeys and code reading
	 * them through these names use the same keys.
	 */
	public static final String dataKey = ReportKeys.AP_LIST;

	// Keys of a scene object in the 102 payload (WifiJsonCodec.buildDetailJsonArray) and of its services.
	public static final String sceneIdKey = "pageUrl";
	/**
	 * Fields set from string literals are compile-time constants that javac copies into every
	 * class using them, so changing a value requires recompiling those classes.
	 */
	public static final String titleKey = "sceneName";
	public static final String showWifiKey = "showWifi";
	public static final String logoUrlKey = "logoUrl";
	public static final String servicesKey = "services";
	public static final String serviceNameKey = "serviceName";
	public static final String serviceActionKey = "serviceAction";
	public static final String preferredIconUrlKey = "preferredIconUrl";
	public static final String iconUrlKey = "iconUrl";

	// Page opened on 903 (connected, authentication needed); like the SDK's URLs, its host is unknown here.
	public static final String defaultServicePage = ReportKeys.URL_SCHEME + ReportKeys.HOST_VALUE + "/service/portal.html";

	// Build.MANUFACTURER values: ongoing notification, and the small layout.
	public static final String ongoingVendor = "Xiaomi";
	public static final String compactVendorOne = "Meizu";
	public static final String compactVendorTwo = "vivo";
	public static final String compactVendorThree = "OPPO";

	// Name of the JsBridge object in the pages' window.
	public static final String jsInterfaceName = "GeekUI";

	// Links handed to other apps, and links loaded in the web view.
	public static final String EXTERNAL_SCHEME_1 = "tel:";
	/**
	 * Each scheme keeps its colon, so a prefix test with "tel:" does not match a longer scheme
	 * name such as "telnet:".
	 */
	public static final String EXTERNAL_SCHEME_2 = "sms:";
	public static final String EXTERNAL_SCHEME_3 = "mailto:";
	public static final String EXTERNAL_SCHEME_4 = "geo:";
	public static final String REPORTED_SCHEME = "market:";
	public static final String EMBEDDED_LINK_SCHEME = "intent:";
	/**
	 * Unlike the schemes around it, this part carries no colon.
	 */
	public static final String MARKED_SCHEME_PART = "app";
	/**
	 * %3A is the percent-encoded colon, so this is EMBEDDED_LINK_SCHEME as it appears inside an
	 * encoded URL, for example within a query value.
	 */
	public static final String URL_MARKER = "intent%3A";
	/**
	 * .apk is the Android package file extension.
	 */
	public static final String EXTERNAL_SUFFIX = ".apk";
	public static final String DECODABLE_SCHEME_1 = "http:";
	public static final String DECODABLE_SCHEME_2 = "https:";
	/**
	 * Same value as Intent.CATEGORY_DEFAULT.
	 */
	public static final String INTENT_CATEGORY = "android.intent.category.DEFAULT";

}

/*
 * Gathers the strings the app's classes share: values produced by ByteStringDecoder when the class
 * initializes, and literal keys, intent actions, cipher settings and server values. The literal
 * fields are compile-time constants, which the compiler copies into each class that reads them, so
 * changing one needs those classes rebuilt, and reading one does not initialize this class. The
 * decoded fields are filled once, in declaration order, the first time any of them is read. Many
 * keys alias others and change along with them.
 */
package com.lorleza.geek.app.constant;

import com.lorleza.lib.util.ByteStringDecoder;

public final class Constants {

	/**
	 * Every decode call runs just once, inside the class initializer; if one throws, the class
	 * fails to initialize and each later use of it fails as well.
	 */
	public final static String decryptedA = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedB = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedC = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedD = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedE = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedF = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedG = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedH = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedI = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedJ = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedK = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedL = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedM = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedN = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedO = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedP = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedQ = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedR = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedS = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedT = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedU = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedV = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedW = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedX = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedY = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedZ = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperA = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperB = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperC = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperD = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperE = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperF = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperG = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperH = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperI = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperJ = ByteStringDecoder.decode(new byte[] {});

	/**
	 * Static fields initialize top to bottom, so decryptedUpperJ already holds its value here;
	 * moving this line above it would not compile, since an initializer may not read a later field
	 * by simple name.
	 */
	public final static String decryptedUpperK = decryptedUpperJ + ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperL = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperM = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperN = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperO = ByteStringDecoder.decode(new byte[] {});

	public final static String decryptedUpperP = ByteStringDecoder.decode(new byte[] {});

	// Values the app's files read under these names; no file declared them.

	public final static String cipherKey = "lorleza-geek-key";

	/**
	 * Standard JCA transformation: AES in CBC mode with PKCS#5 padding, which needs a 16-byte
	 * initialization vector and pads output to a whole number of 16-byte blocks.
	 */
	public final static String cipherTransformation = "AES/CBC/PKCS5Padding";

	/**
	 * Key algorithm name for building key specs; AES accepts only keys of 16, 24 or 32 bytes.
	 */
	public final static String keyAlgorithm = "AES";

	public final static String serverCheckUrl = "http://api.service.example/api/check";

	public final static String serverCheckMarker = "geek-ok";

	public final static String URL_SCENE_DETAIL = "http://api.service.example/api/scene/detail/mx-geek";

	public final static String ICON_URL_PREFIX = "http://api.service.example/icon/";

	/**
	 * Joins a URL to its query string.
	 */
	public final static String PARAM_SEPARATOR = "?";

	public final static String cityAssetName = "city.json";

	public final static String polyphonicCity = "\u91cd\u5e86";

	public final static String cityExtraKey = "city";

	/**
	 * Alias of cityExtraKey, so both name the same extra.
	 */
	public final static String EXTRA_CITY = cityExtraKey;

	public final static String EXTRA_CALLER = "caller";

	public final static String KEY_SCENE_NAME = "shopName";

	public final static String KEY_SCENE_LINK = "sceneUrl";

	public final static String KEY_SCENE_ID = "sceneId";

	/**
	 * Alias of KEY_SCENE_NAME: a title lookup and a name lookup read the same key.
	 */
	public final static String KEY_SCENE_TITLE = KEY_SCENE_NAME;

	public final static String KEY_LOGO = "logoUrl";

	/**
	 * Alias of KEY_LOGO, so scene logos and plain logos share one key.
	 */
	public final static String KEY_SCENE_LOGO = KEY_LOGO;

	public final static String KEY_CATEGORY = "poiTag";

	public final static String KEY_ADDRESS = "address";

	public final static String KEY_SERVICES = "service";

	public final static String KEY_TITLE = "title";

	public final static String KEY_NAME = "name";

	public final static String KEY_ICON = "icon";

	/**
	 * KEY_SERVICE_ID, KEY_SERVICE_NAME and KEY_SERVICE_LOGO reuse KEY_TITLE, KEY_NAME and
	 * KEY_ICON, so editing one of those three also changes the matching service key.
	 */
	public final static String KEY_SERVICE_ID = KEY_TITLE;

	public final static String KEY_SERVICE_URL = "url";

	public final static String KEY_SERVICE_NAME = KEY_NAME;

	public final static String KEY_SERVICE_ICON_ID = "iconId";

	public final static String KEY_SERVICE_LOGO = KEY_ICON;

	public final static String KEY_SERVICE_DEFAULT_LOGO = "defaultIcon";

	/**
	 * These four also alias keys above; servicePathKey resolves to the name key and
	 * serviceVersionKey to the icon key, so edits to KEY_NAME or KEY_ICON move them too.
	 */
	public final static String serviceTitleKey = KEY_TITLE;

	public final static String serviceUrlKey = KEY_SERVICE_URL;

	public final static String servicePathKey = KEY_NAME;

	public final static String serviceVersionKey = KEY_ICON;

	public final static String SCENE_STATUS_KEY = "status";

	public final static String WIFI_ENABLED = "wifi_enabled";

	public final static String WIFI_DISABLED = "wifi_disabled";

	/**
	 * Actions use package-qualified names, the Android convention that keeps them apart from other
	 * apps' actions.
	 */
	public final static String ACTION_WIDGET_CLICK = "com.lorleza.geek.app.action.WIDGET_CLICK";

	public final static String ACTION_SCAN_RESULT = "com.lorleza.geek.app.action.SCAN_RESULT";

	public final static String ACTION_WIFI_CLOSED = "com.lorleza.geek.app.action.WIFI_CLOSED";

	public final static String ACTION_WIFI_OPENED = "com.lorleza.geek.app.action.WIFI_OPENED";

	public final static String ACTION_WIFI_CONNECTED = "com.lorleza.geek.app.action.WIFI_CONNECTED";

	public final static String ACTION_WIFI_DISCONNECTED = "com.lorleza.geek.app.action.WIFI_DISCONNECTED";

	public final static String EXTRA_VIEW_ID = "viewId";

	/**
	 * Same text as KEY_SERVICE_URL, yet a separate literal, so editing one leaves the other
	 * unchanged.
	 */
	public final static String EXTRA_URL = "url";

	public final static String EXTRA_SCENE_JSON = "sceneJson";

}

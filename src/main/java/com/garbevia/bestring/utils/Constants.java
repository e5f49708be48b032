/*
 * Gathers the fixed strings that the app's components share: SharedPreferences file and key names,
 * Intent extra keys, broadcast action names, REST path templates, request field and header-style
 * names, and two URL templates, plus one BigDecimal. No member holds mutable state or runs logic.
 * The templates are java.util.Formatter patterns, so the arguments given to them must match each
 * placeholder in count, order and type. Every String field is a compile-time constant, so Java
 * copies its value into each class that reads it, and a changed value reaches those classes only
 * when they are recompiled too.
 */
package com.garbevia.bestring.utils;

import java.math.BigDecimal;

/**
 * Declares only public static final fields and no methods, so its members are read through the
 * class name rather than through an instance.
 */
public class Constants {
    /**
     * Name of the general SharedPreferences file; preference files are looked up by this exact
     * name, so renaming it makes the app open a new empty file and lose access to everything saved
     * under the old name.
     */
    public static final String SHARED_PREFS_FILE_NAME = "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY";
    /**
     * A separate preferences file; SharedPreferences.Editor.clear on one file leaves the entries
     * of the other untouched.
     */
    public static final String SHARED_PREFS_PERMANENT_FILE_NAME = "com.garbevia.bestring.pref.PERMANENT_PREFERENCE_FILE_KEY";
    /**
     * The SHARED_PREF_ keys from here on name entries inside those files; a stored value is found
     * only by its exact key, so editing a key string strands any value already saved under the old
     * string.
     */
    public static final String SHARED_PREF_TABLET_ID = "com.garbevia.bestring.pref.TABLET_ID";
    public static final String SHARED_PREF_CUSTOM_TABLET_ID = "com.garbevia.bestring.pref.TABLET_CUSTOM_ID";
    public static final String SHARED_PREF_COMPANY_ID = "com.garbevia.bestring.pref.COMPANY_ID";
    public static final String SHARED_PREF_COMPANY_NAME = "com.garbevia.bestring.pref.COMPANY_NAME";
    public static final String SHARED_PREF_COMPANY_USERNAME = "com.garbevia.bestring.pref.COMPANY_USERNAME";
    public static final String SHARED_PREF_COMPANY_PASSWORD = "com.garbevia.bestring.pref.COMPANY_PASSWORD";
    public static final String SHARED_PREF_LOCATION_GROUP_ID = "com.garbevia.bestring.pref.LOCATION_GROUP_ID";
    public static final String SHARED_PREF_LOCATION_GROUP_NAME = "com.garbevia.bestring.pref.LOCATION_GROUP_NAME";
    public static final String SHARED_PREF_LOCATION_GROUP_SUPPORT_DOC_URL = "com.garbevia.bestring.pref.LOCATION_GROUP_SUPPORT_DOC_URL";
    public static final String SHARED_PREF_SUPPORT_DOC_DEFAULT_URL = "com.garbevia.bestring.pref.SUPPORT_DOC_DEFAULT_URL";
    public static final String SHARED_PREF_LOCATION_GROUP_CHOSEN = "com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN";
    public static final String SHARED_PREF_LOCATION_ID = "com.garbevia.bestring.pref.LOCATION_ID";
    public static final String SHARED_PREF_LOCATION_NAME = "com.garbevia.bestring.pref.LOCATION_NAME";
    public static final String SHARED_PREF_MENU_ID = "com.garbevia.bestring.pref.MENU_ID";
    public static final String SHARED_PREF_STATION_ID = "com.garbevia.bestring.pref.STATION_ID";
    public static final String SHARED_PREF_STATION_PERMANENT_ID = "com.garbevia.bestring.pref.STATION_PERMANENT_ID";
    public static final String SHARED_PREF_STATION_NAME = "com.garbevia.bestring.pref.STATION_NAME";
    public static final String SHARED_PREF_USER_ID = "com.garbevia.bestring.pref.USER_ID";
    public static final String SHARED_PREF_USER_NAME = "com.garbevia.bestring.pref.USER_NAME";
    public static final String SHARED_PREF_ANDROID_ID = "com.garbevia.bestring.pref.ANDROID_ID";
    public static final String SHARED_PREF_ASSET_ID = "com.garbevia.bestring.pref.ASSET_ID";
    public static final String SHARED_PREF_ORDER_COUNTER = "com.garbevia.bestring.pref.ORDER_COUNTER";
    /**
     * Built from an int, so its scale is 0 and it holds exactly 100, and since BigDecimal is
     * immutable one shared instance serves every caller. For example,
     * BigDecimal.valueOf(1250).divide(BIG_DECIMAL_HUNDRED) gives exactly 12.5. By contrast, equals
     * against new BigDecimal("100.00") is false because the scales differ, so comparing with
     * values of other scales needs compareTo.
     */
    public static final BigDecimal BIG_DECIMAL_HUNDRED = new BigDecimal(100);
    public static final String SHARED_PREF_USN_DATE = "com.garbevia.bestring.pref.USN__DATE";
    public static final String SHARED_PREF_USN_COUNTER = "com.garbevia.bestring.pref.USN_COUNTER";
    public static final String SHARED_PREF_KITCHEN_PRINTER_NAME = "com.garbevia.bestring.pref.KITCHEN_PRINTER_NAME";
    public static final String SHARED_PREF_KITCHEN_PRINTER_IP_ADDRESS = "com.garbevia.bestring.pref.KITCHEN_PRINTER_IP_ADDRESS";
    public static final String SHARED_PREF_KITCHEN_PRINTER_MODEL = "com.garbevia.bestring.pref.KITCHEN_PRINTER_MODEL";
    public static final String SHARED_PREF_BAR_PRINTER_NAME = "com.garbevia.bestring.pref.BAR_PRINTER_NAME";
    public static final String SHARED_PREF_BAR_PRINTER_IP_ADDRESS = "com.garbevia.bestring.pref.BAR_PRINTER_IP_ADDRESS";
    public static final String SHARED_PREF_BAR_PRINTER_MODEL = "com.garbevia.bestring.pref.BAR_PRINTER_MODEL";
    public static final String SHARED_PREF_FIREBASE_TOKEN = "com.garbevia.bestring.pref.FIREBASE_TOKEN";
    public static final String SHARED_PREF_LOCAL_EMV_SETUP = "com.garbevia.bestring.pref.EMV_SETUP";
    public static final String SHARED_PREF_LOCAL_ORDER_SENDING_SETUP = "com.garbevia.bestring.pref.ORDER_SENDING_SETUP";
    public static final String SHARED_PREF_VERSION_CODE_AVAILABLE = "com.garbevia.bestring.pref.VERSION_CODE_AVAILABLE";
    public static final String SHARED_PREF_PREVIOUS_LOCATION_GROUP_ID = "com.garbevia.bestring.pref.PREVIOUS_LOCATION_GROUP_ID";
    public static final String SHARED_PREF_LOGGED_IN = "com.garbevia.bestring.pref.LOGGED_IN";
    public static final String SHARED_PREF_PRINTER_PORT_NAME = "com.garbevia.bestring.pref.PRINTER_PORT_MODEL";
    public static final String SHARED_PREF_PRINTER_MAC_ADDRESS = "com.garbevia.bestring.pref.PRINTER_MAC_ADDRESS";
    public static final String SHARED_PREF_PRINTER_IP_ADDRESS = "com.garbevia.bestring.pref.PRINTER_IP_ADDRESS";
    public static final String SHARED_PREF_PRINTER_MODEL = "com.garbevia.bestring.pref.PRINTER_MODEL";
    public static final String SHARED_PREF_PRINTER_MODEL_NAME = "com.garbevia.bestring.pref.PRINTER_MODEL_NAME";
    public static final String SHARED_PREF_ERROR_COUNT = "com.garbevia.bestring.pref.ERROR_COUNT";
    /**
     * These three keys use a cashless.pref namespace instead of the plain pref one; they are still
     * ordinary keys, and they must be read from the same file they were written to.
     */
    public static final String SHARED_PREF_CASHLESS_USER_ID = "com.garbevia.bestring.cashless.pref.USER_ID";
    public static final String SHARED_PREF_CASHLESS_REQUEST_COUNTER = "com.garbevia.bestring.cashless.pref.REQUEST_COUNTER";
    public static final String SHARED_PREF_CASHLESS_SERVER_TIMESTAMP = "com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP";
    public static final String SHARED_PREF_CASHLESS_TAG_LIST_PAGE = "com.garbevia.bestring.pref.CASHLESS_TAG_LIST_PAGE";
    public static final String SHARED_PREF_REVERSE_UID_ENABLED = "com.garbevia.bestring.pref.REVERSE_UID_ENABLED";
    /**
     * A key template rather than a fixed key: it needs two integral arguments and gives one stored
     * entry per pair, so String.format(SHARED_PREF_CLOUD_TAB_LAST_UPDATED, 5, 2) yields a key
     * ending in CLOUD_TAB_LAST_UPDATED_5_2. Using the raw template as a key would read and write a
     * single entry whose name literally contains %d_%d.
     */
    public static final String SHARED_PREF_CLOUD_TAB_LAST_UPDATED = "com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_%d_%d";
    public static final String SHARED_PREF_TIMESTAMP = "com.garbevia.bestring.pref.TIMESTAMP";
    /**
     * Its string differs from SHARED_PREF_CASHLESS_REQUEST_COUNTER, so the two name separate
     * stored entries.
     */
    public static final String SHARED_PREF_REQUEST_COUNTER = "com.garbevia.bestring.pref.REQUEST_COUNTER";
    public static final String SHARED_PREF_CC_PAGE = "com.garbevia.bestring.pref.CC_PAGE";
    public static final String SHARED_PREF_MIN_APK_VESION = "com.garbevia.bestring.pref.MIN_APK_VERSION";

    /**
     * Intent extra keys; sender and receiver must use the same constant, since the Intent getters
     * return null or the given default when nothing is stored under that exact string.
     */
    public static final String EXTRA_TAG_UID = "com.garbevia.bestring.extra.TAG_UID";
    public static final String EXTRA_BATCHED_ORDERS_COUNT = "com.garbevia.bestring.extra.BATCHED_ORDERS_COUNT";
    public static final String EXTRA_APP_VERSION_CODE = "com.garbevia.bestring.extra.APP_VERSION_CODE";
    public static final String EXTRA_APP_STARTING = "com.garbevia.bestring.extra.APP_STARTING";
    public static final String EXTRA_PRODUCT_POSITION = "com.garbevia.bestring.extra.PRODUCT_POSITION";
    public static final String EXTRA_PRODUCT_QUANTITY = "com.garbevia.bestring.extra.PRODUCT_QUANTITY";
    public static final String EXTRA_SELECTED_MODIFIERS = "com.garbevia.bestring.extra.SELECTED_MODIFIERS";
    public static final String EXTRA_LOCATION_NAME = "com.garbevia.bestring.extra.LOCATION_NAME";
    public static final String EXTRA_LOCATION_ID = "com.garbevia.bestring.extra.LOCATION_ID";
    public static final String EXTRA_LOCATION_GROUP_ID = "com.garbevia.bestring.extra.LOCATION_GROUP_ID";
    public static final String EXTRA_LOCATION_GROUPS = "com.garbevia.bestring.extra.LOCATION_GROUPS";
    public static final String EXTRA_LOCATION_GROUP = "com.garbevia.bestring.extra.LOCATION_GROUP";
    public static final String EXTRA_STAY_OPEN = "com.garbevia.bestring.extra.STAY_OPEN";
    public static final String EXTRA_BBPOS_DEVICE_CONFIG_VERSION = "com.garbevia.bestring.extra.BBPOS_DEVICE_CONFIG_VERSION";
    public static final String EXTRA_BBPOS_DEVICE_FIRMWARE_VERSION = "com.garbevia.bestring.extra.BBPOS_DEVICE_FIRMWARE_VERSION";
    public static final String EXTRA_CLOSE_LOCATION_LIST = "com.garbevia.bestring.extra.CLOSE_LOCATION_LIST";
    public static final String EXTRA_PREVIOUS_ACTIVITY_CLOSED = "com.garbevia.bestring.extra.PREVIOUS_ACTIVITY_CLOSED";
    public static final String EXTRA_SEARCH_TEXT = "com.garbevia.bestring.extra.SEARCH_TEXT";
    public static final String EXTRA_COMP_AND_PAY_GRATUITY = "com.garbevia.bestring.extra.COMP_AND_PAY_GRATUITY";
    public static final String EXTRA_CASHLESS_TAGS_COUNT = "com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT";
    public static final String EXTRA_MIN_APP_VERSION_CODE = "com.garbevia.bestring.extra.MIN_APP_VERSION_CODE";

    /**
     * Broadcast action strings; a receiver gets a broadcast only if its IntentFilter lists the
     * identical action string.
     */
    public static final String BROADCAST_APP_VERSION_CODE = "com.garbevia.bestring.broadcast.APP_VERSION_CODE_RECEIVED";
    public static final String BROADCAST_BATCHED_ORDERS = "com.garbevia.bestring.broadcast.BATCHED_COUNT_CHANGED";
    public static final String BROADCAST_HEARTBEAT = "com.garbevia.bestring.broadcast.BROADCAST_HEARTBEAT";
    public static final String BROADCAST_REMOTE_ORDER = "com.garbevia.bestring.broadcast.BROADCAST_REMOTE_ORDER";
    public static final String BROADCAST_DB_USAGE_CHANGE = "com.garbevia.bestring.broadcast.BD_USAGE_CHANGE";
    public static final String BROADCAST_FORCE_MENU_SYNC = "com.garbevia.bestring.broadcast.FORCE_MENU_SYNC";
    public static final String BROADCAST_FORCE_MENU_SYNC_IMMEDIATELY = "com.garbevia.bestring.broadcast.FORCE_MENU_SYNC_IMMEDIATELY";
    public static final String BROADCAST_CASHLESS_TAG_COUNT_CHANGED = "com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED";
    public static final String BROADCAST_CLOUD_TABS_COUNT = "com.garbevia.bestring.broadcast.CLOUD_TABS_COUNT";

    /**
     * API paths carry only a path and query, with no scheme or host. Under Formatter rules, %d
     * accepts only integral types such as Integer or Long and throws
     * IllegalFormatConversionException for a String. %s accepts any object through String.valueOf,
     * and a missing argument throws MissingFormatArgumentException.
     */
    public static final String API_PATH_CHECK_STATUS = "/api/v1/checkStatus";
    public static final String API_PATH_MANAGEMENT_HEALTH = "/management/health";
    public static final String API_PATH_COMPANY_LOGIN = "/api/v3/companies?tabletId=%d";
    /**
     * Formatter inserts the three %s values verbatim, with no URL encoding, so the MAC address,
     * asset id and Android id must be encoded, if needed, before the call.
     */
    public static final String API_PATH_GET_TABLET = "/api/v1/tablets?macAddress=%s&assetId=%s&androidId=%s";
    public static final String API_PATH_SYNC_LOCATION_GROUPS = "/api/v2/companies/%d";
    public static final String API_PATH_UNLOCK_CLOUD_TAB = "/api/v2/tabs/%d?tabletId=%d&timestamp=%d";
    /**
     * tabIds is a single %s slot, so the caller passes the whole id list already joined into one
     * string.
     */
    public static final String API_PATH_UNLOCK_CLOUD_TABS = "/api/v2/tabs?tabIds=%s&tabletId=%d&timestamp=%d";
    /**
     * Takes five arguments in order: tab id, tabletId, userId, timestamp and readOnly. For
     * example, tab 7, tablet 3, user 12, timestamp 99 and true give
     * /api/v3/tabs/7?tabletId=3&userId=12&timestamp=99&readOnly=true.
     */
    public static final String API_PATH_GET_CLOUD_TAB = "/api/v3/tabs/%d?tabletId=%d&userId=%d&timestamp=%d&readOnly=%b";
    public static final String API_PATH_GET_CLOUD_TABS = "/api/v2/tabs?tabIds=%s&tabletId=%d&userId=%d&timestamp=%d";
    public static final String API_PATH_DELETE_CLOUD_TAB = "/api/v1/tabs/%d?userId=%d&tabletId=%d&timestamp=%d";
    public static final String API_PATH_DELETE_CLOUD_TABS = "/api/v1/tabs?tabIds=%s&userId=%d&tabletId=%d&timestamp=%d";
    public static final String API_PATH_RENAME_CLOUD_TAB = "/api/v1/tabs/%d/rename";
    public static final String API_PATH_CLOUD_TABS_LIST = "/api/v2/tabs/menus/%d/locationGroups/%d?lastUpdated=%s&tabletId=%d";
    /**
     * %b prints false for a null argument and true for any non-null value that is not a Boolean,
     * so an argument other than a Boolean can send unlock=true.
     */
    public static final String API_PATH_UPDATE_CLOUD_TAB = "/api/v1/tabs/%d?unlock=%b";
    public static final String API_PATH_CLOUD_TABS_CREATE = "/api/v1/tabs";
    public static final String API_PATH_CLOUD_TAB_PAY_OUT = "/api/v1/tabs/%d/payments";
    /**
     * Takes six integral arguments in this order: tab id, payment id, userId, tabletId, updatedAt
     * and timestamp.
     */
    public static final String API_PATH_DELETE_CLOUD_TAB_PAYMENT = "/api/v1/tabs/%d/payments/%d?userId=%d&tabletId=%d&updatedAt=%d&timestamp=%d";
    public static final String API_PATH_UPDATE_TABLET = "/api/v2/tablets/%d";
    public static final String API_PATH_CASHLESS_AUTHENTICATE = "/api/v2/users";
    public static final String API_PATH_CASHLESS_SEARCH_UID = "/api/v1/locationGroups/%d/uid/%s?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_SEARCH_WRISTBAND = "/api/v1/locationGroups/%d/wristbandLookup/%s?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_CREATE_WRISTBAND = "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_CREATE_WRISTBAND_WITH_SLF = "/api/v1/locationGroups/%d/wristbandAndSponsorLoadedFunds?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_CREATE_WRISTBAND_WITH_SIT = "/api/v1/locationGroups/%d/wristbandAndSponsorItemTokens?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_GET_WRISTBAND = "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d";
    public static final String API_PATH_CASHLESS_GET_WRISTBAND_LOGS = "/api/v1/locationGroups/%d/wristbands/%d/logs?userId=%d&tabletId=%d";
    /**
     * Has six %d slots: group, wristband and open-loop ids fill the path in that order, then
     * userId, tabletId and newStatus fill the query.
     */
    public static final String API_PATH_CASHLESS_UPDATE_OPEN_LOOP_STATUS = "/api/v1/locationGroups/%d/wristbands/%d/openLoop/%d?userId=%d&tabletId=%d&newStatus=%d";
    public static final String API_PATH_CASHLESS_UPDATE_WRISTBAND = "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d";
    /**
     * The %s sits directly before page= with no separator, so any query text it adds must end with
     * "&". For example, group 4 with "name=x&", page 2, offset 50 and tablet 9 gives
     * /api/v4/locationGroups/4/wristband?name=x&page=2&offset=50&tabletId=9.
     */
    public static final String API_PATH_CASHLESS_TAG_LIST = "/api/v4/locationGroups/%d/wristband?%spage=%d&offset=%d&tabletId=%d";
    public static final String API_PATH_SFT_STATUS = "/api/v1/orders/%d/semiFungibleTokenTransactionStatus";
    public static final String API_PATH_GET_NETWORK_SSIDS_LIST = "/api/v1/network/ssids?tabletId=%s";
    /**
     * Uses the same slot layout as API_PATH_CASHLESS_TAG_LIST: the %s joins the query directly
     * before page=, so when it adds parameters it must end with "&".
     */
    public static final String API_PATH_CC_INFO = "/api/v2/locationGroups/%d/creditCard?%spage=%d&offset=%d";
    public static final String API_PATH_UPLOAD_ORDER = "/api/v2/orders";
    public static final String API_PATH_UPLOAD_LOGS = "/api/v2/logs";
    public static final String API_PATH_SEND_TABLET_STATUS_REPORT = "/api/v2/tablets/%d/statusReport";
    /**
     * The order id here is %s, so a string identifier fits, unlike the %d slot in
     * API_PATH_SFT_STATUS.
     */
    public static final String API_PATH_SEND_EMAIL = "/api/v1/orders/%s/sendEmail";
    public static final String API_PATH_VOID_ORDER = "/api/v1/orders/void";
    public static final String API_PATH_USERS = "/api/v2/companies/%d/users?locationGroupId=%d";
    public static final String API_PATH_CREATE_USER = "/api/v2/companies/%d/users";
    public static final String API_PATH_SYNC_USERS = "/api/v2/companies/%d/users?locationGroupId=%d&lastUpdate=%s";
    public static final String API_PATH_LOCATIONS = "/api/v2/companies/%d/locations?locationGroupId=%d";
    public static final String API_PATH_MENUS = "/api/v5/companies/%d/menus?locationGroupId=%d";
    /**
     * userId is %s here, so any object is accepted; a null argument prints the word null into the
     * query instead of throwing.
     */
    public static final String API_PATH_SYNC_MENU = "/api/v5/companies/%d/menus/%d?locationGroupId=%d&locationId=%d&userId=%s";
    /**
     * force, and unassociated on the next line, are %s slots, so a Boolean prints as true or false
     * through toString.
     */
    public static final String API_PATH_PUT_STATIONS = "/api/v5/companies/%d/stations?force=%s";
    public static final String API_PATH_STATIONS = "/api/v5/exo/stations?companyId=%d&unassociated=%s&tabletId=%d";
    public static final String API_PATH_EXO_RESET = "/api/v2/exo/reset";
    public static final String API_PATH_CREATE_END_USER_HELP = "/api/v5/endUserHelp";

    /**
     * Field names that must match the server's spelling exactly, since the server matches names by
     * their exact text.
     */
    public static final String API_PARAM_VOID_REASON = "reason";
    public static final String API_PARAM_ORDER_ID = "orderId";
    public static final String API_PARAM_BATCH = "batch";
    public static final String API_PARAM_ORDER = "order";
    /**
     * These three values have HTTP header form (X-Auth-...) despite the PARAM prefix in their
     * names; HTTP treats header names case-insensitively.
     */
    public static final String API_PARAM_USERNAME = "X-Auth-Username";
    public static final String API_PARAM_PASSWORD = "X-Auth-Password";
    public static final String API_PARAM_TABLET = "X-Auth-Tablet";

    /**
     * More Intent extra keys, under the same exact-match rule as the earlier extra keys.
     */
    public static final String EXTRA_CASHLESS_TAG_SUMMARY_LIST = "com.garbevia.bestring.extra.CASHLESS_TAG_SUMMARY_LIST";
    public static final String EXTRA_CASHLESS_TAG = "com.garbevia.bestring.extra.CASHLESS_TAG";
    public static final String EXTRA_NOTIFICATION_DATA = "com.garbevia.bestring.extra.EXTRA_NOTIFICATION_DATA";
    public static final String EXTRA_RUN_REFRESH = "com.garbevia.bestring.extra.RUN_REFRESH";
    public static final String EXTRA_CLOSE_CASHLESS_MODE = "com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE";
    public static final String EXTRA_CASHLESS_TAG_LOGS = "com.garbevia.bestring.extra.CASHLESS_TAG";
    public static final String EXTRA_BARCODE_RAW_VALUE = "com.garbevia.bestring.extra.BARCODE_RAW_VALUE";
    public static final String EXTRA_MENU_ID = "com.garbevia.bestring.extra.MENU_ID";
    public static final String EXTRA_PRODUCT_ID = "com.garbevia.bestring.extra.PRODUCT_ID";
    public static final String EXTRA_DINING_PREFERENCE = "com.garbevia.bestring.extra.DINING_PREFERENCE";

    /**
     * Two %s values fill in the host and the printer name, inserted without URL encoding; port
     * 631, the standard IPP port, is fixed in the template.
     */
    public static final String CUPS_URL = "http://%s:631/printers/%s";
    /**
     * Takes four arguments in order: a string placed inside the host name, an integral order id, a
     * string reference and an integral token count. A String given to either %d slot throws
     * IllegalFormatConversionException.
     */
    public static final String SFT_QR_CODE_URL = "solana:https://cryptoapi-%s.pos-vendor.example/v1/solana/orderid/%d/reference/%s/tokencount/%d"; //dev,stg etc,orderid,reference order uuid, sft tokens creation ammount
}

/*
 * Holds the app's shared constants: string keys for JSON payloads, bundles, fragments and stored
 * preferences, server call and method names, URI and file prefixes and suffixes, MIME types, UI
 * tuning numbers and request codes, plus the small FormType enum. Every field except the two
 * permission lists and the share-extension array is a compile-time constant, built from a literal
 * or from other constants. The compiler copies such a value into each class that reads it, so an
 * edited value reaches those classes only once they are recompiled. Many names share one string
 * value, so reads through different names can hit the same entry.
 */
package de.zenletra.appframework;

import java.util.Arrays;
import java.util.List;

/**
 * Has only static members and declares no constructor, so the implicit public constructor can
 * still create instances, though they carry no state of their own.
 */
public class Constants {

    /**
     * A zero-length string, not null, so calling methods on it is fine. It is a common default
     * where a text value is absent.
     */
    public static final String EMPTY_STRING = "";

    /**
     * User-facing fallback texts are German literals, so changing the display language means
     * editing these values.
     */
    public static final String DEFAULT_ERROR =
            "Fehler";

    public static final String DEFAULT_NOT_YET_IMPLEMENTED_ERROR =
            "Funktion nicht implementiert.";

    /**
     * Display text shown instead of a date when no date was entered. Code that compares an entered
     * value against it must use the exact literal.
     */
    public static final String NO_DATE_ENTERED =
            "Keine Angabe";

    /**
     * Includes a space on each side, so joining "A" and "B" with it gives "A - B" with no further
     * padding needed.
     */
    public static final String DASH =
            " - ";

    /**
     * A single space character, unlike EMPTY_STRING, which has no characters.
     */
    public static final String BLANK =
            " ";

    public static final String COLON =
            ":";

    public static final String DOT =
            ".";

    public static final String SLASH =
            "/";

    /**
     * Dash followed by one space, so prefixing "item" gives "- item".
     */
    public static final String BULLET =
            "- ";

    /**
     * A bare line feed, not the platform line separator, so joined text uses "\n" on every
     * platform.
     */
    public static final String NEW_LINE =
            "\n";

    /**
     * Same text as DEFAULT_EMPTY_JSON. The two are separate literals with equal content, so equals
     * is true and, since literals are interned, so is ==.
     */
    public static final String EMPTY_JSON =
            "{}";

    public static final String DEFAULT_EMPTY_JSON =
            "{}";

    /**
     * Not an empty array but a one-element array whose single element is an empty object, so
     * parsing it gives length 1.
     */
    public static final String EMPTY_JSON_ARRAY =
            "[{}]";

    /**
     * The percent-encoded form of ":". Swapping ":" for it in a URL component keeps the colon from
     * being read as a scheme or port separator.
     */
    public static final String COLON_ENCODED =
            "%3A";

    /**
     * A regex character class matching any single character except a dot, so replaceAll with an
     * empty replacement turns "1.2.3" into "..".
     */
    public static final String REGEX_DOTS = "[^.]";

    /**
     * Both prefixes end in "//", so a check with startsWith on either distinguishes plain and
     * secure URLs by scheme.
     */
    public static final String URL_HTTP_PREFIX =
            "http://";

    public static final String URL_HTTPS_PREFIX =
            "https://";

    public static final String SEMICOLON =
            ";";

    public static final String CALL_TYPE_GET =
            "GET";

    public static final String CALL_TYPE_POST =
            "POST";

    /**
     * Scheme-like prefix; PREFS_ICON_ACCESSORY_VIEW_DEFAULT starts with the same text but is its
     * own literal and does not follow changes here.
     */
    public static final String URL_BUNDLE =
            "bundle://";

    /**
     * Appending an application package name gives a details URI in Play Store format, with the
     * package as the id query value.
     */
    public static final String GOOGLE_PLAY_URI_PREFIX =
            "market://details?id=";

    public static final String PICTURES_DIR =
            "Pictures/";

    public static final String COMMA =
            ",";

    public static final String UNDERLINE =
            "_";

    public static final String VIEW_SUFFIX =
            "View";

    /* ASSETS AND RESOURCES */
    public static final String ASSETS_FONTS_PREFIX = "fonts/";
    /**
     * Joined with ASSETS_FONTS_PREFIX around a font name, "Body" becomes the asset path
     * "fonts/Body.ttf".
     */
    public static final String ASSETS_FONTS_SUFFIX = ".ttf";

    /**
     * These three values are the name, type and package parts of a resource identifier for a
     * built-in platform drawable.
     */
    public static final String RESOURCE_CHECKBOX_LIGHT = "btn_check_holo_light";
    public static final String RESOURCE_PACKAGE_ANDROID = "android";
    public static final String RESOURCE_TYPE_DRAWABLE = "drawable";

    /**
     * Defaults for Table setups.
     */

    public static final int TABLE_CELL_BORDER = 1;
    /**
     * Cell border and padding are plain ints with no unit stated here. Callers decide whether they
     * mean pixels or density-independent units.
     */
    public static final int TABLE_CELL_PADDING = 10;
    /**
     * Holds the same text as TABLE_TYPE_GROUPED, but as its own literal. Changing one does not
     * change the other.
     */
    public static final String DEFAULT_TABLETYPE="grouped";
    public static final String TABLE_TYPE_GROUPED = "grouped";
    /**
     * The two table types differ only by their string value. Code that branches on them compares
     * against these exact lowercase texts.
     */
    public static final String TABLE_TYPE_PLAIN = "plain";

    /**
     * Ends with a dot so that a simple class name can be appended to form a fully qualified name,
     * for example "de.zenletra.appframework.views." + "Foo".
     */
    public static final String CUSTOM_VIEWS_PACKAGE = "de.zenletra.appframework.views.";
    /**
     * Also the base of ACTIONS_PACKAGE_AND_PREFIX. Because both are compile-time constants,
     * classes compiled earlier keep the old text until they are recompiled too.
     */
    public static final String ACTIONS_PACKAGE = "de.zenletra.appframework.actions.";
    /**
     * Ends in a class-name prefix rather than a dot, so appending "Foo" gives
     * "de.zenletra.appframework.fragments.FragmentFoo".
     */
    public static final String FRAGMENTS_PACKAGE_AND_PREFIX =
            "de.zenletra.appframework.fragments.Fragment";

    /**
     * Ends with a dot like CUSTOM_VIEWS_PACKAGE, so a simple entity class name appended to it
     * gives a fully qualified name.
     */
    public static final String ENTITIES_PACKAGE = "de.zenletra.appframework.entities.";
    /**
     * Same pattern as above: appending "Foo" gives
     * "de.zenletra.appframework.refreshhandler.RefreshFoo".
     */
    public static final String REFRESHER_PACKAGE_AND_PREFIX =
            "de.zenletra.appframework.refreshhandler.Refresh";
    /**
     * Built from ACTIONS_PACKAGE, so appending "Foo" gives
     * "de.zenletra.appframework.actions.ActionFoo". Renaming that package constant changes this
     * value too.
     */
    public static final String ACTIONS_PACKAGE_AND_PREFIX =
            ACTIONS_PACKAGE + "Action";

    /**
     * Networkcall constants
     */

    public static final int MAX_BATCH_CALL_SUM = 10;

    /**
     * Suffix texts for building keys and version strings; appending the two version suffixes to
     * "3" gives "3.0" and "3.0.0".
     */
    public static final String SUFFIX_COUNT = "COUNT";
    public static final String SUFFIX_VERSION_ZERO = ".0";
    public static final String SUFFIX_VERSION_ZERO_ZERO = ".0.0";

    /**
     * Boolean and null spelled as strings. The NULL value is the four-letter text "null", not a
     * null reference, so it is matched with equals rather than ==.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    public static final String NULL = "null";

    /**
     * Two form states. Because the constants do not override toString, their text forms are
     * exactly "DRAFT" and "NOT_SEND".
     */
    public enum FormType {
        DRAFT,
        NOT_SEND;

        /**
         * Maps text back to a constant by exact, case-sensitive comparison with each constant's
         * toString. "NOT_SEND" gives NOT_SEND, while "not_send", "" or any other text falls back
         * to DRAFT, so the method never returns null.
         */
        public static FormType fromString(String string) {
            // The argument is the receiver of equals, so a null string throws NullPointerException
            // instead of reaching the DRAFT fallback.
            return string.equals(DRAFT.toString()) ? DRAFT : string.equals(NOT_SEND.toString()) ? NOT_SEND : DRAFT;
        }

        /**
         * With only these two constants declared, this is false only for a null argument. Any enum
         * value passed in is one of the two.
         */
        public static boolean isValid(FormType formType) {
            return formType == DRAFT || formType == NOT_SEND;
        }
    }

    /**
     * Key text for signalling that a new notification arrived. Sender and receiver must use this
     * same string.
     */
    public static final String NEW_NOTIFICATION =
            "newNotification";

    /* LOGGING */

    public static final String TAG_ERROR = "ERROR";

    /**
     * Log tags; the framework groups log output by these exact texts.
     */
    public static final String TAG_FRAGMENT = "FRAGMENT";

    /* SHARED PREFERENCES */

    public static final String BUNDLE_MESSAGE = "bundleMessage";
    /**
     * Each bundle key must match between the code that puts a value and the code that reads it
     * back, or the read finds nothing.
     */
    public static final String BUNDLE_TITLE = "bundleTitle";
    public static final String BUNDLE_POS_DLG = "bundlePosDlgButton";
    public static final String BUNDLE_NEG_DLG = "bundleNegDlgButton";
    public static final String BUNDLE_FROM_SEND_FORM = "bundleFromSendForm";
    public static final String BUNDLE_ACTIONBAR_TITLE = "bundleActionbarTitle";

    /**
     * The key text differs from the field name; it is the string value, not the name, that ends up
     * inside the bundle.
     */
    public static final String BUNDLE_GALLERY_IMG_URL =
            "gallery_imgage_url";
    public static final String BUNDLE_GALLERY_ID = "gallery_id";
    /**
     * Its value "actionbar_title" is distinct from BUNDLE_ACTIONBAR_TITLE's
     * "bundleActionbarTitle", so the two keys address different bundle entries.
     */
    public static final String BUNDLE_GALLERY_TITLE = "actionbar_title";
    public static final String BUNDLE_IMAGE_POSITION = "position";
    /**
     * A key named for a forced run; the value stored under it is read back with this same text.
     */
    public static final String BUNDLE_AGRUMENT_FORCE =
            "force";
    public static final String BUNDLE_SIGNATURE_NAME = "bundleSignatureName";
    public static final String BUNDLE_SIGNATURE_EXTRA_EVENT_LIST = "bundleSignatureExtraEventList";
    public static final String BUNDLE_SIGNATURE_EXTRA_STATE = "bundleSignatureExtraState";
    public static final String BUNDLE_CACHE_IMAGES = "bundleCacheImages";
    public static final String BUNDLE_PIX_LIVE_LICENSE_ID =
            "PixLiveLicenseKey";

    /**
     * Name of the preference store itself. Entries written under one store name are not visible
     * through a different name.
     */
    public static final String PREFERENCES_NAME = "AppFramework.Preferences";
    /**
     * Values saved under one of these preference keys are found again only through the identical
     * string, so changing a literal leaves data saved earlier unreachable.
     */
    public static final String PREFS_UNIQUE_IDENTIFIER_INITIAL_DATE = "uniqueIdentifierInitialDate";
    public static final String PREFS_LAST_CACHE = "lastCache";
    public static final String PREFS_SEARCH_TEXT = "searchText";
    public static final String PREFS_FORM_RELOAD_DATA = "formReloadData";
    public static final String PREFS_ACTIVE_MENU_ITEM = "activeMenuItem";
    public static final String PREFS_PAGE_ID = "pageId";
    public static final String PREFS_FORM_ID = "formId";
    public static final String PREFS_SHOULD_BYPASS_VARNISH =
            "shouldBypassVarnish";
    public static final String PREFS_IS_APP_RUNNING = "isAppRunning";
    public static final String PREFS_HAS_EDIT_FORM = "hasEditForm";
    public static final String PREFS_API_POINT = "apiPoint";
    /**
     * Uses snake_case, unlike PREFS_API_POINT, so the two keys never collide.
     */
    public static final String PREFS_NEW_API_POINT = "new_api_point";

    public static final String PREFS_API_POINT_SHOW_DRAFTS = "showDrafts";
    public static final String PREFS_API_POINT_SHOW_WEB_VIEW = "showWebView";

    /**
     * The stored key text is "showFormOutbox", and that text, not the field name, is what
     * identifies the entry.
     */
    public static final String PREFS_API_POINT_SHOW_FORM_OUTPUT =
            "showFormOutbox";

    public static final String PREFS_ACTION = "action";
    public static final String PREFS_API_LOGIN_FAILED_MESSAGE = "apiLoginFailedMessage";
    public static final String PREFS_API_LOGIN_SUCCESS_MESSAGE = "apiLoginSuccessMessage";
    public static final String PREFS_API_LOGIN_SERVER_ERROR_MESSAGE = "apiLoginServerErrorMessage";
    public static final String PREFS_API_ERROR_MESSAGE = "apiErrorMessage";
    public static final String PREFS_API_RELOAD_MESSAGE = "apiReloadMessage";
    /**
     * Shares the text "params" with JSON_KEY_PARAMS and JSON_KEY_ACTION_PARAMS, so all three
     * address the same field name.
     */
    public static final String PREFS_API_PARAMS = "params";
    /**
     * Shares the text "type" with PARAM_TYPE, PARAM_CALL_TYPE and JSON_KEY_TYPE.
     */
    public static final String PREFS_API_CALL_TYPE = "type";
    public static final String PREFS_TITLE = "title";
    public static final String PREFS_DEEP_LINK_PARAMS = "deepLinkParams";

    /**
     * A short key text, "p_id", unlike the longer keys beside it. Readers of this entry must use
     * the same short text.
     */
    public static final String PREFS_PUSH_DETAILS = "p_id";
    public static final String PREFS_PUSH_DETAILS_ID = "pushDetailsId";
    public static final String PREFS_PUSH_DETAILS_OPEN_PAGE =
            "PushDetailsOpenPage";
    public static final String PREFS_UNIQUE_IDENTIFIER = "uniqueIdentifier";
    public static final String PREFS_GCM_REGISTERED = "GCMRegistered";
    public static final String PREFS_PUSH_TOKEN = "pushToken";
    public static final String PREFS_VERSION_CODE_APP = "versionCodeApp";
    public static final String PREFS_CHANGELOG_TXT = "changelog_txt";
    public static final String PREFS_GA_OPT_OUT =
            "gaOptOut";
    public static final String PREFS_PASSWORD_FORM_GROUP_INDEX =
            "passwordFormGroupIndex";
    public static final String PREFS_PASSWORD_FORM_ITEM_INDEX =
            "passwordFormItemIndex";
    public static final String PREFS_USERNAME_FORM_GROUP_INDEX =
            "usernameFormGroupIndex";
    public static final String PREFS_USERNAME_FORM_ITEM_INDEX =
            "usernameFormItemIndex";

    /**
     * Key texts for last-change markers; "config" and "nav_items" are the stored key strings.
     */
    public static final String PREFS_PREVIOUS_LC = "Previous";
    public static final String PREFS_CONFIG_LAST_CHANGE = "config";
    public static final String PREFS_NAV_LAST_CHANGE = "nav_items";
    public static final String PREFS_LAST_SYNC = "lastSync";
    public static final String PREFS_HAS_PUSH = "hasPush";
    public static final String PREFS_HAS_SHOWN_REMAINING_TEST_DAYS =
            "hasShownRemainingTestDays";
    public static final String PREFS_HAS_BOUGHT_SUBSCRIPTION_ONCE =
            "hasBoughtSubscriptionOnce";
    public static final String PREFS_BACKGROUND_URL = "background_url";
    public static final String PREFS_BACKGROUND_URL_BIG =
            "background_url_big";
    public static final String PREFS_BACKGROUND_URL_LANDSCAPE =
            "background_url_landscape";
    public static final String PREFS_BACKGROUND_URL_LANDSCAPE_BIG =
            "background_url_landscape_big";
    public static final String PREFS_ICON_ROUTE_VIEW = "icon_for_route_view";
    public static final String PREFS_ICON_ACCESSORY_VIEW = "icon_for_accessory_view";
    /**
     * Full default value, not a key: the bundle scheme text followed by a resource name.
     */
    public static final String PREFS_ICON_ACCESSORY_VIEW_DEFAULT = "bundle://mehr_button";
    public static final String PREFS_SLIDING_FIRST_SHOW =
            "sliding_first_show";
    public static final String PREFS_IS_FIRST_EVENT_CALL =
            "is_first_event_call";
    public static final String PREFS_AUTOMATIC_LOGOUT_TIME = "automatic_logout_time";
    public static final String PREFS_TOOLBAR_TEXT = "toolbar_text";
    public static final String PREFS_SHOW_LAST_FORM_INPUT = "showLastFormInput";

    /**
     * Stored key for the toolbar background setting, in snake_case like the other toolbar key.
     */
    public static final String PREFS_TOOLBAR_BACKGROUND_TOP_END = "toolbar_background_top_end";

    /* HTTP CALL CONSTANTS */

    public static final String PREFIX_FORMULAR =
            "Formular";

    /**
     * Keys under which server responses carry login result messages; the server's field names must
     * match these texts exactly.
     */
    public static final String JSON_KEY_MESSAGE_WRONG_LOGIN_DATA = "messageWrongLoginData";
    public static final String JSON_KEY_MESSAGE_SERVER_ERROR =
            "messageServerError";

    public static final String JSON_KEY_MESSAGE_LOGIN_SUCCESFUL =
            "messageLoginSuccesful";

    public static final String JSON_KEY_QUESTION_LOGOUT = "question";
    public static final String JSON_KEY_LOGOUT_POSITIVE =
            "questionAnswerOK";

    public static final String JSON_KEY_LOGOUT_NEGATIVE =
            "questionAnswerCancel";

    /**
     * Keys inside an app-link action: the platform-specific part, the scheme to open and a
     * fallback scheme.
     */
    public static final String JSON_KEY_ACTION_APP_LINK_ANDROID =
            "android";

    public static final String JSON_KEY_ACTION_APP_LINK_SCHEME = "scheme";

    public static final String JSON_KEY_ACTION_APP_LINK_FALLBACK_SCHEME =
            "fallback_scheme";

    public static final String JSON_KEY_NEXT_NAVIGATION_TITLE =
            "nextNavigationTitle";

    public static final String JSON_KEY_EVENT_ID = "eventId";

    public static final String JSON_KEY_ACTION = "action";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_CHANGE_TITLE = "changeTitle";

    public final static String JSON_KEY_IMPRESSUM_ID = "impressumId";

    /**
     * Keys used when reading grouped form definitions: group list, name, id, item and group types.
     */
    public static final String JSON_KEY_ERROR = "error";
    public static final String JSON_KEY_GROUP_ITEMS = "groupItems";
    public static final String JSON_KEY_GROUP_NAME = "groupName";
    public static final String JSON_KEY_GROUP_ID = "groupId";
    public static final String JSON_KEY_ITEM_TYPE = "itemType";
    public static final String JSON_KEY_GROUP_TYPE = "groupType";

    /**
     * Selection bounds and visibility read per group. Their JSON values are expected under these
     * exact names.
     */
    public static final String JSON_KEY_GROUP_MINIMUM_SELECTIONS = "minimumSelections";
    public static final String JSON_KEY_GROUP_MAXIMUM_SELECTIONS = "maximumSelections";
    public static final String JSON_KEY_GROUP_IS_VISIBLE = "isVisible";

    public static final String JSON_KEY_PARAMS = "params";

    public static final String JSON_KEY_DATA = "data";
    /**
     * Key for row data inside a response.
     */
    public static final String JSON_KEY_ROWS = "rows";
    // use this key if the response comes in the format of a json array
    public static final String JSON_KEY_JSON_OBJECT_WITH_ARRAY = "arr";

    // keys for accessing returned values of the server
    public static final String JSON_KEY_ID = "id";

    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_CONTENT = "content";

    public static final String JSON_KEY_USERNAME = "username";
    public static final String JSON_KEY_PASSWORD = "password";

    public static final String JSON_KEY_PARAMS_FORM_SIGNATURE_NAME = "paramsFormSignatureName";
    public static final String JSON_KEY_FORM_DATA = "formData";

    /**
     * Same text as JSON_KEY_ACTION and PREFS_ACTION. The suffix below is a capitalized word, so
     * name + suffix gives a method-style name such as "saveAction".
     */
    public static final String METHOD_KEY_ACTION = "action";
    public static final  String METHOD_KEY_ACTION_SUFFIX = "Action";
    /**
     * Same text as PREFS_PAGE_ID and JSON_KEY_PAGE_ID, so the three names refer to one key string.
     */
    public static final String PREFIX_PAGE_ID =
            "pageId";

    /**
     * Keys that locate a form value by group and item index within a stored form object.
     */
    public static final String FORM_NAME_WHEEL_PICKER = "wheel_picker";
    public static final String FORM_OBJECT_KEY_GROUPINDEX = "groupIndex";
    public static final String FORM_OBJECT_KEY_ITEMINDEX = "itemIndex";
    public static final String FORM_OBJECT_KEY_VALUE = "value";

    public static final String FORM_KEY = "form_key";

    /**
     * Base names of background images for portrait, large, landscape and large landscape variants.
     */
    public static final String BACKGROUND_NAME = "hintergrund";
    public static final String BACKGROUND_NAME_BIG = "hintergrund_big";

    public static final String BACKGROUND_NAME_LANDSCAPE =
            "hintergrund_landscape";

    public static final String BACKGROUND_NAME_LANDSCAPE_BIG =
            "hintergrund_landscape_big";

    /**
     * Request parameter names for the client's platform and device class.
     */
    public static final String PARAM_OS = "os";
    public static final String PARAM_OS_ANDROID = "android";
    public static final String PARAM_DEVICE_TYPE = "deviceType";

    /**
     * Text values for the device type, distinct from the numeric ids below.
     */
    public static final String SMARTPHONE = "smartphone";
    public static final String TABLET = "tablet";

    /* Device type ids */
    public static final int SMARTPHONE_ID = 1;
    /**
     * SMARTPHONE_TABLET_ID equals SMARTPHONE_ID | TABLET_ID (1 | 2 = 3), so a test such as id &
     * TABLET_ID != 0 is true for both TABLET_ID and SMARTPHONE_TABLET_ID.
     */
    public static final int TABLET_ID = 2;
    public static final int SMARTPHONE_TABLET_ID = 3;

    public static final String PARAM_PUSH_ID = "pushId";

    public static final String PARAM_IDENTIFIER = "identifier";
    public static final String PARAM_APP_ID = "appId";

    public static final String PARAM_TYPE = "type";
    public static final String PARAM_TOKEN = "token";

    public static final String PARAM_LOGIN_DATA = "loginData";

    /**
     * All three form message keys hold the same text "message", as does EXTRA_MESSAGE, so reading
     * any of them reads one field.
     */
    public static final String JSON_KEY_FORM_RELOAD_MESSAGE = "message";
    public static final String JSON_KEY_FORM_ERROR_MESSAGE = "message";
    public static final String JSON_KEY_FORM_EMPTY_BACKSTACK_MESSAGE = "message";
    /**
     * Snake_case "push_token" is a different key from PARAM_TOKEN's "token" and PREFS_PUSH_TOKEN's
     * "pushToken".
     */
    public static final String PARAM_PUSH_TOKEN = "push_token";

    public static final String PARAM_APP_VERSION = "appVersion";

    public static final String PARAM_AD_UNIT_ID = "adUnitID";

    /**
     * Same text "type" as PARAM_TYPE, so both names produce the same request parameter.
     */
    public static final String PARAM_CALL_TYPE = "type";
    public static final String PARAM_GCM_APP_VERSION = "version";

    /**
     * Parameters for incremental loading: a last-loaded marker and a flag to load everything.
     */
    public static final String PARAM_LAST_LOADED_DATE = "lastLoadedDate";
    public static final String PARAM_LOAD_ALL = "loadAll";

    /**
     * Method-name prefixes; joined with a capitalized property name, "set" + "Title" gives
     * "setTitle".
     */
    public static final String PREFIX_FOR_ADD = "add";
    public static final String PREFIX_FOR_SAVE = "save";
    public static final String PREFIX_FOR_GETTERS = "get";
    public static final String PREFIX_FOR_SETTERS = "set";

    /* BUNDLE ARGUMENTS */
    public static final String EXTRA_IS_ROOT_ELEMENT =
            "isRootElement";

    /**
     * Bundle argument keys that mark a fragment's place in the navigation.
     */
    public static final String EXTRA_IS_FIRST_NAVIGATION_ELEMENT =
            "isFirstNavigationElement";

    public static final String EXTRA_FIRST_NAV_ELEMENT =
            "firstNavElement";

    /**
     * A long zero, a neutral starting time value for the root element.
     */
    public static final long DEFAULT_ROOT_TIME =
            0;

    public static final String EXTRA_MESSAGE =
            "message";

    /**
     * Shares the text "error" with JSON_KEY_ERROR and FACEBOOK_JSON_KEY_ERROR.
     */
    public static final String EXTRA_ERROR =
            "error";

    /* FRAGMENT KEYS */
    public static final String FRAGMENT_LOADING_DIALOG =
            "fragment_loading_dialog";

    /**
     * Fragment tags. Finding a shown fragment by tag needs the exact text used when it was added.
     */
    public static final String FRAGMENT_OVERLAY_DIALOG = "fragment_overlay_dialog";
    public static final String FRAGMENT_CUSTOM_DIALOG =
            "fragment_error_dialog";

    /**
     * Its own tag text, distinct from FRAGMENT_LOADING_DIALOG's.
     */
    public static final String FRAGMENT_NO_LOADING_DIALOG = "fragment_no_loading_dialog";

    public static final String FRAGMENT_GPS_RESULT_DIALOG = "fragment_gps_result_dialog";

    public static final String FRAGMENT_UPDATE_DIALOG = "fragment_update_dialog";
    public static final String FRAGMENT_TEST_MODE_DIALOG = "fragment_test_mode_dialog";

    // Demo mode
    public static final String TEST_MODE_PREF_IS_DEV_SERVER = "test_mode_is_dev_server";
    /**
     * Preference keys for test mode; the app id stored under the last key is read back with the
     * same text.
     */
    public static final String TEST_MODE_IS_INITIALIZED = "test_mode_is_initialized";
    public static final String TEST_MODE_APP_ID = "test_mode_app_id";

    /* ACTION METHODS FOR OVERLAY LISTENERS */
    public static final String ACTION_SHOW_OVERLAY =
            "showActionOverlay";

    /**
     * Action names for overlay listeners, compared as exact method-name texts.
     */
    public static final String ACTION_SAVE_AVAILABILITY = "saveAvailability";
    public static final String ACTION_SHOW_FILTERS =
            "showFilters";

    public static final String ACTION_UPDATE_TABLE_VIEW_WITH_FILTERS = "updateTableViewWithFilters";

    /* VIEWS */

    public static final int ID_FORM_EDIT_TEXT =
            1337;

    // signature drawing
    public static final int SIGNATURE_PADDING = 25;
    /**
     * The half width is its own literal, not computed from SIG_STROKE_WIDTH, so changing the full
     * width does not change it.
     */
    public static final float SIG_STROKE_WIDTH = 5f;
    public static final float SIG_HALF_STROKE_WIDTH = 2.5f;

    /* DATE FORMATS */
    public static final String SIMPLE_DATE_FORMAT_FOR_GERMANY = "yyyy-MM-dd HH:mm:ss";
    /**
     * SimpleDateFormat-style pattern with zero-padded fields and 24-hour HH. MM means month while
     * mm means minute, so swapping their case changes what is parsed.
     */
    public static final String DATE_WITH_TIME = "date_with_time";
    /**
     * Texts naming date-and-time, date-only and time-only picker modes.
     */
    public static final String ONLY_DATE = "date";
    public static final String ONLY_TIME = "time";

    /* MAPS */
    public static final float MAPS_DEFAULT_ZOOM =
            15;


    /* JSON KEYS */
    public static final String JSON_KEY_PHONE_NUMBER = "phoneNumber";
    /**
     * Keys for contact and address fields read from server JSON.
     */
    public static final String JSON_KEY_MOBILE_NUMBER = "mobileNumber";
    public static final String JSON_KEY_EMAIL = "email";
    public static final String JSON_KEY_ZIP = "zip";
    public static final String JSON_KEY_STREET = "street";
    public static final String JSON_KEY_PLACE = "place";
    public static final String JSON_KEY_FIRST_NAME = "firstName";
    public static final String JSON_KEY_LAST_NAME = "lastName";
    public static final String JSON_KEY_COMPANY = "company";
    public static final String JSON_KEY_PAGE_ID = "pageId";
    public static final String JSON_KEY_WIDTH = "width";
    public static final String JSON_KEY_HEIGHT = "height";
    /**
     * Keys for a web view's URL and header values.
     */
    public static final String JSON_KEY_WEBVIEW_URL = "url";
    public static final String JSON_KEY_WEBVIEW_HEADER = "header";

    /* MAIN URL PREFIXES */
    public static final String PREFIX_GEO =
            "geo:";

    /**
     * URI scheme prefixes. Appending a number or address gives a tel: or mailto: URI that the
     * platform can resolve to a dialer or mail app.
     */
    public static final String PREFIX_TEL =
            "tel:";

    public static final String PREFIX_MAIL_TO =
            "mailto:";

    /**
     * A document URL appended here becomes the value of the url query parameter. Any & or # inside
     * it would end that value early unless percent-encoded.
     */
    public static final String PREFIX_FOR_GOOGLE_DOCS_PDF_VIEWER = "https://docs.google.com/gview?embedded=true&url=";

    /* INTENTS str */
    public static final String INTENT_EXTRA_FOR_TEXT_PLAIN_STREAM_URL_PREFIX =
            "content://";

    /**
     * File suffixes include the leading dot and are lowercase, so a case-sensitive endsWith check
     * does not match "PHOTO.JPG".
     */
    public static final String PREFIX_DRAWABLE = "drawable://";
    public static final String SUFFIX_PNG = ".png";
    public static final String SUFFIX_BMP = ".bmp";
    public static final String SUFFIX_GIF = ".gif";
    public static final String SUFFIX_JPG = ".jpg";
    public static final String SUFFIX_JPEG = ".jpeg";
    public static final String SUFFIX_PDF = ".pdf";
    /**
     * MIME_JPG and MIME_JPEG hold the same text, so .jpg and .jpeg files map to one type.
     */
    public static final String MIME_PNG = "image/png";
    public static final String MIME_BMP = "image/bmp";
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_JPG = "image/jpeg";
    public static final String MIME_JPEG = "image/jpeg";

    public static final String INTENT_EXTRA_FOR_TEXT_PLAIN_STREAM_URL_SUFFIX =
            ".files/";

    public static final String INTENT_TYPE_FOR_TEXT_PLAIN =
            "text/plain";

    /**
     * MIME type for a single calendar event item, used with the insert-event extras below.
     */
    public static final String INTENT_TYPE_FOR_CALENDAR_ADD =
            "vnd.android.cursor.item/event";

    public static final String INTENT_EXTRA_FOR_CALENDAR_ADD_TITLE =
            "title";

    /**
     * Begin and end time extras hold times in epoch milliseconds; allDay holds a boolean.
     */
    public static final String INTENT_EXTRA_FOR_CALENDAR_ADD_BEGIN =
            "beginTime";

    public static final String INTENT_EXTRA_FOR_CALENDAR_ADD_END =
            "endTime";

    public static final String INTENT_EXTRA_FOR_CALENDAR_ADD_ALL_DAY =
            "allDay";

    /**
     * MIME type for an email message, which narrows a chooser to mail apps.
     */
    public static final String INTENT_TYPE_FOR_MAIL = "message/rfc822";

    /**
     * Starts a query string whose q parameter carries the search text.
     */
    public static final String INTENT_EXTRA_FOR_SHOW_MAP_QUERY_SNIPPET =
            "?q=";

    /**
     * JSON Keys for result
     */
    public final static String JSON_KEY_ARRAY = "array";

    // remember list prefs
    public static final String PREFS_PAGE_POI_LIST = "page_poi_list";

    /**
     * Simple PlayServices vars
     */
    public static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES_UPDATE = 42;

    /**
     * Socialshare prefs
     */
    public static final String ACTION_SHARE_IMAGE_FILE_EXTENSIONS[] = new String[]{
            "jpg", "jpeg", "png", "gif", "bmp"
    };

    /**
     * The Java text "\\." is the regex \. for a literal dot; a bare "." would match every
     * character. Splitting "photo.jpg" with it gives "photo" and "jpg".
     */
    public static final String ACTION_SHARE_FILENAME_SPLIT_REGEX = "\\.";

    /**
     * Type names compared against the group and item type values read from form JSON.
     */
    public static final String GROUP_TYPE_TABLE_GROUP_LIST_FORM = "TableGroupListForm";
    public static final String ITEM_TYPE_TAB_BAR_ITEM = "TabBarItem";

    /**
     * Navbar constants
     */
    public static final int NAV_BAR_NAVIGATION_DRAWER = 0;
    /**
     * Distinct values choosing between drawer and tab navigation.
     */
    public static final int NAV_BAR_TABS = 1;

    // eids
    public final static String JSON_KEY_EID = "eid";

    // facebook strings
    public static final String BIG = "big";
    /**
     * Texts for the social graph calls below; "Freund" is a literal value, not a key.
     */
    public static final String EXTRA_FACEBOOK_FREUND = "Freund";
    public static final String EXTRA_FACEBOOK_FEED = "feed";
    public static final String FACEBOOK_GRAPH_URL = "http://graph.facebook.com/";
    public static final String FACEBOOK_METHOD = "method";
    public static final String FACEBOOK_METHOD_POST = "post";

    // share key
    public static final String FACEBOOK_PROPERTY_LINK = "link";

    // rsvp_status property key
    public static final String FACEBOOK_PROPERTY_RSVP_STATUS = "rsvp_status";

    // Facebook user status event attending
    public static final String FACEBOOK_USER_STATUS_EVENT_ATTENDING = "attending";

    // Facebook user status event declined
    public static final String FACEBOOK_USER_STATUS_EVENT_DECLINED = "declined";

    // Facebook picture suffix
    public static final String FACEBOOK_PICTURE_URL_SUFFIX = "/picture";

    // Facebook get friends call
    public static final String FACEBOOK_USER_FRIENDS_URL = "/me/friends";
    /**
     * Relative graph paths for the current user's friends and events.
     */
    public static final String FACEBOOK_USER_EVENTS_URL = "/me/events";

    // Facebook fql graph url
    public static final String FACEBOOK_EXTRA_FQL_GRAPH_URI = "/fql";

    // Facebook user data keys
    public static final String FACEBOOK_JSON_KEY_ID = "id";
    public static final String FACEBOOK_JSON_KEY_TYPE = "type";
    public static final String FACEBOOK_JSON_KEY_MESSAGE = "type";

    // Facebook user data keys
    public static final String FACEBOOK_JSON_KEY_ERROR = "error";
    /**
     * Shares the text "data" with JSON_KEY_DATA.
     */
    public static final String FACEBOOK_JSON_KEY_DATA = "data";

    // Facebook readpermissions
    public static final String FACEBOOK_PERMISSION_USER_EVENTS = "user_events";
    /**
     * Permission names that feed the read-permission list below.
     */
    public static final String FACEBOOK_PERMISSION_USER_FRIENDS = "user_friends";
    /**
     * Arrays.asList returns a fixed-size list backed by an array: add and remove throw
     * UnsupportedOperationException, while set still works and changes the shared static list for
     * every caller.
     */
    public static final List<String> FACEBOOK_READ_PERMISSIONS =
            Arrays.asList(FACEBOOK_PERMISSION_USER_EVENTS, FACEBOOK_PERMISSION_USER_FRIENDS);

    // Facebook writepermissions
    public static final String FACEBOOK_PERMISSION_RSVP_EVENT = "rsvp_event";
    /**
     * One-element fixed-size list with the same behaviour as the read list.
     */
    public static final List<String> FACEBOOK_WRITE_PERMISSIONS =
            Arrays.asList(FACEBOOK_PERMISSION_RSVP_EVENT);

    // Facebook album
    public static final String METHOD_FACEBOOK_ALBUM = "FacebookAlbum";
    /**
     * Keys for passing album data between screens; EXTRA_FACEBOOK_ALBUM_IMAGE_FIRST_ID reuses the
     * generic text "id".
     */
    public static final String JSON_KEY_ALBUM_ID = "albumId";
    public static final String EXTRA_FACEBOOK_ALBUM_TITLE = "title";
    public static final String EXTRA_FACEBOOK_ALBUM_CACHE_IMAGES = "cache_images";
    public static final String EXTRA_FACEBOOK_ALBUM_IMAGE_IDS = "imageIds";
    public static final String EXTRA_FACEBOOK_ALBUM_IMAGE_THUMB_URLS = "imageThumbUrls";
    public static final String EXTRA_FACEBOOK_ALBUM_IMAGE_URLS = "imageUrls";
    public static final String EXTRA_FACEBOOK_ALBUM_IMAGE_FIRST_ID = "id";
    /**
     * Key of the image array inside an album response.
     */
    public static final String JSON_KEY_FACEBOOK_IMAGES = "images";

    // Image Viewer
    public static final int IMG_DRAG = 1;
    /**
     * Touch modes for the image viewer. Only distinctness matters, so NONE, DRAG and ZOOM must
     * keep different values.
     */
    public static final int IMG_NONE = 0;
    public static final int IMG_ZOOM = 2;
    /**
     * Scale bounds: 1 is original size and 3 is the largest allowed zoom.
     */
    public static final float IMG_MIN_SCALE = 1f;
    public static final float IMG_MAX_SCALE = 3f;
    /**
     * Minimum swipe distance, a velocity threshold and a slide factor; their units depend on the
     * gesture code that reads them.
     */
    public static final int IMG_SWIPE_MIN_DISTANCE = 5;
    public static final int IMG_SWIPE_VELOCITY = 300;
    public static final int IMG_SLIDE_FACTOR = 1000;

    // Pois
    public static final String POI_USER_POSITION_NAME = "aktuelle Position";
    /**
     * Earth's mean radius in metres, the scale factor for turning angular distances between points
     * into metres.
     */
    public static final int POI_EARTH_RADIUS = 6371000;

    // GooglePush Vars
    public static final String GCM_INTENT_SERVICE_DEBUG_NAME = "PushService";
    /**
     * Intent extra keys for push registration.
     */
    public static final String GCM_EXTRA_SENDER = "sender";
    public static final String GCM_EXTRA_APP = "app";
    public static final String GCM_WAKELOCK_TAG = "my_wakelock";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final int GCM_ACTION = 1;
    public static final String GCM_REGISTRATION_ID = "registration_id";
    /**
     * Action names for push registration and message broadcasts. These texts must match the
     * actions the platform delivers exactly, or nothing is received.
     */
    public static final String GCM_INTENT_ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String GCM_INTENT_ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String GCM_INTENT_ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    // JSON KEYS
    public final static String JSON_KEY_METHOD = "method";
    /**
     * Snake_case "app_id" differs from PARAM_APP_ID's "appId".
     */
    public static final String JSON_KEY_APP_ID = "app_id";

    public static final String METHOD_PAGE = "Page";
    public static final String METHOD_POIS = "Pois";
    /**
     * Keys for POI lists and timing data inside responses.
     */
    public static final String JSON_KEY_POI_ITEMS = "items";
    public static final String JSON_KEY_POIS = "pois";
    public static final String JSON_KEY_TIME = "time";
    public static final String JSON_KEY_TILES = "tiles";
    public static final String JSON_KEY_PIX_LIVE_LICENSE_KEY =
            "key";

    /**
     * Method names used for offline calls and for token unregistration.
     */
    public static final String METHOD_OFFLINE_CALLS = "OfflineCalls";
    public static final String CALLS_UNREGISTER_TOKEN = "unregisterToken";

    public static final String METHOD_IS_CACHE_IMAGES = "isCacheImages";
    /**
     * Key under which the server reports whether images should be cached.
     */
    public static final String JSON_KEY_CACHE_IMAGES = "cacheImages";

    // property keys
    public static final String PROPERTY_KEY_POST_REQUEST = "isPostRequest";
    /**
     * Property keys naming request flags: POST, validity, reloading and API call.
     */
    public static final String PROPERTY_KEY_VALID = "isValid";
    public static final String PROPERTY_KEY_RELOADING_DATA = "isReloadingData";
    public static final String PROPERTY_KEY_API_CALL = "isApiCall";

    // show map action
    public static final String JSON_KEY_ACTION_SHOW_MAP_LATITUDE = "latitude";
    /**
     * Keys for the parts of a location in a show-map action: coordinates and address.
     */
    public static final String JSON_KEY_ACTION_SHOW_MAP_LONGITUDE = "longitude";
    public static final String JSON_KEY_ACTION_SHOW_MAP_CITY = "city";
    public static final String JSON_KEY_ACTION_SHOW_MAP_HOUSENUMBER = "houseNumber";
    public static final String JSON_KEY_ACTION_SHOW_MAP_POSTALCODE = "postalCode";
    public static final String JSON_KEY_ACTION_SHOW_MAP_STREET = "street";

    // FACEBOOK CALL
    public static final String CALLS_GET_FACEBOOK_ALBUM = "getFacebookAlbum";

    // facebook status archives
    public static final String CALLS_GET_FACEBOOK_STATUS_ARCHIVES = "getFacebookStatusArchives";

    // imprint
    public static final String CALLS_GET_IMPRESSUM = "getImpressum";

    // facebook events
    public static final String CALLS_GET_FACEBOOK_EVENT = "getFacebookEvent";

    // navigation
    public static final String CALLS_GET_NAVIGATION = "getNavigation";

    // GCM REGISTER/UNREGISTER CALLS
    public static final String CALLS_REGISTER_TOKEN = "registerToken";

    // Pois
    public static final String CALLS_GET_POIS = "getPois";

    // offline calls
    public static final String CALLS_GET_OFFLINE_CALLS = "getOfflineCalls";

    // Privacy policy
    public static final String CALLS_GET_PRIVACY_POLICY = "getPrivacyPolicy";

    // Pushdetails
    public static final String CALLS_GET_PUSH_DETAILS = "getPushDetails";

    // Gallery
    public static final String CALLS_GALLERY_OVERVIEW = "GalleryHolder";

    // config
    public static final String CALLS_GET_CONFIG = "getConfig";

    // changelog
    public static final String CALLS_GET_CHANGELOG = "getChangelog";

    // last_change
    public static final String CALLS_GET_LAST_CHANGE = "getLastChange";

    // GET UNIQUE ID
    public static final String CALLS_GET_UNIQUE_IDENTIFIER = "getUniqueIdentifier";

    // Json object key for position in navigation array
    public static final String JSON_KEY_PAGE_INDEX = "pageIndex";

    // Ws call
    public static final String JSON_KEY_API_CALL = "apiCall";

    // Action
    public static final String JSON_KEY_ACTION_SHOW_FORM_ERROR = "showFormError";
    /**
     * Key for the action to run after a successful call.
     */
    public static final String JSON_KEY_SUCCESS_ACTION = "successAction";

    // Form search JSON_KEYS
    public static final String JSON_KEY_ACTION_SHOW_SEARCH_FORMULAR = "showSearchFormular";
    /**
     * Keys for a search form's map id and its action data.
     */
    public static final String JSON_KEY_MAP_ID = "mapId";
    public static final String JSON_KEY_ACTION_DATA = "actionData";

    public static final String JSON_KEY_HIDE_ITEMS = "hideItems";

    public static final String JSON_KEY_LOGIN_DATA = "loginData";

    // actioncall
    public static final String JSON_KEY_SEND_ALL_FORM_ELEMENTS = "sendAllFormElements";
    /**
     * Keys read from an action call: type, parameters, name and the phone or mail fields.
     */
    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_ACTION_PARAMS = "params";
    public static final String JSON_KEY_ACTION_NAME = "name";
    public static final String JSON_KEY_ACTION_PHONE_CALL_NUMBER = "number";
    public static final String JSON_KEY_ACTION_MAIL_RECIPIENT = "recipientMail";
    public static final String JSON_KEY_ACTION_MAIL_SUBJECT = "subject";
    public static final String JSON_KEY_ACTION_MAIL_TEXT = "text";

    // loading types
    public static final String LOADING_TYPE_DATA = "Daten";

    /**
     * German loading-type words, data and images, inserted into loading texts.
     */
    public static final String LOADING_TYPE_IMAGES = "Bildern";

    // Keys for calendar extra
    public static final String JSON_KEY_ACTION_CALENDAR_START = "startDate";
    /**
     * Keys for calendar event start, end, location and description in an action.
     */
    public static final String JSON_KEY_ACTION_CALENDAR_END = "endDate";
    public static final String JSON_KEY_ACTION_CALENDAR_LOCATION = "location";
    public static final String JSON_KEY_ACTION_CALENDAR_DESCRIPTION = "description";

    // actions
    public static final String JSON_KEY_ACTION_SHARE_ANDROID_TEXT = "text";
    /**
     * Share action keys for text, URL, image and attachment.
     */
    public static final String JSON_KEY_ACTION_SHARE_ANDROID_URL = "url";
    public static final String JSON_KEY_ACTION_SHARE_ANDROID_IMAGE = "image";
    public static final String JSON_KEY_ACTION_SHARE_ANDROID_ATTACHMENT = "attachment";
    public static final String JSON_KEY_ACTION_SHARE_FACEBOOK_NAME = "name";
    public static final String JSON_KEY_ACTION_SHARE_FACEBOOK_LINK = "link";
    public static final String JSON_KEY_ACTION_SHARE_FACEBOOK_PICTURE = "picture";
    /**
     * Keys for a check-and-save action and for automatic action data.
     */
    public static final String JSON_KEY_ACTION_CHECK_AND_SAVE = "checkAndSave";
    public static final String JSON_KEY_AUTOMATIC_ACTION_DATA = "automaticActionData";
    public static final String JSON_KEY_FACEBOOK_DETAIL_ACTION_DATA_ACTION = "action";
    public static final String JSON_KEY_FACEBOOK_DETAIL_ACTION_DATA_IMAGE = "image";

    /**
     * With String.replace this text is matched literally. With a regex method such as replaceAll,
     * the brackets form a character class matching any one of its letters or ":" instead.
     */
    public static final String JSON_KEY_ACTION_MAIL_OS_REGEX = "[:osystem:]";
    public static final String JSON_KEY_ACTION_MAIL_OS_ANDROID = "Android";

    // FACEBOOK ID
    public static final String JSON_KEY_FACEBOOK_STATUS_MODULE_ID = "facebookStatusModuleId";

    /**
     * Extra key whose text is "isFormOutbox".
     */
    public static final String EXTRA_IS_FORM_OUTPUT = "isFormOutbox";

    // Inapp
    public static final String JSON_KEY_IAP_NO_SUBSCRIPTION_TEXT = "infoTextNoSubscription";
    /**
     * Keys for in-app purchase texts, the trial length in days and the product name.
     */
    public static final String JSON_KEY_IAP_NO_VALID_SUBSCRIPTION_TEXT = "infoTextNoValidSubscription";
    public static final String JSON_KEY_IAP_TEST_PERIOD_IN_DAYS = "testPeriodInDays";
    public static final String JSON_KEY_IAP_NAME = "InAppPurchaseNameAndroid";
    /**
     * INAPP_CHECK_PURCHASE and INAPP_START_PURCHASE are distinct mode values.
     */
    public static final int INAPP_CHECK_PURCHASE = 0;
    public static final int INAPP_START_PURCHASE = 1;
    /**
     * Request code for the purchase screen's result. The platform returns it with the result so
     * the caller can tell which request it belongs to.
     */
    public static final int INAPP_ACTIVITY_REQUEST_CODE = 12345;

    // permissions requestcode
    public static final int PERMISSION_REQUEST_LOCATION = 1;
    /**
     * Permission request codes differ so a permission result can be matched to location or camera.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 2;
}

/*
 * Builds the SDK's remote URLs as constants: OTA download hosts and file names for schedule and
 * data bundles, image paths, and API endpoints from push registration through ticketing. The api1,
 * api3, push, alert and ticketing hosts switch between production and preprod through
 * Build.isServerProductionMode(), which is read once when the class initializes. Many constants
 * are format patterns whose %d and %s slots must be filled, in order, with an integer and a string
 * respectively. resolve can then redirect a finished URL to a server named by a system property.
 */
package com.allevan.android.goevent.goframework.util;

/**
 * Base URLs and paths used to query data online.
 */
public class GOWebServiceUtils {

    public static final String OTA_HOST = "https://files.example/festival/2021/YOUR_EDITION_HASH/latest/";
    public static final String TEASER_HOST = "https://files.example/festival/2021/";
    public static final String MAP_HOST = "https://files.example/festival/2021/maps/";
    public static final String S3_IMAGES_BASE = "https://images.example/";
    public static final String S3_IMAGES = S3_IMAGES_BASE + "festival-2021" + "/" + "YOUR_IMAGES_HASH" + "/";

    /**
     * Formatting with 3 gives "schedule_3.sqlite", a name that the OTA_FILE_SCHEDULE_SQLITE
     * pattern on the next line matches, so the two must change together.
     */
    public static final String OTA_FILE_SCHEDULE_SQLITE_FORMAT = "schedule_%d.sqlite";
    public static final String OTA_FILE_SCHEDULE_SQLITE = "schedule_\\d+.sqlite";
    public static final String OTA_PATH_FILE_SCHEDULE_ZIP = OTA_HOST + "schedule.zip";
    public static final String OTA_PATH_FILE_VERSION = OTA_HOST + "version";
    /**
     * The %d slot is the data version; formatting with 12 yields OTA_HOST + "data-v12.zip".
     */
    public static final String OTA_PATH_FILE_DATA_ZIP_FORMAT = OTA_HOST + "data-v%d.zip";
    public static final String MAP_PATH_FILE_DATA_ZIP_FORMAT = MAP_HOST + "map-%d.zip";
    /**
     * %s is the image base name without extension, so "abc" gives S3_IMAGES + "mobile/abc.jpg".
     */
    public static final String S3_IMAGE_SCHEDULE = S3_IMAGES + "mobile/%s.jpg";

    /**
     * Chosen once at class initialization; changing the server mode later does not alter this
     * value or the paths derived from it.
     */
    public static final String PUSH_BASE_ROOT = Build.isServerProductionMode() ? "https://api2.example/" : "https://preprod-api2.example/";
    public static final String PUSH_API_BASE_PATH = PUSH_BASE_ROOT + "alerts/android/";
    public static final String PUSH_API_REGISTER_PATH = PUSH_API_BASE_PATH + "register.php";
    public static final String PUSH_API_UNREGISTER_PATH = PUSH_API_BASE_PATH + "unregister.php";

    // REQUEST params
    private static final String api1Root = Build.isServerProductionMode() ? "https://api1.example/" : "https://preprod-api1.example/";
    private static final String photosBase = api1Root + "photos/" + "festival-2021" + "/";
    /**
     * Slots in order are an int language and then a string; for example,
     * format(PICTURE_PATH_GET_ALBUMS, 1, "x") ends in "list/lang-1/x/".
     */
    public static final String PICTURE_PATH_GET_ALBUMS = photosBase + "list/lang-%d/%s/";
    /**
     * Here a string album value comes first, then the int language, then a string, so the argument
     * order differs from PICTURE_PATH_GET_ALBUMS.
     */
    public static final String PICTURE_PATH_GET_ALBUM_PICTURES = photosBase + "album-%s/pictures/list/lang-%d/%s/";
    public static final String PICTURE_PATH_POST_ALBUM_PICTURE = photosBase + "album-%s/pictures/add/%s/";

    // pictures
    public static final int PICTURE_TITLE_MAX_LENGTH = 200;
    public static final int PICTURE_AUTHOR_MAX_LENGTH = 50;

    // NEWS
    public static final String NEWS_BASE = api1Root + "news/" + "festival-2021" + "/rss/lang-%d/%s/";

    // VIDEOS
    private static final String videosBase = api1Root + "videos/" + "festival-2021" + "/";
    public static final String VIDEOS_PATH_GET_VIDEOS = videosBase + "list/lang-%d/%s/";

    // NEWSLETTERS
    private static final String newslettersBase = api1Root + "newsletters/" + "festival-2021" + "/";
    public static final String NEWSLETTER_PATH_ADD_EMAIL = newslettersBase + "add/%s/";

    // FORMS
    public static final String FORM_URL = api1Root + "forms/%s/form-0/lang-%d/%s/";


    // TWITTER
    private static final String twitterBase = api1Root + "twitter/" + "festival-2021" + "/list/";
    /**
     * Both Twitter paths fix the limit at 30 inside the URL itself; the first %s is a user id or
     * search term, the second a further string.
     */
    public static final String TWITTER_USER_TIMELINE = twitterBase + "userId-%s/limit-30/%s/";
    public static final String TWITTER_SEARCH = twitterBase + "search-%s/limit-30/%s/";

    // GC ACCOUNT
    private static final String api3Root = Build.isServerProductionMode() ? "https://api3.example/" : "https://preprod-api3.example/";
    private static final String gcAccountBase = api3Root + "account/" + "festival-2021";
    public static final String GC_ACCOUNT_LOGIN_BASE = gcAccountBase + "/user/";
    public static final String GC_ACCOUNT_FAVORITES_LIST = gcAccountBase + "/user-%s/favorites/list/";
    public static final String GC_ACCOUNT_FAVORITES_UPDATE = gcAccountBase + "/user-%s/favorites/update/";
    public static final String GC_ACCOUNT_FRIENDS_FAVORITES = gcAccountBase + "/user-%s/favorites/friends/";

    // MUSIC RECOMMENDER
    public static final String MR_BASE_URL = api3Root + "musicrecommender/" + "festival-2021";
    /**
     * These %d slots need an integer user value; passing a String to String.format throws
     * IllegalFormatConversionException, unlike the %s-based account paths.
     */
    public static final String MR_FB_LIKES = MR_BASE_URL + "/user-%d/likes/";
    public static final String MR_USER_RECOMMENDATIONS = MR_BASE_URL + "/user-%d/recommendations/";
    public static final String MR_RECOMMENDATIONS = MR_BASE_URL + "/recommendations/";

    /**
     * FriendFinder API Link
     */
    public static final String FF_BASE_URL = api3Root + "friendfinder/" + "festival-2021" + "/user/%s/";
    public static final String FF_FRIENDS_LIST = FF_BASE_URL + "friends/";
    public static final String FF_UPDATE_LOCATION = FF_BASE_URL + "location/";

    /**
     * Not built on any of the switched roots, so it names the same host in both production and
     * preprod modes; both slots are strings.
     */
    public static final String USER_STATE_ENDPOINT = "https://user-state.example/%s/states/%s";

    // SPOTIFY
    private static final String spotifyBase = api3Root + "spotify/";
    public static final String SPOTIFY_TOKEN_SWAP_FORMAT = spotifyBase + "swap/%s";
    public static final String SPOTIFY_TOKEN_REFRESH_FORMAT = spotifyBase + "refresh/%s";

    // RATINGS
    public static final String RATING_UPDATE_URL = api3Root + "ratings/" + "festival-2021" + "/";
    public static final String RATING_ADD_URL = RATING_UPDATE_URL + "add/";

    // ALERTS
    private static final String alertRoot = Build.isServerProductionMode() ? "https://cdn-api1.example/" : "https://preprod-api1.example/";
    private static final String alertsBase = alertRoot + "alerts/" + "festival-2021" + "/";
    public static final String ALERT_PATH_GET_LIST = alertsBase + "list/lang-%d/%s/";
    public static final String ALERT_PATH_GET_ITEM = alertsBase + "alert-%s/lang-%d/%s/";

    //Showclix
    private static final String showclixApiRoot = Build.isServerProductionMode() ? "https://api.example" : "https://preprod-api.example";
    public static final String SHOWCLIX_TICKETS_URL = String.format("%s/showclix/%s/tickets", showclixApiRoot, "festival-2021");

    /**
     * The server setting: when the system property "goevent.server" is set (for example
     * "http://127.0.0.1:8080"), a URL's scheme and host give way to it and the host becomes the
     * first path segment, so "https://api.example/x" is asked of "http://127.0.0.1:8080/api.example/x".
     */
    public static String resolve(final String url) {
        // Read on every call, unlike the hosts above, so setting the property at runtime affects
        // later calls.
        final String server = System.getProperty("goevent.server");
        return server == null || url == null ? url : url.replaceFirst("^https?://", server + "/");
    }

}

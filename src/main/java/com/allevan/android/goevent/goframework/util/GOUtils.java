/*
 * Maps the SDK's numeric content types to singular and plural string names and back, holds the
 * string keys under which settings and state are saved, and sends an in-process notice that stored
 * data changed. The two SparseArray tables are filled once by static blocks when the class loads
 * and only read afterwards. getNameForType, getPluralNameForType and getTypeForName therefore all
 * see the same eight types: EVENT through AD, with no code 5. sendLocalStorageUpdatedMessage pairs
 * with any receiver registered on LocalBroadcastManager for LOCAL_STORAGE_UPDATED_EVENT. The key
 * getters return fixed strings and keep no state.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A utility class to help identify the objects that are used and transferred in the Green Copper SDK.
 */
public class GOUtils {

    public static final String SHARED_PREFS = "goevent";
    public static final String JOURNEY = "journey";
    public static final String BEACON_PREFS = "beacons";
    public static final String NOTIFICATION_PREFS = "notifications";
    /**
     * Intent action sent by sendLocalStorageUpdatedMessage; receivers must filter on this exact
     * string.
     */
    public static final String LOCAL_STORAGE_UPDATED_EVENT = "local-storage-updated-event";

    /**
     * Implemented by objects that report one of the numeric codes below through getBaseType; those
     * codes are the keys of the name tables further down.
     */
    public interface BaseType {

        /**
         * Has no entry in either name table, so getNameForType(-1) and getPluralNameForType(-1)
         * return null.
         */
        public static final int UNDEFINED = -1;

        public static final int EVENT = 0;
        public static final int SHOW = 1;
        public static final int ARTIST = 2;
        public static final int PERFORMANCE = 3;
        public static final int VENUE = 4;
        /**
         * DATE is 6 and no constant uses 5, so a lookup for 5 returns null.
         */
        public static final int DATE = 6;

        public static final int HTML = 7;
        public static final int AD = 8;
        /**
         * LIVENATION_AD (9) and OPT_INS (10) have no entries in the name tables: their names
         * resolve to null, and getTypeForName can never return them.
         */
        public static final int LIVENATION_AD = 9;
        public static final int OPT_INS = 10;

        int getBaseType();

    }

    /**
     * Singular names paired with BaseType codes in typeNames; getTypeForName compares against
     * exactly these strings, case-sensitively.
     */
    public interface Name {

        String EVENT = "event";
        String SHOW = "show";
        String ARTIST = "artist";
        String PERFORMANCE = "performance";
        String VENUE = "venue";
        String DATE = "date";
        String HTML = "html";
        /**
         * The ad type's singular name is "allevanAd", so getTypeForName("ad") does not find AD and
         * falls back to EVENT.
         */
        String AD = "allevanAd";

    }

    /**
     * Used only by getPluralNameForType; there is no reverse lookup for plurals, so
     * getTypeForName("venues") returns EVENT, not VENUE.
     */
    public interface PluralName {

        String EVENT = "events";
        String SHOW = "shows";
        String ARTIST = "artists";
        String PERFORMANCE = "performances";
        String VENUE = "venues";
        String DATE = "dates";
        String HTML = "htmls";
        String AD = "ads";

    }

    /**
     * Type code to singular name, filled by the static block below at class load and not changed
     * afterwards by this class.
     */
    private static SparseArray<String> typeNames = new SparseArray<>();
    static{
        typeNames.put(BaseType.EVENT, Name.EVENT);
        typeNames.put(BaseType.SHOW, Name.SHOW);
        typeNames.put(BaseType.ARTIST, Name.ARTIST);
        typeNames.put(BaseType.PERFORMANCE, Name.PERFORMANCE);
        typeNames.put(BaseType.VENUE, Name.VENUE);
        typeNames.put(BaseType.DATE, Name.DATE);
        typeNames.put(BaseType.HTML, Name.HTML);
        typeNames.put(BaseType.AD, Name.AD);
    }

    /**
     * Same keys as typeNames but mapped to plural forms; the two blocks must stay in step so that
     * every type with a singular name also has a plural one.
     */
    private static SparseArray<String> pluralTypeNames = new SparseArray<>();
    static{
        pluralTypeNames.put(BaseType.EVENT, PluralName.EVENT);
        pluralTypeNames.put(BaseType.SHOW, PluralName.SHOW);
        pluralTypeNames.put(BaseType.ARTIST, PluralName.ARTIST);
        pluralTypeNames.put(BaseType.PERFORMANCE, PluralName.PERFORMANCE);
        pluralTypeNames.put(BaseType.VENUE, PluralName.VENUE);
        pluralTypeNames.put(BaseType.DATE, PluralName.DATE);
        pluralTypeNames.put(BaseType.HTML, PluralName.HTML);
        pluralTypeNames.put(BaseType.AD, PluralName.AD);
    }

    public static String getNameForType(final int type) {

        // SparseArray.get returns null for a code with no entry, for example 9 or 10, so callers
        // must handle null.
        return typeNames.get(type);
    }

    public static String getPluralNameForType(final int type){
        return pluralTypeNames.get(type);
    }

    /**
     * Reverse lookup that never returns null or UNDEFINED, for example "venue" gives 4 and "date"
     * gives 6.
     */
    public static int getTypeForName(final String typeName){
        // Linear scan over the eight entries in ascending key order; since all eight names are
        // distinct, the first match is the only one.
        for (int i = 0, len = typeNames.size(); i < len ; i++) {
            // Calling equals on the stored value rather than on typeName lets a null typeName fall
            // through to the EVENT default instead of throwing.
            if (typeNames.valueAt(i).equals(typeName))
                return typeNames.keyAt(i);
        }

        // Unknown, plural and null names all end up here, so a result of 0 does not show whether
        // the input was "event" or unrecognised.
        return BaseType.EVENT;
    }

    /**
     * Broadcasts locally that the stored data has been updated.
     * @param context context used to get the local broadcast manager
     * @param storageSide value sent as the updated key extra
     */
    public static void sendLocalStorageUpdatedMessage(Context context,String storageSide){
        Intent localStorageUpdatedIntent = new Intent(GOUtils.LOCAL_STORAGE_UPDATED_EVENT);
        // The extra's key is a literal rather than a constant, so a receiver must read it with the
        // same "local-storage-updated-key" string.
        localStorageUpdatedIntent.putExtra("local-storage-updated-key", storageSide);
        // Delivery stays inside this app's process, so a receiver registered through the Context
        // instead of LocalBroadcastManager will not get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(localStorageUpdatedIntent);
    }

    /**************** PERSISTED KEYS ***************/

    public static String getStartingStateKey() {
        // Each getter in this section returns a fixed key; changing a returned string means values
        // saved under the old string are no longer read back.
        return "state_woohah-2021";
    }

    public static String getOnboardingIsFinishedKey() {
        return "onboarding_is_finished_woohah-2021";
    }

    public static String getApplicationVersionKey() {
        return "application_version_woohah-2021";
    }

    public static String getLanguage() {
        return "language_woohah-2021";
    }

    public static String getGcUser() {
        return "gc_user_woohah-2021";
    }

    /**
     * Unlike most keys in this section, this one has no "_woohah-2021" suffix. A search and
     * replace on the suffix would miss it and the others like it, such as
     * getLocationNeverAskAgain, getShowclixAccountInfoKey, getOptInsKey and the messaging keys.
     */
    public static String getGcUserIdKey() {
        return "gc_user_id";
    }

    public static String getFacebookPrefId() {
        return "facebook_woohah-2021";
    }

    public static String getRootStateKey() {
        return "root_state_woohah-2021";
    }

    public static String getPushTargetKey() {
        return "push_target_woohah-2021";
    }

    public static String getMapSearchResultIdKey() {
        return "map_search_result_id_woohah-2021";
    }

    public static String getMapSearchResultTypeKey() {
        return "map_search_result_type_woohah-2021";
    }

    public static String getTeaserKey() {
        return "teaser_displayed_woohah-2021";
    }

    public static String getMetricsKey() {
        return "metrics_woohah-2021";
    }

    public static String getMetricsFacebookIdKey() {
        return "metrics_facebook_id_woohah-2021";
    }

    public static String getMetricsFacebookIdentityTimeKey() {
        return "metrics_facebook_identity_time_woohah-2021";
    }

    public static String getTermOfUseKey() {
        return "termsofuse_woohah-2021";
    }

    public static String getPrivacyAcceptedKey() {
        return "privacy_accepted_woohah-2021";
    }

    public static String getMapPersonalMarkersKey() {
        return "map_personal_markers_woohah-2021";
    }

    public static String getCameraPermissionKey() {
        return "photo_permission_woohah-2021";
    }

    public static String getCameraIsSetKey() {
        return "photo_permission_is_set_woohah-2021";
    }

    public static String getLocationPermissionKey() {
        return "location_permission_woohah-2021";
    }

    public static String getLocationIsSetKey() {
        return "location_permission_is_set_woohah-2021";
    }

    public static String getLocationNeverAskAgain() {
        return "location_never_ask_again";
    }

    public static String getNotificationPermissionKey() {
        return "notification_permission_woohah-2021";
    }

    public static String getNotificationIsSetKey() {
        return "notification_is_set_woohah-2021";
    }

    public static String getAlertTimeKey() {
        return "alert_time_before_woohah-2021";
    }

    public static String getJourneyIsRunningKey() {
        return "journey_is_running_woohah-2021";
    }

    public static String getJourneyIsEnabledKey() {
        return "journey_is_enabled_woohah-2021";
    }

    public static String getJourneyEventsKey() {
        return "journey_events_woohah-2021";
    }

    public static String getDeviceId() {
        return "device_id_woohah-2021";
    }

    public static String getConsent() {
        return "consent_woohah-2021";
    }

    public static String getBluetoothIsSetKey() {
        return "bluetooth_is_set_woohah-2021";
    }

    public static String getBluetoothActivatedKey() {
        return "bluetooth_activated_woohah-2021";
    }

    public static String getBatteryLastAlertDate() {
        return "last_alert_date_woohah-2021";
    }

    public static String getFanjourneySubscribeKey() {
        return "fanjourney_subscribe_woohah-2021";
    }

    public static String getFavoriteKey() {
        return "favorites_woohah-2021";
    }

    public static String getFirstFavoriteAnimationPerformed() {
        return "favorite_reminder_animation_performed_woohah-2021";
    }

    public static String getJourneyShowsIds() {
        return "journey_shows_woohah-2021";
    }

    public static String getAdvertisingIdKey() {
        return "advertising_id_woohah-2021";
    }

    public static String getRatingsKey() {
        return "rating_woohah-2021";
    }

    public static String getSound() {return "sound_woohah-2021";}

    public static String getNotification() {return "notification_woohah-2021";}

    public static String getNotificationSound() {
        return "notification_sound_woohah-2021";
    }

    public static String getNotificationVibration() {
        return "notification_vibration_woohah-2021";
    }

    public static String getSpotifyIsPremium() {
        return "spotifyIsPremium_woohah-2021";
    }

    public static String getSpotifyTokenExpiration() {
        return "spotifyTokenExpiration_woohah-2021";
    }

    public static String getSpotifyRefreshToken() {
        return "spotifyRefreshToken_woohah-2021";
    }

    public static String getSpotifyAccessToken() {
        return "spotifyAccessToken_woohah-2021";
    }

    public static String getSpotifyClientAccessToken() {
        return "spotifyClientAccessToken_woohah-2021";
    }

    public static String getSpotifyClientTokenExpiration() {
        return "spotifyClientTokenExpiration_woohah-2021";
    }

    public static String getShareFavoritesKey() {
        return "share_favorites_woohah-2021";
    }

    public static String getFriendsFavoritePrefsKey() {
        return "friends_favorites_prefs_key_woohah-2021";
    }

    public static String getMusicRecommenderHasBeenUsed() {
        return "music_recommender_has_been_used_woohah-2021";
    }

    public static String getDeezer() {
        return "deezer_woohah-2021";
    }

    public static String getDeezerPopupShown() {
        return "deezer_popup_shown_woohah-2021";
    }

    public static String getDeezerVipLoungeFormCompleted() {
        return "deezerVipLoungeFormCompleted_woohah-2021";
    }

    public static String getAudioQuizBestScore() {
        return "audio_quiz_best_score_woohah-2021";
    }

    public static String getColocatorDisable() {
        return "colocatorDisable_woohah-2021";
    }

    public static String getShowclixKey() {
        return "showclix_woohah-2021";
    }

    public static String getShowclixAccountInfoKey() {
        return "showclix_account_info";
    }

    public static String getOrderingLandingShown() {
        return "ordering_landing_shown_woohah-2021";
    }

    public static String getOrderingCurrentBasket() {
        return "ordering_current_basket_woohah-2021";
    }

    public static String getOrderingHistory() {
        return "ordering_history_woohah-2021";
    }

    public static String getJourneyShowsRemovedKey() {
        return "journey_shows_removed_woohah-2021";
    }

    public static String getFbPlacesOnMapKey() {
        return "fb_places_first_time_woohah-2021";
    }

    public static String getOptInsKey() {
        return "opt_ins_notifications";
    }

    /**
     * The messaging getters after this one return short, generic strings such as "state" and
     * "registration_id". These are still distinct from every other key returned in this class;
     * "state" differs from getStartingStateKey's "state_woohah-2021".
     */
    public static String getMessagingPrefs() {
        return "gcm_woohah-2021";
    }

    public static String getMessagingRegistrationIdKey() {
        return "registration_id";
    }

    public static String getMessagingRegistrationLangKey() {
        return "registration_lang";
    }

    public static String getMessagingRegistrationStateKey() {
        return "state";
    }

    public static String getMessagingRegisteringBackoffKey() {
        return "registering_backoff";
    }

    public static String getMessagingUnregisteringBackoffKey() {
        return "unregistering_backoff";
    }

    public static String getNewPushMetrics() {
        return "new_push_metrics_woohah-2021";
    }

    public static String getNewBasicMetrics() {
        return "new_basic_metrics_woohah-2021";
    }

    public static String getQRCodeKey() {
        return "qr_code_generic_woohah-2021";
    }

}

/*
 * Builds analytics records: each factory function in the nested feature objects creates a new
 * HashMap, fills it with text values under the Key constants, and returns a GOMetrics that pairs a
 * GOFeature tag with an event name from EventKey. The nested string objects form one shared
 * vocabulary of event names, parameter keys, user property keys and fixed values, so factories and
 * callers use the same spellings. Factories keep no state between calls, except Schedule, whose
 * date methods share one SimpleDateFormat. No code in this file sends or stores a record; the
 * caller receives the GOMetrics and passes it on. The @JvmStatic marks let Java callers call each
 * factory as a static method of its object.
 */
package com.allevan.android.goevent.goframework.metrics

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One analytics record. feature names the part of the app that raised it, type holds the event
 * name (every factory here passes an EventKey constant), and params maps Key constants to text
 * values. As a data class, two records are equal when feature, type and params are all equal. The
 * constructor keeps the given HashMap itself, so a put on that map after construction also changes
 * the record.
 */
data class GOMetrics(val feature: GOFeature, val type: String, val params: HashMap<String, String>) {
    /**
     * Names and keys for a geolocation user event. geolocated has the same text as
     * User.Event.Name.geolocated, while latitude and longitude differ from the event_gps_lat and
     * event_gps_long keys in User.Event.Property.Name.
     */
    object UserEvent {
        const val geolocated = "geolocated"
        const val latitude = "latitude"
        const val longitude = "longitude"
    }

    /**
     * Vocabulary for user-level analytics, split into event names, event property names with their
     * fixed values, and user property keys. None of the factories in GOMetrics reads from it; they
     * use Key and EventKey instead.
     */
    object User {
        object Event {
            /**
             * Event names for user events. login and logout hold the same text as EventKey.login
             * and EventKey.logout, so a value compared as a string cannot show which object it
             * came from. Several texts differ from their constant names, e.g. favoriteAdd is
             * "favorite_added" and subscriber is "subscribe".
             */
            object Name {
                const val audioListened = "audio_listened"
                const val emailConsent = "email_consent"
                const val fanJourney = "fan_journey"
                const val favoriteAdd = "favorite_added"
                const val favoriteRemove = "favorite_removed"
                const val geolocated = "geolocated"
                const val lneFansPush = "livenation_fans"
                const val login = "login"
                const val logout = "logout"
                const val photoTaken = "photo_taken"
                const val share = "share"
                const val subscriber = "subscribe"
                const val topArtist = "top_artist"
            }

            object Property {
                /**
                 * Fixed values for the property names below: four upper-case fan journey actions,
                 * a group of names ending in Type, three service names, and the festival and
                 * partner words.
                 */
                object Value {
                    const val FAN_JOURNEY_ACTION_CREATE = "create"
                    const val FAN_JOURNEY_ACTION_OPEN = "open"
                    const val FAN_JOURNEY_ACTION_SAVE = "save"
                    const val FAN_JOURNEY_ACTION_VIEW = "view"
                    const val appType = "app"
                    const val detailType = "detail"
                    const val favoritesType = "favorites"
                    const val festival = "festival"
                    const val gameType = "game"
                    const val mediaType = "media"
                    const val partner = "partner"
                    const val photoType = "photo"
                    const val photoframeType = "photoframe"
                    const val radioType = "radio"
                    const val serviceDeezer = "deezer"
                    const val serviceFacebook = "facebook"
                    const val serviceSpotify = "spotify"
                    const val trackType = "track"
                    const val tweetType = "tweet"
                }

                /**
                 * Property keys for user events. Every key here starts with "event_" except
                 * pushAccept, which is "accept_push".
                 */
                object Name {
                    const val artist = "event_artist"
                    const val artistId = "event_artist_id"
                    const val consentEmail = "event_consent_email"
                    const val consentType = "event_consent_type"
                    const val eventIdentifier = "event_identifier"
                    const val eventService = "event_service"
                    const val eventTitle = "event_title"
                    const val fanJourneyEventAction = "event_spotify_fan_journey_action"
                    const val fanJourneyEventCount = "event_spotity_fan_journey_count"
                    const val gpsLatitude = "event_gps_lat"
                    const val gpsLongitude = "event_gps_long"
                    const val project = "event_project"
                    const val pushAccept = "accept_push"
                    const val rank = "event_rank"
                    const val type = "event_type"
                }
            }
        }

        /**
         * Keys for user properties, together with a few format strings, counts and fixed values.
         * The format strings use java.util.Formatter placeholders, so they are filled with
         * String.format rather than by concatenation.
         */
        object Property {
            const val ageRange = "user_age_range"
            const val amexUser = "amex_user"
            const val android = "android"
            /**
             * The %d placeholder takes a whole number with no separator. For example,
             * String.format(bandsLikeFormat, 3) gives "user_bands_likes3". bandsLikeMax beside it
             * is an Int, not a key.
             */
            const val bandsLikeFormat = "user_bands_likes%d"
            const val bandsLikeMax = 20
            const val bandsNumber = "user_bands_number"
            const val bluetooth = "perm_bluetooth"
            const val camera = "perm_camera"
            const val deezerUser = "deezer_user"
            const val email = "user_email"
            const val facebookId = "user_facebook_id"
            /**
             * The %s placeholder takes any text. For example, formatting with "42" gives "fb_42".
             */
            const val facebookIdFormat = "fb_%s"
            const val facebookUser = "facebook_user"
            /**
             * Formatting with 0 gives "user_friends_list0". friendsListMaximum beside it is the
             * Int 10, not a key.
             */
            const val friendsListFormat = "user_friends_list%d"
            const val friendsListMaximum = 10
            const val friendsNumber = "user_friends_number"
            const val gcUserId = "gc_user_id"
            const val gender = "user_gender"
            const val justForFansUser = "justforfans_user"
            const val language = "user_language"
            const val location = "perm_location"
            const val maxFriendsVisible = "max_friends_visible"
            const val name = "user_name"
            const val notification = "perm_notification"
            const val platform = "user_platform"
            const val privacyPolicy = "user_tracking_enabled"
            const val project = "user_project"
            const val pushIdentifier = "user_push_android_id"
            const val pushLanguage = "user_push_android_lang"
            const val pushTarget = "user_push_android_target"
            const val spotifyBandsCount = "identity_spotify_followed_bands_count"
            const val spotifyBandsFollowed = "identity_spotify_followed_bands"
            const val spotifyCountry = "identity_spotify_country"
            const val spotifyEmail = "identity_spotify_email"
            const val spotifyName = "identity_spotify_name"
            const val spotifySubscription = "identity_spotify_subscription"
            const val spotifyUser = "spotify_user"
            const val spotifyUsername = "identity_spotify_username"
            const val twitterHandle = "user_twitter_handle"
            const val userFavorited = "user_favorited"
            const val userPurchased = "user_purchased"
            /**
             * Two %s placeholders joined by a hyphen. For example, formatting with "18" and "24"
             * gives "18-24".
             */
            const val valueAgeRangeNumber = "%s-%s"
            /**
             * This value is "NULL" in capitals, unlike the lower-case "null" text that several
             * factories below store for a missing argument. A check against one spelling will not
             * match the other.
             */
            const val valueEmpty = "NULL"
            /**
             * valueFalse and valueTrue match what Boolean.toString returns, which is the text
             * Settings stores for its flags.
             */
            const val valueFalse = "false"
            const val valueTrue = "true"
            const val wristbandUser = "wristband_user"
        }
    }

    /**
     * Each of its ten keys has the same text as the entry with the same name in User.Property, so
     * either object yields the same key.
     */
    object UserProperty {
        const val bluetooth = "perm_bluetooth"
        const val camera = "perm_camera"
        const val email = "user_email"
        const val gcUserId = "gc_user_id"
        const val language = "user_language"
        const val location = "perm_location"
        const val name = "user_name"
        const val notification = "perm_notification"
        const val platform = "user_platform"
        const val project = "user_project"
    }

    /**
     * Parameter keys for GOMetrics.params. Every factory below takes its keys from here, except
     * HTML, which writes the literal "screen_name". That literal has the same text as screenName.
     */
    object Key {
        const val action = "action"
        const val category = "category"
        const val checkoutOption = "checkout_option"
        const val checkoutStep = "checkout_step"
        const val contentType = "content_type"
        const val currency = "currency"
        const val destination = "destination"
        const val index = "index"
        const val itemCategory = "item_category"
        const val itemId = "item_id"
        const val itemList = "item_list"
        const val itemLocationId = "item_location_id"
        const val itemName = "item_name"
        const val label = "label"
        const val level = "level"
        const val levelName = "level_name"
        const val location = "location"
        const val method = "method"
        const val origin = "origin"
        const val quantity = "quantity"
        /**
         * Every factory that uses EventKey.screenView stores its path under this key, except
         * Redirecting.redirect. The many screen views share one event name and are told apart only
         * by this path.
         */
        const val screenName = "screen_name"
        const val transactionId = "transaction_id"
        const val value = "value"
        const val searchTerm = "search_term"
    }

    /**
     * Event names for GOMetrics.type. Most are snake_case. screenView is the camel-case text
     * "screenView", so any consumer matching on these names must use that exact spelling.
     */
    object EventKey {
        const val addToCart = "add_to_cart"
        const val amexLoginScreenSelection = "amex_login_screen_selection"
        const val appRedirect = "app_redirect"
        const val artistDetailLink = "artist_detail_link"
        const val artistDetails = "artist_details"
        const val artistSearch = "artist_search"
        const val audioquizComplete = "audio_quiz_complete"
        const val audioquizQuit = "audio_quiz_quit"
        const val audioquizSelection = "audio_quiz_selection"
        const val audioquizStart = "audio_quiz_start"
        const val bannerAdView = "banner_ad_view"
        const val beaconEnter = "beacon_enter"
        const val beaconExit = "beacon_exit"
        const val beaconTrigger = "beacon_trigger"
        const val beginCheckout = "begin_checkout"
        const val checkoutProgress = "checkout_progress"
        const val discoverHeaderClicked = "discover_header_click"
        const val discoverSearch = "discover_search"
        const val ecommercePurchase = "ecommerce_purchase"
        const val eventDetailLink = "event_detail_link"
        const val eventDetails = "event_details"
        const val eventSearch = "event_search"
        const val fanjourneyAdd = "fan_journey_add"
        const val fanjourneyRemove = "fan_journey_remove"
        const val featureAdClick = "feature_ad_click"
        const val firebaseScreen = "firebase_screen"
        const val friendFinderUpdateInfo = "friendfinder_update_friend_info"
        const val friendFinderUpdateMarker = "friendfinder_update_friend_marker"
        const val login = "login"
        const val logout = "logout"
        const val mapCategoryFilter = "map_category_filter"
        const val mapPinClick = "map_pin_clicked"
        const val mapSearch = "map_search"
        const val menuItemSelected = "menu_item_selected"
        const val musicRecommenderComplete = "music_recommender_complete"
        const val musicRecommenderStart = "music_recommender_start"
        const val notificationClick = "notification_click"
        const val notificationReceived = "notification_received"
        const val onboardingSkip = "onboarding_skip"
        const val ordering_view_order = "ordering_view_order"
        const val partner = "partner"
        const val permission = "permission"
        const val photoframeCapture = "photoframe_capture"
        const val purchaseTicket = "purchase_ticket"
        const val registerWristbandComplete = "register_wristband_complete"
        const val removeFromCart = "remove_from_cart"
        const val scheduleArtistView = "schedule_artist_view"
        const val scheduleSearch = "schedule_search"
        const val screenView = "screenView"
        const val searchEvent = "search_event"
        const val searchPerformance = "search_performance"
        const val settingsColocator = "settings_colocator"
        const val settingsLanguage = "settings_language"
        const val settingsMetrics = "settings_metrics"
        const val shareFanJourney = "share_fanjourney"
        const val shareFavorite = "share_favorite"
        const val shareTrack = "share_track"
        const val trackPlayer = "track_player"
        const val userFavoritesAdd = "user_favorites_add"
        const val userFavoritesRemove = "user_favorites_remove"
        const val venueDetailLink = "venue_detail_link"
        const val venueDetails = "venue_details"
        const val venueSearch = "venue_search"
        const val videoTeaserStart = "video_teaser_start"
        const val wayfindingPinSelect = "wayfinding_pin_select"
        const val wayfindingSearch = "wayfinding_search"
        const val whatsOnItemSelect = "whatson_item_select"
        const val youtubeVideoPlay = "youtube_video_play"
    }

    /**
     * Tags which part of the app raised a record. Most feature objects below pass the constant
     * with their own name. Album passes Photo, and Redirecting passes Partner, so a count by
     * feature merges them with those groups.
     */
    enum class GOFeature {
        Favorites,
        Permissions,
        Onboarding,
        Authentication,
        WhatsOn,
        Sharing,
        Notifications,
        Streaming,
        Recommender,
        Wayfinding,
        Menu,
        Map,
        Journey,
        Discover,
        Artist,
        Event,
        Venue,
        Schedule,
        Ad,
        Social,
        Photoframe,
        Quiz,
        Teaser,
        FriendFinder,
        Battery,
        Beacon,
        Tickets,
        Webview,
        Photo,
        RSS,
        Ordering,
        Wristband,
        Youtube,
        Amex,
        Partner,
        Mastercard,
        Fragment,
        Deezer,
        Redirecting,
        Showclix,
        Search,
        Video,
        HTML,
        Settings
    }

    /**
     * Factories for the onboarding flow: a skip event and per-screen views.
     */
    object Onboarding {
        /**
         * Stores the given title under contentType. For example, passing
         * OnboardingTitle.FINDER.title sends "friendfinder". FINDER is the only entry whose text
         * differs from its lower-cased name.
         */
        @JvmStatic
        fun onBoardingSkip(onboardingTitle:String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.contentType,onboardingTitle)

            return GOMetrics(GOFeature.Onboarding, EventKey.onboardingSkip, metricParams)

        }

        /**
         * Builds the path by plain concatenation. For example, simpleClassName "WelcomeFragment"
         * gives "/onboarding/WelcomeFragment". A slash inside the name would add another path
         * level.
         */
        @JvmStatic
        fun screenView(simpleClassName: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/onboarding/" + simpleClassName)
            return GOMetrics(GOFeature.Onboarding, EventKey.screenView, metricParams)
        }

        /**
         * Lower-case titles for the onboarding steps. onBoardingSkip takes a plain String, so a
         * caller passes the title property rather than the enum.
         */
        enum class OnboardingTitle(val title:String) {
            DEEZER("deezer"),
            FACEBOOK("facebook"),
            LOCATION("location"),
            LIVENATION("livenation"),
            SUBSCRIBE("subscribe"),
            NOTIFICATION("notification"),
            PRIVACY("privacy"),
            SPOTIFY("spotify"),
            WRISTBAND("wristband"),
            FINDER("friendfinder")
        }
    }

    object Permissions {
        /**
         * Builds contentType from type, a slash and "on" or "off", chosen by status. Because
         * if-else is an expression here, the branch result is appended as the last part. For
         * example, PermissionType.CAMERA.key with status false gives "set_camera/off".
         */
        @JvmStatic
        fun permission(type: String, status: Boolean, location: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.contentType, type + "/" + if (status) "on" else "off")
            return GOMetrics(GOFeature.Permissions, EventKey.permission, metricParams)
        }

        /**
         * Permission keys meant to be passed as the type argument of permission. Each key starts
         * with "set_".
         */
        enum class PermissionType(val key:String) {
            LOCATION("set_location"),
            CAMERA("set_camera"),
            BLUETOOTH("set_bluetooth"),
            NOTIFICATION("set_notification")
        }

    }


    object WhatsOn {
        /**
         * Records the fixed path "/feature/whatson".
         */
        @JvmStatic
        fun screenView(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/feature/whatson")
            return GOMetrics(GOFeature.WhatsOn, EventKey.screenView, metricParams)
        }

        /**
         * A null destination is stored as an empty string, so the destination key is always
         * present. url goes under itemId.
         */
        @JvmStatic
        fun whatsOnItemSelect(url: String, destination: String?, itemName: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, url)
            metricParams.put(Key.destination, destination ?: "")
            metricParams.put(Key.itemName, itemName)
            return GOMetrics(GOFeature.WhatsOn, EventKey.whatsOnItemSelect, metricParams)
        }
    }

    /**
     * Sharing factories. All three fill contentType, itemId and method. contentType is fixed for
     * the fan journey and favorites shares and comes from provider for track shares.
     */
    object Sharing {

        /**
         * ids and artistNames are stored as given, with no joining or splitting, under itemId and
         * itemName.
         */
        @JvmStatic
        fun shareFanJourney(ids: String, artistNames: String, platform: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.contentType, "feature_fanjourney")
            metricParams.put(Key.itemId, ids)
            metricParams.put(Key.itemName, artistNames)
            metricParams.put(Key.method, platform)
            return GOMetrics(GOFeature.Sharing, EventKey.shareFanJourney, metricParams)
        }

        /**
         * A null number is stored as the four-letter text "null" under quantity, not as an empty
         * string, so it still reaches consumers as a value.
         */
        @JvmStatic
        fun shareFavorite(ids: String, number: String?, platform: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.contentType, "user_favorites")
            metricParams.put(Key.itemId, ids)
            metricParams.put(Key.quantity, number ?: "null")
            metricParams.put(Key.method, platform)
            return GOMetrics(GOFeature.Sharing, EventKey.shareFavorite, metricParams)
        }

        /**
         * provider goes under contentType, and platform, the target of the share, goes under
         * method.
         */
        @JvmStatic
        fun shareTrack(provider: String, trackId: String, title: String, platform: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.contentType, provider)
            metricParams.put(Key.itemId, trackId)
            metricParams.put(Key.itemName, title)
            metricParams.put(Key.method, platform)
            return GOMetrics(GOFeature.Sharing, EventKey.shareTrack, metricParams)
        }

    }

    object Streaming {
        /**
         * Each constant carries a lower-case provider text in providerName. The factories in this
         * object take plain strings, so a caller passes the text, not the enum.
         */
        enum class StreamingProviders(val providerName: String) { DEEEZER("deezer"), FACEBOOK("facebook"), SPOTIFY("spotify"), SOUNDCLOUD("soundcloud"), APPLE("applemusic") }

        /**
         * Builds the path by concatenation. For example, platform "spotify" gives
         * "/media/player/playlist/spotify".
         */
        @JvmStatic
        fun screenView(platform: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/media/player/playlist/" + platform)
            return GOMetrics(GOFeature.Streaming, EventKey.screenView, metricParams)
        }

        /**
         * The artist goes under label and the track title under itemName. This differs from the
         * sharing factories, which have no label.
         */
        @JvmStatic
        fun trackPlayer(platform: String, artist: String, trackId: String, title: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.contentType, platform)
            metricParams.put(Key.itemId, trackId)
            metricParams.put(Key.itemName, title)
            metricParams.put(Key.label, artist)
            return GOMetrics(GOFeature.Streaming, EventKey.trackPlayer, metricParams)
        }
    }

    object Recommender {
        /**
         * Joins the list with bare commas. For example, ["a", "b"] gives "a,b". A null list and an
         * empty list both give an empty string, so the key is always present. artistAmount is
         * stored as text.
         */
        @JvmStatic
        fun recommenderComplete(itemList: List<String>?, artistAmount: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            val list = itemList?.joinToString(",") ?: ""
            metricParams.put(Key.itemList, list)
            metricParams.put(Key.quantity, artistAmount)
            return GOMetrics(GOFeature.Recommender, EventKey.musicRecommenderComplete, metricParams)
        }

        /**
         * Joins the sources with commas under method. An empty list stores an empty string.
         */
        @JvmStatic
        fun recommenderStart(recommenderSources: List<String>): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.method, recommenderSources.joinToString(","))
            return GOMetrics(GOFeature.Recommender, EventKey.musicRecommenderStart, metricParams)
        }

        /**
         * The result and welcome screens share the "/feature/music_recommender/" prefix and differ
         * only in the last segment.
         */
        @JvmStatic
        fun screenViewResult(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/feature/music_recommender/result")
            return GOMetrics(GOFeature.Recommender, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewWelcome(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/feature/music_recommender/welcome")
            return GOMetrics(GOFeature.Recommender, EventKey.screenView, metricParams)
        }
    }

    /**
     * Factories for the wayfinding feature. The main screen path is "/arwayfinding/main", without
     * the "/feature" prefix that the tutorial path has.
     */
    object Wayfinding {

        @JvmStatic
        fun screenViewMain(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/arwayfinding/main")
            return GOMetrics(GOFeature.Wayfinding, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewTutorial(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/feature/arwayfinding/tutorial")
            return GOMetrics(GOFeature.Wayfinding, EventKey.screenView, metricParams)
        }

        /**
         * pinSelected goes under itemName and type under itemCategory, next to the item id.
         */
        @JvmStatic
        fun search(id: String, pinSelected: String, type: String, lat: Long, lng: Long): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, pinSelected)
            metricParams.put(Key.itemCategory, type)
            // Both values are Long, so the text has no decimal part. For example, lat = 48 and lng =
            // 2 give "48,2". A search for a pin sends both coordinates in one comma-joined field
            // under Key.location.
            metricParams.put(Key.location, "$lat,$lng")
            return GOMetrics(GOFeature.Wayfinding, EventKey.wayfindingSearch, metricParams)
        }

        /**
         * The selected filter goes under searchTerm, with the fixed origin "arwayfinding", even
         * though the event name is the pin-select one.
         */
        @JvmStatic
        fun selectPin(filterSelected: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.searchTerm, filterSelected)
            metricParams.put(Key.origin, "arwayfinding")
            return GOMetrics(GOFeature.Wayfinding, EventKey.wayfindingPinSelect, metricParams)
        }
    }

    object Menu {
        /**
         * The position is stored as decimal text. For example, 0 gives "0".
         */
        @JvmStatic
        fun menuItemSelected(menuItemName: String, position: Int): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, menuItemName)
            metricParams.put(Key.index, position.toString())
            return GOMetrics(GOFeature.Menu, EventKey.menuItemSelected, metricParams)
        }

        /**
         * Records the fixed path "/menu" under the Menu feature.
         */
        @JvmStatic
        fun onLeftMenuView(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/menu")
            return GOMetrics(GOFeature.Menu, EventKey.screenView, metricParams)
        }
    }

    /**
     * Map factories: a text search, a category filter, screen views for a map detail, the list and
     * search results, and pin clicks.
     */
    object Map {
        @JvmStatic

        fun search(mapTerm: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.searchTerm, mapTerm)
            return GOMetrics(GOFeature.Map, EventKey.mapSearch, metricParams)
        }

        /**
         * The chosen category goes under itemName, not under itemCategory.
         */
        @JvmStatic
        fun mapFilterCategory(category: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, category)
            return GOMetrics(GOFeature.Map, EventKey.mapCategoryFilter, metricParams)
        }

        /**
         * For example, mapId "3" gives "/map/detail/3". A search-result view of the same map gives
         * "/map/search/3".
         */
        @JvmStatic
        fun screenViewDetail(mapId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/map/detail/" + mapId)
            return GOMetrics(GOFeature.Map, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewList(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/map/list")
            return GOMetrics(GOFeature.Map, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun searchResultMapScreen(mapId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/map/search/$mapId")
            return GOMetrics(GOFeature.Map, EventKey.screenView, metricParams)
        }

        /**
         * A null pin name or term is stored as the text "null". The map id goes under
         * itemLocationId.
         */
        @JvmStatic
        fun mapPinClicked(pinName: String?, term: String?, mapId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, pinName ?: "null")
            metricParams.put(Key.searchTerm, term ?: "null")
            metricParams.put(Key.itemLocationId, mapId)
            return GOMetrics(GOFeature.Map, EventKey.mapPinClick, metricParams)
        }

    }

    /**
     * Fan journey factories. Add and remove both carry the journey id and the artist names, and
     * only add carries a size.
     */
    object Journey {
        @JvmStatic
        fun screenView(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/feature/fanjourney")

            return GOMetrics(GOFeature.Journey, EventKey.screenView, metricParams)
        }

        /**
         * size goes under quantity as text, so no number check happens here.
         */
        @Suppress("unused")
        @JvmStatic
        fun fanJourneyAdd(fanJourneyId: String, artistNames: String, size: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, fanJourneyId)
            metricParams.put(Key.itemName, artistNames)
            metricParams.put(Key.quantity, size)
            return GOMetrics(GOFeature.Journey, EventKey.fanjourneyAdd, metricParams)
        }

        @Suppress("unused")
        @JvmStatic
        fun fanJourneyRemove(fanJourneyId: String, artistNames: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, fanJourneyId)
            metricParams.put(Key.itemName, artistNames)
            return GOMetrics(GOFeature.Journey, EventKey.fanjourneyRemove, metricParams)
        }

    }

    /**
     * Discover factories: the screen view, a search tagged with the fixed origin "discover", and
     * header clicks.
     */
    object Discover {
        @JvmStatic
        fun screenView(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/discover")
            return GOMetrics(GOFeature.Discover, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun search(term: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.searchTerm, term)
            metricParams.put(Key.origin, "discover")
            return GOMetrics(GOFeature.Discover, EventKey.discoverSearch, metricParams)
        }

        /**
         * The clicked url goes under destination and the caller's content type goes under
         * contentType.
         */
        @JvmStatic
        fun discoverHeaderClick(url: String, contentType: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.destination, url)
            metricParams.put(Key.contentType, contentType)
            return GOMetrics(GOFeature.Discover, EventKey.discoverHeaderClicked, metricParams)
        }
    }

    /**
     * Artist factories. Event and Venue below follow the same layout: a list view, a search, a
     * details event, a detail-link event and a path-based detail screen view.
     */
    object Artist {
        @JvmStatic
        fun searchArtist(term: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.searchTerm, term)
            return GOMetrics(GOFeature.Artist, EventKey.artistSearch, metricParams)
        }

        @JvmStatic
        fun screenViewArtistList(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/artists")
            return GOMetrics(GOFeature.Artist, EventKey.screenView, metricParams)
        }

        /**
         * A null screenName is stored as an empty string under origin, so origin is always
         * present.
         */
        @JvmStatic
        fun artistDetails(id: String, artistName: String, screenName: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, artistName)
            metricParams.put(Key.origin, screenName ?: "")

            return GOMetrics(GOFeature.Artist, EventKey.artistDetails, metricParams)
        }

        /**
         * A null link name becomes the text "null". The artist name goes under origin, so here
         * origin names the artist, not a screen.
         */
        @JvmStatic
        fun artistDetailLink(linkName: String?, url: String, artistName: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, linkName ?: "null")
            metricParams.put(Key.destination, url)
            metricParams.put(Key.origin, artistName)
            return GOMetrics(GOFeature.Artist, EventKey.artistDetailLink, metricParams)
        }

        /**
         * The title is inserted as is. For example, id "7" and title "Some Band" give
         * "/detail/artist/7/Some Band", with the space kept. A slash in the title adds a path
         * level.
         */
        @JvmStatic
        fun sendArtistId(id: String, title: String): GOMetrics {
            val metricParams = HashMap<String, String>()

            metricParams.put(Key.screenName, "/detail/artist/$id/$title")

            return GOMetrics(GOFeature.Artist, EventKey.screenView, metricParams)
        }
    }

    /**
     * Event factories, built the same way as the Artist ones, with "/events" and "/detail/event/"
     * paths.
     */
    object Event {
        @JvmStatic
        fun searchEvent(term: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.searchTerm, term)
            return GOMetrics(GOFeature.Event, EventKey.eventSearch, metricParams)
        }

        @JvmStatic
        fun sendEventId(id: String, name: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/detail/event/$id/$name")
            return GOMetrics(GOFeature.Event, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewEventList(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/events")
            return GOMetrics(GOFeature.Event, EventKey.screenView, metricParams)
        }

        /**
         * A null screenName becomes an empty string under origin, as in Artist.artistDetails.
         */
        @JvmStatic
        fun eventDetails(id: String, eventName: String, screenName: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, eventName)
            metricParams.put(Key.origin, screenName ?: "")

            return GOMetrics(GOFeature.Event, EventKey.eventDetails, metricParams)
        }

        /**
         * A null link name becomes "null", and the event name goes under origin.
         */
        @JvmStatic
        fun eventDetailLink(linkName: String?, url: String, eventName: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, linkName ?: "null")
            metricParams.put(Key.destination, url)
            metricParams.put(Key.origin, eventName)
            return GOMetrics(GOFeature.Event, EventKey.eventDetailLink, metricParams)
        }
    }

    /**
     * Notification factories. Received and click events both store kind and id joined by a slash
     * under itemId.
     */
    object Notifications {
        @JvmStatic
        fun screenViewRightMenuNotificationList(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/notification/inbox")

            return GOMetrics(GOFeature.Notifications, EventKey.screenView, metricParams)
        }

        /**
         * For example, kind "push" and id "15" give "push/15".
         */
        @JvmStatic
        fun notificationReceived(id: String, kind: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, "$kind/$id")
            return GOMetrics(GOFeature.Notifications, EventKey.notificationReceived, metricParams)
        }

        /**
         * Both arguments may be null. A Kotlin string template writes null as "null", so both null
         * give "null/null" and one null gives for example "push/null".
         */
        @JvmStatic
        fun notificationClick(id: String?, kind: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, "$kind/$id")
            return GOMetrics(GOFeature.Notifications, EventKey.notificationClick, metricParams)
        }
    }

    /**
     * Venue factories. Unlike Artist and Event, the details event has no origin parameter.
     */
    object Venue {
        @JvmStatic
        fun venueDetails(id: String, venueName: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, venueName)
            return GOMetrics(GOFeature.Venue, EventKey.venueDetails, metricParams)
        }

        /**
         * The path is built like Artist.sendArtistId, under "/detail/venue/".
         */
        @JvmStatic
        fun sendVenueId(id: String, title: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/detail/venue/$id/$title")

            return GOMetrics(GOFeature.Venue, EventKey.screenView, metricParams)
        }

        /**
         * A null link name becomes "null", and the venue name goes under origin.
         */
        @JvmStatic
        fun venueDetailLink(linkName: String?, url: String, venueName: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, linkName ?: "null")
            metricParams.put(Key.destination, url)
            metricParams.put(Key.origin, venueName)
            return GOMetrics(GOFeature.Venue, EventKey.venueDetailLink, metricParams)
        }

        @JvmStatic
        fun searchVenue(term: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.searchTerm, term)
            return GOMetrics(GOFeature.Venue, EventKey.venueSearch, metricParams)
        }

        /**
         * The singular "/venue" matches Search.screenType.VENUE, while the artist and event lists
         * use the plural "/artists" and "/events".
         */
        @JvmStatic
        fun screenViewVenueList(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/venue")
            return GOMetrics(GOFeature.Venue, EventKey.screenView, metricParams)
        }
    }

    /**
     * Schedule factories. They share the one formatter below, so all of their dates come out in
     * the same text form.
     */
    object Schedule {
        /**
         * Has the pattern year-month-day with no time. No locale or time zone is passed, so the
         * formatter uses the JVM defaults at creation time. A date near midnight can therefore
         * fall on a different day on devices in other time zones.
         */
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

        @JvmStatic
        fun searchSchedule(term: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.searchTerm, term)
            return GOMetrics(GOFeature.Schedule, EventKey.scheduleSearch, metricParams)
        }

        /**
         * A null date gives the path "/schedule/shows/null". Otherwise the date is formatted with
         * the shared formatter.
         */
        @JvmStatic
        fun screenViewSchedule(date: Date?): GOMetrics {
            val metricParams = HashMap<String, String>()
            val dateString = if (date == null) "null" else dateFormat.format(date)
            metricParams.put(Key.screenName, "/schedule/shows/$dateString")

            return GOMetrics(GOFeature.Schedule, EventKey.screenView, metricParams)
        }

        /**
         * Tagged with the Schedule feature, but the path goes under "/photo_album/timeline/". A
         * null date gives "/photo_album/timeline/null".
         */
        @JvmStatic
        fun screenViewTimeline(date: Date?): GOMetrics {
            val metricParams = HashMap<String, String>()
            val dateString = if (date == null) "null" else dateFormat.format(date)
            metricParams.put(Key.screenName, "/photo_album/timeline/$dateString")

            return GOMetrics(GOFeature.Schedule, EventKey.screenView, metricParams)
        }

        /**
         * Normalises the date text by parsing it and formatting it again with the shared pattern.
         * A month written with one digit comes back padded to two. parse reads only the leading
         * part that fits the pattern, so trailing time text is dropped. Text with no leading date
         * makes parse throw ParseException, which this method does not catch. The result goes
         * under contentType and toggle goes under method.
         */
        @JvmStatic
        fun scheduleArtistView(id: String, artistName: String, date: String, toggle: String): GOMetrics {
            val dateString = dateFormat.parse(date)?.let { dateFormat.format(it) } ?: "null"
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, artistName)
            metricParams.put(Key.contentType, dateString)
            metricParams.put(Key.method, toggle)

            return GOMetrics(GOFeature.Schedule, EventKey.scheduleArtistView, metricParams)
        }
    }

    /**
     * Ad factories. Banner views and feature clicks carry the same three keys and differ only in
     * the event name.
     */
    object Ad {
        /**
         * A null screenLocation becomes an empty string under origin. The ad title goes under
         * itemName.
         */
        @JvmStatic
        fun bannerAdView(id: String, adTitle: String, screenLocation: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, adTitle)
            metricParams.put(Key.origin, screenLocation ?: "")

            return GOMetrics(GOFeature.Ad, EventKey.bannerAdView, metricParams)
        }

        @JvmStatic
        fun featureAdClick(id: String, adTitle: String, screenLocation: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, adTitle)
            metricParams.put(Key.origin, screenLocation ?: "")

            return GOMetrics(GOFeature.Ad, EventKey.featureAdClick, metricParams)
        }

        /**
         * For example, adId "9" gives "/ad/9".
         */
        @JvmStatic
        fun screenView(adId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/ad/$adId")
            return GOMetrics(GOFeature.Ad, EventKey.screenView, metricParams)
        }
    }

    /**
     * Photoframe factories: fixed capture and share screen paths, and a capture event.
     */
    object Photoframe {
        @JvmStatic
        fun screenViewCapture(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/feature/photoframe/capture")
            return GOMetrics(GOFeature.Photoframe, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewShare(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/feature/photoframe/share")
            return GOMetrics(GOFeature.Photoframe, EventKey.screenView, metricParams)
        }

        /**
         * A null id or frame name each become an empty string, so both keys are always present.
         */
        @JvmStatic
        fun photoframeCapture(id: String?, frameName: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id?:"")
            metricParams.put(Key.itemName, frameName ?: "")
            return GOMetrics(GOFeature.Photoframe, EventKey.photoframeCapture, metricParams)
        }
    }

    /**
     * Audio quiz factories. Selection and quit store the question under levelName, with "null"
     * text when it is missing.
     */
    object Quiz {
        @JvmStatic
        fun screenView(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/audio_quiz")
            return GOMetrics(GOFeature.Quiz, EventKey.screenView, metricParams)
        }

        /**
         * The artist name goes under itemId, not itemName.
         */
        @JvmStatic
        fun selection(artistName: String, question: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, artistName)
            metricParams.put(Key.levelName, question ?: "null")
            return GOMetrics(GOFeature.Quiz, EventKey.audioquizSelection, metricParams)
        }

        /**
         * The score text goes under value.
         */
        @JvmStatic
        fun complete(score: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.value, score)
            return GOMetrics(GOFeature.Quiz, EventKey.audioquizComplete, metricParams)
        }

        /**
         * levelNumber goes under level as text.
         */
        @JvmStatic
        fun quit(levelNumber: String, question: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.level, levelNumber)
            metricParams.put(Key.levelName, question ?: "null")
            return GOMetrics(GOFeature.Quiz, EventKey.audioquizQuit, metricParams)
        }

        /**
         * Returns a record with an empty params map, so it carries only its feature and event
         * name.
         */
        @JvmStatic
        fun start(): GOMetrics {
            val metricParams = HashMap<String, String>()

            return GOMetrics(GOFeature.Quiz, EventKey.audioquizStart, metricParams)
        }
    }

    object Teaser {
        /**
         * The record's params hold one entry: name under itemName.
         */
        @JvmStatic
        fun start(id: String?, name: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, name)
            return GOMetrics(GOFeature.Teaser, EventKey.videoTeaserStart, metricParams)
        }
    }

    /**
     * Friend finder factories. Both store the marker count under quantity and differ only in the
     * event name.
     */
    object FriendFinder {
        @JvmStatic
        fun updateFriendInfo(numMarkers: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.quantity, numMarkers)
            return GOMetrics(GOFeature.FriendFinder, EventKey.friendFinderUpdateInfo, metricParams)
        }

        @JvmStatic
        fun updateFriendMarker(numMarkers: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.quantity, numMarkers)
            return GOMetrics(GOFeature.FriendFinder, EventKey.friendFinderUpdateMarker, metricParams)
        }
    }

    /**
     * Beacon factories. The beacon id goes under itemLocationId and the content id under itemId.
     */
    object Beacon {

        /**
         * A null htmlContentId becomes an empty string, as in exit.
         */
        @JvmStatic
        fun enter(id: String, htmlContentId: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemLocationId, id)
            metricParams.put(Key.itemId, htmlContentId ?: "")
            return GOMetrics(GOFeature.Beacon, EventKey.beaconEnter, metricParams)
        }

        @JvmStatic
        fun exit(id: String, htmlContentId: String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemLocationId, id)
            metricParams.put(Key.itemId, htmlContentId ?: "")
            return GOMetrics(GOFeature.Beacon, EventKey.beaconExit, metricParams)
        }

        /**
         * Unlike enter and exit, the content id must not be null here, and type is added under
         * contentType.
         */
        @JvmStatic
        fun trigger(id: String, htmlContentId: String, type: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemLocationId, id)
            metricParams.put(Key.itemId, htmlContentId)
            metricParams.put(Key.contentType, type)
            return GOMetrics(GOFeature.Beacon, EventKey.beaconTrigger, metricParams)
        }
    }

    object Tickets {
        /**
         * The url is inserted after "/tickets/" as is, so any slashes in it add path levels.
         */
        @JvmStatic
        fun screenViewTest(url: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/tickets/$url")

            return GOMetrics(GOFeature.Tickets, EventKey.screenView, metricParams)
        }

        /**
         * All four values are stored as given text. quantity is not checked as a number.
         */
        @JvmStatic
        fun purchaseTicket(id: String, ticketName: String, quantity: String, transactionId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, ticketName)
            metricParams.put(Key.quantity, quantity)
            metricParams.put(Key.transactionId, transactionId)

            return GOMetrics(GOFeature.Tickets, EventKey.purchaseTicket, metricParams)
        }
    }

    object Webview {
        /**
         * The url is inserted after "/external_url/" as is, so any slashes in it add path levels.
         */
        @JvmStatic
        fun screenView(url: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/external_url/$url")

            return GOMetrics(GOFeature.Webview, EventKey.screenView, metricParams)
        }
    }

    /**
     * Photo album factories. All of them use GOFeature.Photo, not a feature named after this
     * object.
     */
    object Album {
        @JvmStatic
        fun screenViewAlbum(albumId: String, albumTitle: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/media/album/$albumId/$albumTitle")

            return GOMetrics(GOFeature.Photo, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewList(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/media/albums")

            return GOMetrics(GOFeature.Photo, EventKey.screenView, metricParams)
        }

        /**
         * For example, albumId "2" and photoId "40" give "/media/album/2/photo/40".
         */
        @JvmStatic
        fun screenViewPhoto(albumId: String, photoId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/media/album/$albumId/photo/$photoId")

            return GOMetrics(GOFeature.Photo, EventKey.screenView, metricParams)
        }

        /**
         * Uses a fixed path that carries no album id.
         */
        @JvmStatic
        fun screenViewTerms(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/media/album//terms_of_use")
            return GOMetrics(GOFeature.Photo, EventKey.screenView, metricParams)
        }
    }

    /**
     * News factories, tagged with GOFeature.RSS.
     */
    object Rss {
        @JvmStatic
        fun screenViewNews(newsType: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/rss/news/$newsType")
            return GOMetrics(GOFeature.RSS, EventKey.screenView, metricParams)
        }

        /**
         * For example, id "11" gives "/rss/news/item/11".
         */
        @JvmStatic
        fun screenViewNewsItem(id: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/rss/news/item/$id")
            return GOMetrics(GOFeature.RSS, EventKey.screenView, metricParams)
        }
    }

    /**
     * Three fixed screen paths for the order flow, tagged with the Mastercard feature.
     */
    object Mastercard {
        @JvmStatic
        fun screenViewCheckout(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/orders_summary")
            return GOMetrics(GOFeature.Mastercard, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewOrdering(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/orders")
            return GOMetrics(GOFeature.Mastercard, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewSummary(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/summary")
            return GOMetrics(GOFeature.Mastercard, EventKey.screenView, metricParams)
        }
    }

    /**
     * Ordering factories. Cart and purchase events store the vendor id under itemLocationId, and
     * screen views build paths under "/ordering/".
     */
    object Ordering {
        /**
         * A null category becomes an empty string under itemCategory. quantity is stored as given
         * text.
         */
        @JvmStatic
        fun addToCart(id: String, itemName: String, category: String?, quantity: String, vendorId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, itemName)
            metricParams.put(Key.itemCategory, category ?: "")
            metricParams.put(Key.quantity, quantity)
            metricParams.put(Key.itemLocationId, vendorId)
            return GOMetrics(GOFeature.Ordering, EventKey.addToCart, metricParams)
        }

        /**
         * The screen where checkout began goes under origin.
         */
        @JvmStatic
        fun beginCheckout(screen: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.origin, screen)
            return GOMetrics(GOFeature.Ordering, EventKey.beginCheckout, metricParams)
        }

        /**
         * The checkout step is always the text "2", whatever the option.
         */
        @JvmStatic
        fun checkoutProgress(checkoutOption: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.checkoutStep, "2")
            metricParams.put(Key.checkoutOption, checkoutOption)
            return GOMetrics(GOFeature.Ordering, EventKey.checkoutProgress, metricParams)
        }

        /**
         * The cost goes under the currency key. A null cost or location each become an empty
         * string.
         */
        @JvmStatic
        fun purchase(cost: String?, transactionId: String, location: String?, vendorId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.currency, cost ?: "")
            metricParams.put(Key.transactionId, transactionId)
            metricParams.put(Key.location, location ?: "")
            metricParams.put(Key.itemLocationId, vendorId)
            return GOMetrics(GOFeature.Ordering, EventKey.ecommercePurchase, metricParams)
        }

        /**
         * Has the same key layout as addToCart. Only the event name differs.
         */
        @JvmStatic
        fun removeFromCart(id: String, itemName: String, category: String?, quantity: String, vendorId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemId, id)
            metricParams.put(Key.itemName, itemName)
            metricParams.put(Key.itemCategory, category ?: "")
            metricParams.put(Key.quantity, quantity)
            metricParams.put(Key.itemLocationId, vendorId)
            return GOMetrics(GOFeature.Ordering, EventKey.removeFromCart, metricParams)
        }

        /**
         * For example, vendorId "4" and itemId "8" give "/ordering/item_detail/4/8".
         */
        @JvmStatic
        fun screenViewItem(vendorId: String, itemId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/ordering/item_detail/$vendorId/$itemId")
            return GOMetrics(GOFeature.Ordering, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewOnboarding(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/ordering/welcome")
            return GOMetrics(GOFeature.Ordering, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewOrderDetails(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/ordering/order_details")
            return GOMetrics(GOFeature.Ordering, EventKey.screenView, metricParams)
        }

        /**
         * The vendor id follows "vendor" with no slash. For example, "12" gives
         * "/ordering/vendor12/item_list".
         */
        @JvmStatic
        fun screenViewVendor(vendorId: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/ordering/vendor$vendorId/item_list")
            return GOMetrics(GOFeature.Ordering, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun screenViewVendorList(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/ordering/vendor_list")
            return GOMetrics(GOFeature.Ordering, EventKey.screenView, metricParams)
        }

        /**
         * The screen goes under origin, as in beginCheckout, but with the ordering_view_order
         * event.
         */
        @JvmStatic
        fun viewOrder(screen: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.origin, screen)
            return GOMetrics(GOFeature.Ordering, EventKey.ordering_view_order, metricParams)
        }
    }

    object Wristband {
        /**
         * weekend goes under contentType and wristbandType under itemCategory.
         */
        @JvmStatic
        fun registerCompleted(weekend: String, wristbandType: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.contentType, weekend)
            metricParams.put(Key.itemCategory, wristbandType)
            return GOMetrics(GOFeature.Wristband, EventKey.registerWristbandComplete, metricParams)
        }
    }

    object Youtube {
        /**
         * The screen goes under origin, the video id under itemId, and the name under itemName.
         */
        @JvmStatic
        fun videoPlayed(screen: String, youtubeId: String, name: String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.origin, screen)
            metricParams.put(Key.itemId, youtubeId)
            metricParams.put(Key.itemName, name)
            return GOMetrics(GOFeature.Youtube, EventKey.youtubeVideoPlay, metricParams)
        }
    }

    object Amex {
        /**
         * Uses the same key layout as Partner.partner, under its own feature and event.
         */
        @JvmStatic
        fun loginScreenSelected(partnerName:String, partnerAction:String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, partnerName)
            metricParams.put(Key.contentType, partnerAction)
            return GOMetrics(GOFeature.Amex, EventKey.amexLoginScreenSelection, metricParams)
        }
    }

    /**
     * Favorites factories. Add and remove both store the artist name and id, and only add carries
     * a tag.
     */
    object Favorites {
        /**
         * A null tag becomes an empty string under contentType.
         */
        @JvmStatic
        fun userFavoritesAdd(artistName:String, artistId:String, tag:String?): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, artistName)
            metricParams.put(Key.itemId, artistId)
            metricParams.put(Key.contentType, tag ?:"")
            return GOMetrics(GOFeature.Favorites, EventKey.userFavoritesAdd, metricParams)
        }

        @JvmStatic
        fun userFavoritesRemove(artistName:String, artistId:String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, artistName)
            metricParams.put(Key.itemId, artistId)
            return GOMetrics(GOFeature.Favorites, EventKey.userFavoritesRemove, metricParams)
        }

        /**
         * Records the fixed path "/rightmenu/user_favorites".
         */
        @JvmStatic
        fun viewScreen(): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/rightmenu/user_favorites")
            return GOMetrics(GOFeature.Favorites, EventKey.screenView, metricParams)
        }
    }

    /**
     * Login and logout store the platform under method and differ only in the event name. The
     * provider enum carries the lower-case names a caller can pass as platform.
     */
    object Authentication{
        enum class AuthenticationProvider(val authenticatorName:String) {DEEEZER("deezer"), FACEBOOK("facebook"), SPOTIFY("spotify")}

        @JvmStatic
        fun login(platform:String):GOMetrics{
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.method, platform)
            return GOMetrics(GOFeature.Authentication, EventKey.login, metricParams)
        }

        @JvmStatic
        fun logout(platform:String):GOMetrics{
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.method, platform)
            return GOMetrics(GOFeature.Authentication, EventKey.logout, metricParams)
        }
    }

    object Partner{
        /**
         * partnerName goes under itemName and partnerAction under contentType.
         */
        @JvmStatic
        fun partner(partnerName: String, partnerAction:String):GOMetrics{
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.itemName, partnerName)
            metricParams.put(Key.contentType, partnerAction)
            return GOMetrics(GOFeature.Partner, EventKey.partner, metricParams)
        }
    }

    object Deezer {
        /**
         * Account type texts. The popup factory below takes no arguments and does not read this
         * enum.
         */
        enum class AccountType(val type:String) {FREEMIUM("freemium"),PREMIUM("premium") }

        @JvmStatic
        fun screenViewPopup():GOMetrics{
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "/deezer/login/pop_up")
            return GOMetrics(GOFeature.Deezer, EventKey.screenView, metricParams)
        }
    }

    object Redirecting {
        /**
         * Sends the screenView event without a screenName entry. partnerName goes under
         * contentType and the url under destination, and the record is tagged with
         * GOFeature.Partner.
         */
        @JvmStatic
        fun redirect(partnerName:String, destinationUrl:String): GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.contentType,partnerName)
            metricParams.put(Key.destination,destinationUrl)
            return GOMetrics(GOFeature.Partner, EventKey.screenView, metricParams)
        }
    }

    object Showclix {
        /**
         * Records the fixed path "login/showclix".
         */
        @JvmStatic
        fun screenViewLogin():GOMetrics {
            val metricParams = HashMap<String, String>()
            metricParams.put(Key.screenName, "login/showclix")
            return GOMetrics(GOFeature.Showclix, EventKey.screenView, metricParams)
        }
    }

    object Search {
        /**
         * Puts "/search/" in front of the given name. For example, "artists" gives
         * "/search/artists".
         */
        @JvmStatic
        fun screenView(screenName: String):GOMetrics {
            val metricParams = hashMapOf<String, String>()
            metricParams[Key.screenName] = "/search/$screenName"
            return GOMetrics(GOFeature.Search, EventKey.screenView, metricParams)
        }

        /**
         * Each value begins with a slash. ARTIST, EVENT and VENUE match the list paths used by the
         * Artist, Event and Venue screen views.
         */
        enum class screenType(val type:String){ARTIST("/artists"),EVENT("/events"),SHOW("/shows"),VENUE("/venue"),MAP("/map")}

    }

    object Video {
        /**
         * Video screens: a fixed list path, and a per-video path under "/feature/video/".
         */
        @JvmStatic
        fun viewListScreenView():GOMetrics {
            val metricParams = hashMapOf<String, String>()
            metricParams[Key.screenName] = "/video/list"
            return GOMetrics(GOFeature.Video, EventKey.screenView, metricParams)
        }

        @JvmStatic
        fun viewVideoScreenView(id:String):GOMetrics {
            val metricParams = hashMapOf<String, String>()
            metricParams[Key.screenName] = "/feature/video/$id"
            return GOMetrics(GOFeature.Video, EventKey.screenView, metricParams)

        }
    }

    /**
     * HTML screen views. hashMapOf with one pair infers HashMap<String, String>, which matches the
     * GOMetrics parameter type.
     */
    object HTML {
        @JvmStatic
        fun sendItemId(id:String): GOMetrics {
            val metricParams = hashMapOf("screen_name" to "/html/item/$id")
            return GOMetrics(GOFeature.HTML, EventKey.screenView, metricParams)
        }

        /**
         * The Int id is written in decimal. For example, 5 gives "/html/list/5".
         */
        @JvmStatic
        fun sendListId(id:Int): GOMetrics {
            val metricParams = hashMapOf("screen_name" to "/html/list/$id")
            return GOMetrics(GOFeature.HTML, EventKey.screenView, metricParams)
        }
    }

    /**
     * Settings factories: the screen view, a language change and two on/off flags.
     */
    object Settings {
        @JvmStatic
        fun screenView():GOMetrics {
            val metricParams = hashMapOf<String, String>()
            metricParams[Key.screenName] = "/settings"
            return GOMetrics(GOFeature.Settings, EventKey.screenView, metricParams)
        }

        /**
         * The new language text goes under itemName.
         */
        @JvmStatic
        fun languageChange(newLanguage:String): GOMetrics {
            val metricParams = hashMapOf<String, String>()
            metricParams[Key.itemName] = newLanguage
            return GOMetrics(GOFeature.Settings, EventKey.settingsLanguage, metricParams)
        }

        /**
         * Boolean.toString stores "true" or "false" under itemName, the same texts as
         * User.Property.valueTrue and valueFalse.
         */
        @JvmStatic
        fun sendColocatorValue(value:Boolean): GOMetrics {
            val metricParams = hashMapOf<String, String>()
            metricParams[Key.itemName] = value.toString()
            return GOMetrics(GOFeature.Settings, EventKey.settingsColocator, metricParams)
        }

        /**
         * Stores the flag the same way as sendColocatorValue, under the settings_metrics event.
         */
        @JvmStatic
        fun sendMetricsValue(value:Boolean): GOMetrics {
            val metricParams = hashMapOf<String, String>()
            metricParams[Key.itemName] = value.toString()
            return GOMetrics(GOFeature.Settings, EventKey.settingsMetrics, metricParams)
        }
    }
}

/*
 * Holds the values attached to player analytics events: static OS and device facts read from
 * android.os.Build, the locale's language and country, and per-instance user, content, timing and
 * player-state fields, reached through setters that return this. Callers first register required
 * keys for an event code with initRequiredKeys, then pass a JSONObject to setProperties. That
 * method marks which required keys are present, logs missing ones through checkRequiredValues, and
 * copies known keys into fields through parseProperties. Movie, channel and player-event updates
 * keep the value they replace. The nested enums map constants to the short codes their toString
 * returns.
 */
package com.b.a.report;

import android.content.Context;

import com.b.a.player.Device;
import com.b.a.player.Logger;
import com.b.a.player.StringUtils;
import com.b.a.player.ValueHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * イベントに関するデータの項目と値を保持するクラスです。
 */
public class EventProperties {
    /**
     * Static, so shared by every instance; getSdkVersion and getOsType read these through this,
     * which still resolves to the one class-wide value.
     */
    private static String sdkVersion = "0.9.7";
    private static String osType = "android";
    private static String osName = "Android";
    /**
     * Read from android.os.Build once, when the class is initialized, so every instance reports
     * the same OS version, manufacturer and model.
     */
    private static String osVersion = android.os.Build.VERSION.RELEASE;
    private static String deviceVendor = android.os.Build.MANUFACTURER;
    private static String deviceModel = android.os.Build.MODEL;
    /**
     * Static, yet each constructor writes them from the default Locale, so the most recent
     * construction sets the language and country that all instances see.
     */
    private static String language = "Unset";
    private static String country = "Unset";
    /**
     * Maps each accepted JSON property name to an upper-case label; setProperties logs any key
     * absent from it, and checkRequiredValues prints these labels for missing required keys.
     */
    private static Map<String, String> keyNames = new HashMap<String, String>();

    static {
        keyNames.put("customerKey", "CUSTOMER_KEY");
        keyNames.put("userType", "USER_TYPE");
        keyNames.put("userId", "USER_ID");
        keyNames.put("userEmail", "USER_EMAIL");
        keyNames.put("gender", "GENDER");
        keyNames.put("yearOfBirth", "YEAR_OF_BIRTH");
        keyNames.put("serviceType", "SERVICE_TYPE");
        keyNames.put("sessionId", "SESSION_ID");
        keyNames.put("streamingServerName", "STREAMING_SERVER_NAME");
        keyNames.put("abTestMark", "ABTEST_MARK");

        // Of these content keys, only live, movieId, movieCategory, bitRate, resolution and
        // liveChannelName can become required, depending on the event code given to
        // initRequiredKeys.
        keyNames.put("live", "LIVE");
        keyNames.put("movieId", "MOVIE_ID");
        keyNames.put("movieName", "MOVIE_NAME");
        keyNames.put("movieCategory", "MOVIE_CATEGORY");
        keyNames.put("bitRate", "BIT_RATE");
        keyNames.put("resolution", "RESOLUTION");
        // The key is spelled with a capital ID here and in parseProperties, and matching is exact,
        // so a JSON key liveChannelId is logged as invalid and not applied.
        keyNames.put("liveChannelID", "LIVE_CHANNEL_ID");
        keyNames.put("liveChannelName", "LIVE_CHANNEL_NAME");
        keyNames.put("movieSubcategory", "MOVIE_SUBCATEGORY");
        keyNames.put("movieContentsProvider", "MOVIE_CONTENTS_PROVIDER");
        keyNames.put("movieRate", "MOVIE_RATE");
        keyNames.put("seriesId", "SERIES_ID");
        keyNames.put("seriesName", "SERIES_NAME");
        keyNames.put("seasonId", "SEASON_ID");
        keyNames.put("seasonName", "SEASON_NAME");
        keyNames.put("episodeId", "EPISODE_ID");
        keyNames.put("episodeName", "EPISODE_NAME");
        keyNames.put("audioLanguage", "AUDIO_LANGUAGE");
        keyNames.put("subtitleLanguage", "SUBTITLE_LANGUAGE");
        keyNames.put("thumbnailImage", "THUMBNAIL_IMAGE");
        keyNames.put("playerPlatformVersion", "PLAYER_PLATFORM_VERSION");
        keyNames.put("mediaPlayerVersion", "MEDIA_PLAYER_VERSION");
        keyNames.put("platformName", "PLATFORM_NAME");
        keyNames.put("applicationName", "APPLICATION_NAME");
        keyNames.put("applicationVersion", "APPLICATION_VERSION");
    }

    /**
     * Read by getEventTypeName, which dereferences it, so setEventType must run before that call.
     */
    private EventType eventType;

    /**
     * Both start null; setPlayerEvent moves the current value into previousPlayerEvent before
     * replacing it.
     */
    private PlayerEventType playerEvent;
    private PlayerEventType previousPlayerEvent;


    private String contentType = "Unset";
    private String referralPage = "Unset";

    /**
     * Short codes for view-hour reporting intervals; toString returns the code, e.g. VIEWHOUR_30S
     * gives vh30s.
     */
    protected enum ViewHourInterval {
        VIEWHOUR_5S("vh5s"),
        VIEWHOUR_10S("vh10s"),
        VIEWHOUR_30S("vh30s"),
        VIEWHOUR_60S("vh60s");

        private String value;

        ViewHourInterval(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private ViewHourInterval viewHourInterval;
    /**
     * The prefix is MEDA. plus the runtime simple class name, so a subclass logs under its own
     * name.
     */
    private Logger logger = Logger.create("MEDA." + this.getClass().getSimpleName() + ":");

    /**
     * Each time refreshSession reports a refresh, it overwrites this with a new
     * Device.randomUuid() value; parseProperties never writes this field.
     */
    private String previousMovieName = "Unset";

    private String streamingServerName = "Unset";

    /**
     * parseProperties stores the outgoing liveChannelId and liveChannelName here just before it
     * replaces them.
     */
    private String previousLiveChannelId = "Unset";
    private String previousLiveChannelName = "Unset";

    /**
     * Holds the movieId that was current before parseProperties last received a movieId, or Unset
     * if none came before.
     */
    private String previousMovieId = "Unset";

    /**
     * Holds the movieName that was current before parseProperties last received a movieName.
     */
    private String lastMovieName = "Unset";


    private String bitRateMode = "f";

    private String resolutionValue = "Unset";
    private String genderValue = "Unset";
    private String episodeIdValue = "Unset";
    private long lastPlayTime = 0;

    private String streamingUrl = "Unset";

    private long lastViewTime = 0;

    private String audioLanguageValue = "Unset";
    private String subtitleLanguageValue = "Unset";
    private String serviceTypeValue = "Unset";
    private String movieRateValue = "Unset";
    /**
     * In parseProperties, contentKey receives the customerKey JSON value and customerKey receives
     * the userId JSON value.
     */
    private String contentKey = "Unset";
    private String customerKey = "Unset";
    private String userEmail = "Unset";
    private String userType = "Unset";
    /**
     * In parseProperties, these receive the normalized gender and the yearOfBirth JSON value
     * respectively.
     */
    private String seasonNameCopy = "Unset";
    private String liveChannelNameCopy = "Unset";
    /**
     * parseProperties writes the streamingServerName JSON value here rather than into
     * streamingServerName; getPreviousLiveChannelKey reads it back.
     */
    private String previousLiveChannelKey = "Unset";
    private String sessionId = "Unset";
    private String abTestMark = "Unset";
    private String serviceType = "Unset";

    /**
     * Created in the constructor and read by getNetworkType.
     */
    ValueHolder networkInfo;

    /**
     * A two-state flag written as t or f; setLive stores only these two strings.
     */
    protected enum FlagValue {
        TRUE("t"),
        FALSE("f");

        private String value;

        FlagValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Defaults to f, and setLive writes only t or f, so getLive never returns null.
     */
    private String liveFlag = FlagValue.FALSE.toString();

    private String movieId = "Unset";
    private String movieName = "Unset";
    private String movieCategory = "Unset";
    /**
     * Defaults to the text 0; the bit rate is kept as a string, exactly as given.
     */
    private String bitRate = "0";
    private String resolution = "Unset";

    /**
     * Has no default, so getPlayerId returns the text null until setPlayerId runs.
     */
    private String playerId;
    /**
     * Epoch milliseconds, formatted by getTimestampMillis and getTimestampIso; stays 0 until
     * setTimestamp runs.
     */
    private long timestamp;
    private long initialBufferingTime;
    private long seekBufferingTime;
    private long bufferingTime;
    private long duration;
    private long longBufferingTime;
    private long playbackPosition;

    private String liveChannelName = "Unset";
    private String liveChannelId = "Unset";
    private String movieSubcategory = "Unset";
    private String contentsProvider = "Unset";
    private String movieRate = "Unset";
    private String seriesId = "Unset";
    private String seriesName = "Unset";
    private String seasonId = "Unset";
    private String seasonName = "Unset";
    private String episodeId = "Unset";
    private String episodeName = "Unset";
    private String thumbnailImage = "Unset";
    private String audioLanguage = "Unset";
    private String subtitleLanguage = "Unset";
    private String playerPlatformVersion = "Unset";
    private String mediaPlayerVersion = "Unset";
    private String platformName = "Unset";
    private String applicationName = "Unset";
    private String applicationVersion = "Unset";
    private String deviceBrand = "Unset";

    // 必須キーごとに、値が設定されたかどうかを保持します
    private Map<String, Boolean> requiredKeyStatus = new LinkedHashMap<String, Boolean>();

    private boolean sendEnabled = false;
    private boolean debugEnabled = false;
    /**
     * Caches a passing result of checkRequiredValues; once it becomes true, nothing in this class
     * sets it back to false.
     */
    private boolean valid = false;
    /**
     * The elapsed time.
     */
    private long elapsedTime;

    /**
     * イベントが発生した時刻をTimeStampをミリ秒で保存します。
     */
    private long lastEventTime = 0;
    private Context appContext = null;


    /**
     * The type Property key.
     */
    protected enum PropertyKey {
        /**
         * Type property key.
         */
        TYPE("type"),

        /**
         * User id property key.
         */
        USER_ID("uid"),
        /**
         * User email property key.
         */
        USER_EMAIL("uema"),
        /**
         * Session id property key.
         */
        SESSION_ID("sid"),
        /**
         * Movie id property key.
         */
        MOVIE_ID("mvid"),
        /**
         * Movie name. コンテンツ名を送信する String.
         */
        MOVIE_NAME("mvn"),
        /**
         * Movie category. コンテンツカテゴリ String.
         */
        MOVIE_CATEGORY("mvctg"),
        /**
         * Movie contents provider property key.
         */
        MOVIE_CONTENTS_PROVIDER("mvcp"),
        /**
         * Browser name property key.
         */
        BROWSER_NAME("brn"),
        /**
         * Browser version property key.
         */
        BROWSER_VERSION("brv"),
        /**
         * Os name property key.
         */
        OS_NAME("osn"),
        /**
         * Os version property key.
         */
        OS_VERSION("osv"),
        /**
         * Device vender property key.
         */
        DEVICE_VENDER("devv"),
        /**
         * Device model property key.
         */
        DEVICE_MODEL("devm"),
        /**
         * Platform name property key.
         */
        PLATFORM_NAME("pltn"),
        /**
         * Ab test mark property key.
         */
        AB_TEST_MARK("abtm"),
        /**
         * Player loading timer failure property key.
         */
        PLAYER_LOADING_TIMER_FAILURE("pldf"),
        /**
         * Symbolic position property key.
         */
        SYMBOLIC_POSITION("spos"),
        /**
         * Timestamp property key.
         */
        TIMESTAMP("ts"),
        /**
         * Player loading time property key.
         */
        PLAYER_LOADING_TIME("tPld"),
        /**
         * Initial buffering time property key.
         */
        INITIAL_BUFFERING_TIME("tIBuf"),
        /**
         * Buffering time property key.
         */
        BUFFERING_TIME("tBuf"),
        /**
         * Media player event type property key.
         */
        MEDIA_PLAYER_EVENT("mplyevnt"),
        /**
         * Bitrate property key.
         */
        BITRATE("br"),
        /**
         * Viewhours property key.
         */
        VIEWHOURS("tVH"),
        /**
         * Error message property key.
         */
        ERROR_MESSAGE("errmsg"),
        /**
         * Resolution property key.
         */
        RESOLUTION("res"),
        /**
         * Customer key property key.
         */
        CUSTOMER_KEY("ckey"),
        /**
         * The Timestamp 2.
         */
        TIMESTAMP2("ts2"),
        /**
         * Seek buffering time property key.
         */
        SEEK_BUFFERING_TIME("tSkBuf"),
        /**
         * Streaming server name.
         */
        STREAMING_SERVER_NAME("svr"),
        /**
         * Series name.
         */
        SERIES_NAME("srn"),
        /**
         * The Episode name.
         */
        EPISODE_NAME("eps"),
        /**
         * Thumbnail image url.
         */
        THUMBNAIL_IMAGE_URL("img"),
        /**
         * The long buffering time.
         */
        LONG_BUFFERING_TIME("tLBuf"),
        /**
         * The Duration.
         */
        DURATION("drt"),
        /**
         * The User type.
         */
        USER_TYPE("utype"),
        /**
         * The LIVE.
         */
        LIVE_SERVICE("live"),
        /**
         * The Service type.
         */
        SERVICE_TYPE("stype"),
        /**
         * The Message specification version.
         */
        MESSAGE_SPEC_VERSION("v"),
        /**
         * The Plugin platform name.
         */
        PLUGIN_PLATFORM_NAME("plgp"),
        /**
         * The Live channel name.
         */
        LIVE_CHANNEL_NAME("chn"),
        /**
         * The Live channel id.
         */
        LIVE_CHANNEL_ID("chid"),
        /**
         * The Previous live channel name.
         */
        PREVIOUS_LIVE_CHANNEL_NAME("pchn"),
        /**
         * The Previous live channel id.
         */
        PREVIOUS_LIVE_CHANNEL_ID("pchid"),
        /**
         * The Movie sub category.
         */
        MOVIE_SUB_CATEGORY("mvsctg"),
        /**
         * The Movie rate.
         */
        MOVIE_RATE("mvrt"),
        /**
         * The Player platform version.
         */
        PLAYER_PLATFORM_VERSION("ppv"),
        /**
         * The Media player version.
         */
        MEDIA_PLAYER_VERSION("mpv"),
        /**
         * The Ticket id.
         */
        TICKET_ID("tid"),
        /**
         * The unique id.
         */
        SYLETRA_UNIQUE_ID("szrid"),
        /**
         * The Event group.
         */
        EVENT_GROUP("evtgrp"),
        /**
         * The Prefix of user defined countable event name.
         */
        PREFIX_OF_USER_DEFINED_COUNTABLE_EVENT_NAME("usr"),
        /**
         * The User defined count event name.
         */
        USER_DEFINED_COUNT_EVENT_NAME("usrcntevtn"),
        /**
         * The User defined sum event name.
         */
        USER_DEFINED_SUM_EVENT_NAME("usrsumevtn"),
        /**
         * The User defined sum event value.
         */
        USER_DEFINED_SUM_EVENT_VALUE("usrsumevtv"),
        /**
         * The User defined revenue event name.
         */
        USER_DEFINED_REVENUE_EVENT_NAME("usrrvnevtn"),
        /**
         * The User defined revenue event value.
         */
        USER_DEFINED_REVENUE_EVENT_VALUE("usrrvnevtv"),
        /**
         * The YEAR_OF_BIRTH.
         */
        YEAR_OF_BIRTH("yob"),
        /**
         * The GENDER.
         */
        GENDER("gen"),
        /**
         * The LANGUAGE.
         */
        LANGUAGE("lang"),
        /**
         * The session id of the SDK.
         */
        SYLETRA_SESSION_ID("ssid"),
        /**
         * Referral Hostname.
         */
        REFERRAL_HOSTNAME("rhost"),
        /**
         * Referral Path.
         */
        REFERRAL_PAGE_PATH("rpath"),
        /**
         * Current Path.
         */
        CURRENT_PAGE_PATH("cpath"),
        /**
         * The DST.
         */
        DESTINATION("dst"),
        /**
         * The LANGUAGE_REGION.
         */
        LANGUAGE_REGION("lrg"),
        /**
         * The PREVIOUS MEDIA PLAYER EVENT.
         */
        PREVIOUS_MEDIA_PLAYER_EVENT("pmplyevnt"),
        /**
         * The PREVIOUS MOVIE ID.
         */
        PREVIOUS_MOVIE_ID("pmvid"),
        /**
         * The PREVIOUS MOVIE NAME.
         */
        PREVIOUS_MOVIE_NAME("pmvn"),
        /**
         * The PREVIOUS LIVE SERVICE.
         */
        PREVIOUS_LIVE_SERVICE("plive"),
        /**
         * The Effective View.
         */
        EFFECTIVE_VIEW_EVENT("efview"),
        /**
         * Google AdId.
         */
        GOOGLE_ADID("ggid"),
        /**
         * Carrier Name.
         */
        CARRIER_NAME("crrn"),
        /**
         * The ID OF SERIES.
         */
        SERIES_ID("srid"),
        /**
         * The ID OF SEASON.
         */
        SEASON_ID("ssnid"),
        /**
         * The SEASON NAME OF CONTENTS
         */
        SEASON_NAME("ssn"),
        /**
         * The ID OF EPISODE.
         */
        EPISODE_ID("epsid"),
        /**
         * The AUDIO LANGUAGE
         */
        AUDIO_LANGUAGE("adl"),
        /**
         * THE SUBTITLE LANGUAGE
         */
        SUBTITLE_LANGUAGE("subtl");

        /**
         * The wire code for the key, returned by toString, e.g. MOVIE_ID gives mvid and
         * SUBTITLE_LANGUAGE gives subtl.
         */
        private String value;

        PropertyKey(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Instantiates a new Event properties.
     * デフォルトのデータ項目のプロパティを生成します。
     */
    public EventProperties() {
        // The default locale is checked for null first; if it is null, the static language and
        // country keep their current values.
        Locale locale = Locale.getDefault();
        if (locale != null) {
            this.setLanguage(StringUtils.orUnset(locale.getLanguage()));
            this.setCountry(StringUtils.orUnset(locale.getCountry()));
        }

        //NetworkType
        networkInfo = new ValueHolder();
    }

    /**
     * Keeps the given Context on this instance; a later call replaces it.
     */
    public void setContext(Context context) {
        appContext = context;
    }

    /**
     * 共通の必須プロパティと、各イベントの必須プロパティをセットします。
     *
     * @param eventCode the event code
     */
    public void initRequiredKeys(int eventCode) {
        // These ten keys are required for every event code. Putting false resets a key even if an
        // earlier call or setProperties had marked it true. The LinkedHashMap keeps
        // first-insertion order, which is the order missing keys are listed in.
        requiredKeyStatus.put("customerKey", false);
        requiredKeyStatus.put("userType", false);
        requiredKeyStatus.put("userId", false);
        requiredKeyStatus.put("streamingServerName", false);
        requiredKeyStatus.put("sessionId", false);
        requiredKeyStatus.put("abTestMark", false);
        requiredKeyStatus.put("mediaPlayerVersion", false);
        requiredKeyStatus.put("platformName", false);
        requiredKeyStatus.put("applicationName", false);
        requiredKeyStatus.put("applicationVersion", false);

        // Code 0 adds six content keys. Code 3 adds four, leaving out bitRate and resolution.
        // Other codes add none. Keys added by an earlier call with another code are not removed,
        // so calling with 0 and then 3 still requires bitRate and resolution.
        switch (eventCode) {
            case 3:
                requiredKeyStatus.put("live", false);
                requiredKeyStatus.put("movieId", false);
                requiredKeyStatus.put("movieCategory", false);
                requiredKeyStatus.put("liveChannelName", false);
                break;
            case 0:
                requiredKeyStatus.put("live", false);
                requiredKeyStatus.put("movieId", false);
                requiredKeyStatus.put("movieCategory", false);
                requiredKeyStatus.put("bitRate", false);
                requiredKeyStatus.put("resolution", false);
                requiredKeyStatus.put("liveChannelName", false);
                break;
            default:
                break;
        }
    }

    /**
     * 必須プロパティがすべて設定されているかを確認します。
     *
     * @return 必須プロパティがすべて設定されていれば true
     */
    public boolean checkRequiredValues() {
        // Once a check has passed, the map is not scanned again, so keys that initRequiredKeys
        // resets or adds later do not make this return false.
        if (valid) return valid;
        valid = true;
        // Each missing label is appended with a leading comma, and substring(1) below drops the
        // first one; e.g. missing userId and sessionId gives USER_ID,SESSION_ID, in registration
        // order.
        StringBuffer sb = new StringBuffer();
        for (String k : requiredKeyStatus.keySet()) {
            Boolean status = requiredKeyStatus.get(k);
            // A key counts as missing until setProperties has seen its name; with no registered
            // keys the loop does nothing and the result is true.
            if (status == null || !status) {
                valid = false;
                sb.append(",").append(keyNames.get(k));
            }
        }
        if (!valid) {
            // Missing keys produce only an error log, not an exception; the caller gets false and
            // decides what follows.
            logger.error("REQUIRED VALUES are missing : " + sb.substring(1));
        }
        return valid;
    }

    /**
     * プロパティをセットします。
     * 必須プロパティの確認を行います。
     *
     * @param properties the property
     */
    public void setProperties(JSONObject properties) {
        // A null object is only logged; required-key status and all fields stay untouched.
        if (properties == null) {
            logger.debug("Invalid Property!");
            return;
        }

        // This first pass looks only at key names. An unknown key is logged but not rejected. A
        // required key is marked present even if its value is empty or JSON null.
        Iterator it = properties.keys();

        while (it.hasNext()) {
            String k = it.next().toString();
            if (!keyNames.containsKey(k)) {
                logger.debug("[" + k + "] is an invalid key.");
            }
            if (requiredKeyStatus.containsKey(k)) {
                requiredKeyStatus.put(k, true);
            }
        }

        // The check runs before parsing, and its result is not used here. Missing required keys
        // therefore produce only a log line, and the values that are present are still applied.
        checkRequiredValues();
        parseProperties(properties);
    }

    /**
     * Copies each known JSON key into its field in a fixed order; absent keys leave their fields
     * unchanged, so repeated calls merge rather than replace.
     */
    private void parseProperties(JSONObject props) {
        // String型
        final String b_c_key = "customerKey";
        final String b_u_id = "userId";
        final String b_u_e = "userEmail";
        final String b_u_t = "userType";
        final String b_g = "gender";
        final String b_y_b = "yearOfBirth";
        final String b_streaming_server_name = "streamingServerName";
        final String s_id = "sessionId";
        final String ab_t = "abTestMark";
        final String st_type = "serviceType";
        final String plyr_plt_v = "playerPlatformVersion";
        final String m_ply_v = "mediaPlayerVersion";
        final String plt_nam = "platformName";
        final String app_nam = "applicationName";
        final String app_v = "applicationVersion";

        // These names must match keyNames exactly, because setProperties validates and marks
        // required keys by the same strings.
        final String live = "live";
        final String mv_id = "movieId";
        final String mv_nam = "movieName";
        final String mv_c_cat = "movieCategory";
        final String bit_rate = "bitRate";
        final String resol = "resolution";
        final String l_c_id = "liveChannelID";
        final String l_c_nam = "liveChannelName";
        final String mv_sub_categ = "movieSubcategory";
        final String mv_c_prov = "movieContentsProvider";
        final String movie_rate = "movieRate";
        final String s_id_ser = "seriesId";
        final String serie_name = "seriesName";
        final String season_id = "seasonId";
        final String season_name = "seasonName";
        final String ep_id = "episodeId";
        final String ep_name = "episodeName";
        final String thum_img = "thumbnailImage";
        final String a_l = "audioLanguage";
        final String st_l = "subtitleLanguage";

        // All reads share one try block. An exception from any getString stops the remaining
        // assignments, keeps those already made, and is only logged.
        try {
            // The customerKey value goes to contentKey and the userId value goes to customerKey;
            // getContentKey and getCustomerKey read them back.
            if (props.has(b_c_key)) this.setContentKey(props.getString(b_c_key));
            if (props.has(b_u_id)) this.setCustomerKey(props.getString(b_u_id));
            if (props.has(b_u_e)) this.setUserEmail(props.getString(b_u_e));
            if (props.has(b_u_t)) this.setUserType(props.getString(b_u_t));
            // Gender is matched case-insensitively: F, female or FEMALE store f, and M or Male
            // store m. Any other text, e.g. x, is stored unchanged and logged as an error.
            if (props.has(b_g)) {
                String gen = props.getString(b_g);
                if (gen.equalsIgnoreCase("f") || gen.equalsIgnoreCase("female")) {
                    this.setSeasonNameCopy("f");
                } else if (gen.equalsIgnoreCase("m") || gen.equalsIgnoreCase("male")) {
                    this.setSeasonNameCopy("m");
                } else {
                    this.setSeasonNameCopy(gen);
                    logger.error("Unacceptable Gender Value");
                }
            }
            // yearOfBirth is kept as text in liveChannelNameCopy, with no numeric check.
            if (props.has(b_y_b)) {
                this.setLiveChannelNameCopy(props.getString(b_y_b));
            }
            // streamingServerName goes to previousLiveChannelKey; the streamingServerName field is
            // written only through setStreamingServerName.
            if (props.has(b_streaming_server_name)) {
                this.setPreviousLiveChannelKey(props.getString(b_streaming_server_name));
            }
            if (props.has(s_id)) {
                this.setSessionId(props.getString(s_id));
            }
            if (props.has(ab_t)) {
                this.setAbTestMark(props.getString(ab_t));
            }

            if (props.has(st_type)) {
                this.setServiceType(props.getString(st_type));
            }

            if (props.has(plyr_plt_v)) {
                this.setPlayerPlatformVersion(props.getString(plyr_plt_v));
            }
            if (props.has(m_ply_v)) {
                this.setMediaPlayerVersion(props.getString(m_ply_v));
            }
            if (props.has(plt_nam)) {
                this.setPlatformName(props.getString(plt_nam));
            }
            if (props.has(app_nam)) {
                this.setApplicationName(props.getString(app_nam));
            }
            if (props.has(app_v)) {
                this.setApplicationVersion(props.getString(app_v));
            }
            // setLive maps anything other than the exact string t to f, so true or T from the JSON
            // becomes f.
            if (props.has(live)) {
                this.setLive(props.getString(live));
            }

            // The old value is saved before it is overwritten; e.g. movieId A followed by a call
            // with movieId B leaves getMovieId as B and previousMovieId as A. movieName,
            // liveChannelID and liveChannelName below use the same two-step order. Swapping the
            // two lines would store the new value as the previous one.
            if (props.has(mv_id)) {
                this.setPreviousMovieId(this.getMovieId());
                this.setMovieId(props.getString(mv_id));
            }
            if (props.has(mv_nam)) {
                this.setLastMovieName(this.getMovieName());
                this.setMovieName(props.getString(mv_nam));
            }
            if (props.has(mv_c_cat)) {
                this.setMovieCategory(props.getString(mv_c_cat));
            }
            if (props.has(bit_rate)) {
                this.setBitRate(props.getString(bit_rate));
            }
            if (props.has(resol)) {
                this.setResolution(props.getString(resol));
            }

            // The previous channel ID moves into previousLiveChannelId before the new one is
            // stored.
            if (props.has(l_c_id)) {
                this.setPreviousLiveChannelId(this.getLiveChannelId());
                this.setLiveChannelId(props.getString(l_c_id));
            }
            if (props.has(l_c_nam)) {
                this.setPreviousLiveChannelName(this.getLiveChannelName());
                this.setLiveChannelName(props.getString(l_c_nam));
            }

            if (props.has(mv_sub_categ)) {
                this.setMovieSubcategory(props.getString(mv_sub_categ));
            }
            if (props.has(mv_c_prov)) {
                this.setContentsProvider(props.getString(mv_c_prov));
            }
            if (props.has(movie_rate)) {
                this.setMovieRate(props.getString(movie_rate));
            }

            if (props.has(s_id_ser)) {
                this.setSeriesId(props.getString(s_id_ser));
            }
            if (props.has(serie_name)) {
                this.setSeriesName(props.getString(serie_name));
            }
            if (props.has(season_id)) {
                this.setSeasonId(props.getString(season_id));
            }
            if (props.has(season_name)) {
                this.setSeasonName(props.getString(season_name));
            }
            if (props.has(ep_id)) {
                this.setEpisodeId(props.getString(ep_id));
            }
            if (props.has(ep_name)) {
                this.setEpisodeName(props.getString(ep_name));
            }

            if (props.has(thum_img)) {
                this.setThumbnailImage(props.getString(thum_img));
            }
            if (props.has(a_l)) {
                this.setAudioLanguage(props.getString(a_l));
            }
            if (props.has(st_l)) {
                this.setSubtitleLanguage(props.getString(st_l));
            }

        } catch (Exception e) {
            logger.error(e.toString());
        }

    }

    /**
     * イベントの種類を取得します。
     *
     * @return the event type name
     * @see EventType
     */
    public String getEventTypeName() {
        // Throws NullPointerException if setEventType has not run; otherwise returns the short
        // code, e.g. plyRdy for PLAYER_READY.
        return eventType.toString();
    }

    /**
     * イベントの種類を設定します。
     *
     * @param eventType the event type
     * @return the event type
     * @see EventType
     */
    public EventProperties setEventType(EventType eventType) {
        this.eventType = eventType;
        return this;
    }

    /**
     * Gets customer key.
     */
    public String getCustomerKey() {
        // When set through parseProperties, this holds the JSON userId value, because the
        // customerKey key is routed to contentKey there.
        return customerKey;
    }

    /**
     * Like the other setters, this returns this, so calls chain, e.g.
     * setCustomerKey(a).setUserEmail(b).
     */
    public EventProperties setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
        return this;
    }

    /**
     * Gets user email.
     */
    public String getUserEmail() {
        return userEmail;
    }

    public EventProperties setUserEmail(String userEmail) {
        this.userEmail = userEmail;
        return this;
    }

    /**
     * Gets session id.
     */
    public String getSessionId() {
        return sessionId;
    }

    public EventProperties setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * Gets movie id.
     */

    public String getMovieId() {
        return movieId;
    }


    public EventProperties setMovieId(String MovieId) {
        this.movieId = MovieId;
        return this;
    }

    /**
     * Gets movie name.
     */
    public String getMovieName() {
        return movieName;
    }

    public EventProperties setMovieName(String MovieName) {
        this.movieName = MovieName;
        return this;
    }

    /**
     * Gets movie category.
     */
    public String getMovieCategory() {
        return movieCategory;
    }

    public EventProperties setMovieCategory(String MovieCategory) {
        this.movieCategory = MovieCategory;
        return this;
    }

    /**
     * Gets contents provider.
     */
    public String getContentsProvider() {
        return contentsProvider;
    }

    public EventProperties setContentsProvider(String ContentsProvider) {
        this.contentsProvider = ContentsProvider;
        return this;
    }

    /**
     * Gets application name.
     */
    public String getApplicationName() {
        return applicationName;
    }

    public EventProperties setApplicationName(String ApplicationName) {
        this.applicationName = ApplicationName;
        return this;
    }

    /**
     * Gets application version.
     */
    public String getApplicationVersion() {
        return applicationVersion;
    }

    public EventProperties setApplicationVersion(String ApplicationVersion) {
        this.applicationVersion = ApplicationVersion;
        return this;
    }

    /**
     * Gets os name.
     */
    public String getOsName() {
        return osName;
    }

    /**
     * Gets os version.
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Gets device vendor.
     */
    public String getDeviceVendor() {
        return deviceVendor;
    }

    /**
     * Gets device model.
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Gets platform name.
     */
    public String getPlatformName() {
        return platformName;
    }

    public EventProperties setPlatformName(String PlatformName) {
        this.platformName = PlatformName;
        return this;
    }


    /**
     * Gets ab test mark.
     */
    public String getAbTestMark() {
        return abTestMark;
    }

    public EventProperties setAbTestMark(String ABTestMark) {
        this.abTestMark = ABTestMark;
        return this;
    }

    /**
     * Gets player id.
     */
    public String getPlayerId() {
        // String.valueOf turns a null playerId into the four-character text null rather than
        // throwing.
        return String.valueOf(playerId);
    }

    public EventProperties setPlayerId(String playerId) {
        this.playerId = playerId;
        return this;
    }

    /**
     * timestamp(エポックミリ秒)を返します。
     *
     * @return the timestamp 現時刻millisecond
     */
    public String getTimestampMillis() {
        return String.valueOf(timestamp);
    }

    /**
     * ISO8601表記(yyyy-MM-dd'T'HH:mm:ss.SSS'Z')のtimestampを返します。
     *
     * @return the timestamp 現時刻(ISO8601形式）
     */
    public String getTimestampIso() {
        // A new SimpleDateFormat is built on each call and pinned to UTC, so the literal Z suffix
        // matches the zone used. For example, timestamp 0 gives 1970-01-01T00:00:00.000Z and 1500
        // gives 1970-01-01T00:00:01.500Z.
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date).toString();
    }

    /**
     * 現在時刻を設定します。長さは取得したまま（エポック秒ミリ秒数）
     *
     * @param timestamp the timestamp
     */
    public EventProperties setTimestamp(long timestamp) {
        // Date reads the value as epoch milliseconds, so a value in seconds, such as
        // 1,700,000,000, would format as a date in January 1970.
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Gets initial buffering time.
     */
    public String getInitialBufferingTime() {
        return String.valueOf(initialBufferingTime);
    }

    public EventProperties setInitialBufferingTime(long initialBufferingTime) {
        this.initialBufferingTime = initialBufferingTime;
        return this;
    }

    /**
     * Gets seek buffering time.
     */
    public String getSeekBufferingTime() {
        return String.valueOf(seekBufferingTime);
    }

    public EventProperties setSeekBufferingTime(long seekBufferingTime) {
        this.seekBufferingTime = seekBufferingTime;
        return this;
    }

    /**
     * Gets buffering time.
     */
    public String getBufferingTime() {
        return String.valueOf(bufferingTime);
    }

    public EventProperties setBufferingTime(long bufferingTime) {
        this.bufferingTime = bufferingTime;
        return this;
    }


    /**
     * プレイヤーのイベント名を返します。
     */
    public String getPlayerEventName() {
        // Throws NullPointerException until setPlayerEvent has been called at least once.
        return playerEvent.toString();
    }

    public EventProperties setPlayerEvent(PlayerEventType playerEvent) {
        // Moving the current event into previousPlayerEvent before assigning keeps a one-step
        // history; e.g. PLAY then PAUSE leaves play as previous and pause as current.
        this.previousPlayerEvent = this.playerEvent;
        this.playerEvent = playerEvent;
        return this;
    }


    /**
     * Gets bit rate.
     */
    public String getBitRate() {
        // bitRate is already a String, so valueOf changes only a null into the text null.
        return String.valueOf(bitRate);
    }

    public EventProperties setBitRate(String bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    /**
     * Gets duration. 継続時間
     */
    public String getDuration() {
        return String.valueOf(duration);
    }

    public EventProperties setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * ストリームサーバ名を返します。
     *
     * @return the streaming server name
     */
    public String getStreamingServerName() {
        return streamingServerName;
    }

    /**
     * ストリームサーバ名を設定します。
     *
     * @param streamingServerName the streaming server name ストリーム
     * @return the streaming server name
     */
    public EventProperties setStreamingServerName(String streamingServerName) {
        this.streamingServerName = streamingServerName;
        return this;
    }

    /**
     * 解像度を返します。
     *
     * @return the resolution
     */
    public String getResolution() {
        return resolution;
    }

    /**
     * 解像度を設定します。
     *
     * @param resolution the resolution
     * @return the resolution
     */
    public EventProperties setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    /**
     * Returns the value that the JSON key customerKey supplied through parseProperties, or Unset.
     */
    public String getContentKey() {
        return contentKey;
    }

    public EventProperties setContentKey(String contentKey) {
        this.contentKey = contentKey;
        return this;
    }

    /**
     * Returns the streamingServerName JSON value stored by parseProperties, or Unset.
     */
    public String getPreviousLiveChannelKey() {
        return this.previousLiveChannelKey;
    }

    public EventProperties setPreviousLiveChannelKey(String ContetentsKey) {
        this.previousLiveChannelKey = ContetentsKey;
        return this;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public EventProperties setSeriesId(String SeriesId) {
        this.seriesId = SeriesId;
        return this;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public EventProperties setSeriesName(String SeriesName) {
        this.seriesName = SeriesName;
        return this;
    }

    public String getSeasonId() {
        return seasonId;

    }

    public EventProperties setSeasonId(String SeasonId) {
        this.seasonId = SeasonId;
        return this;
    }

    public String getSeasonName() {
        return seasonName;

    }

    public EventProperties setSeasonName(String SeasonName) {
        this.seasonName = SeasonName;
        return this;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public EventProperties setEpisodeId(String EpisodeId) {
        this.episodeId = EpisodeId;
        return this;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public EventProperties setEpisodeName(String EpisodeName) {
        this.episodeName = EpisodeName;
        return this;
    }

    public String getAudioLanguage() {
        return audioLanguage;
    }

    public EventProperties setAudioLanguage(String value) {
        this.audioLanguage = value;
        return this;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public EventProperties setSubtitleLanguage(String value) {
        subtitleLanguage = value;
        return this;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public EventProperties setThumbnailImage(String Thumbnail) {
        this.thumbnailImage = Thumbnail;
        return this;
    }


    /**
     * 進行時間を返します。
     *
     * @return the elapsed time
     */
    public String getElapsedTime() {
        // A negative elapsed time is reported as 0; e.g. -250 gives 0, while 250 gives 250.
        return String.valueOf(elapsedTime > 0 ? elapsedTime : 0);
    }

    public EventProperties setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        return this;
    }

    public String getUserType() {
        return userType;
    }

    public EventProperties setUserType(String userType) {
        this.userType = userType;
        return this;
    }

    public String getLive() {
        return liveFlag;
    }

    public EventProperties setLive(String liveFlag) {
        // The comparison is exact and case-sensitive: only t stores t, and null, T, true or any
        // other value stores f.
        if (FlagValue.TRUE.toString().equals(liveFlag)) {
            this.liveFlag = FlagValue.TRUE.toString();
        } else {
            this.liveFlag = FlagValue.FALSE.toString();
        }
        return this;
    }

    public String getServiceType() {
        return serviceType;
    }

    public EventProperties setServiceType(String serviceType) {
        this.serviceType = serviceType;
        return this;
    }

    public String getMovieSubcategory() {
        return movieSubcategory;
    }

    public EventProperties setMovieSubcategory(String MovieSubcategory) {
        this.movieSubcategory = MovieSubcategory;
        return this;
    }

    public String getMovieRate() {
        return movieRate;
    }

    public EventProperties setMovieRate(String MovieRate) {
        this.movieRate = MovieRate;
        return this;
    }

    public String getSdkVersion() {
        // Reads the static sdkVersion, which is the same for all instances.
        return this.sdkVersion;
    }

    public String getOsType() {
        return this.osType;
    }

    public String getLiveChannelName() {
        return this.liveChannelName;
    }

    public EventProperties setLiveChannelName(String LiveChannelName) {
        this.liveChannelName = LiveChannelName;
        return this;
    }

    public String getLiveChannelId() {
        return this.liveChannelId;
    }

    public EventProperties setLiveChannelId(String liveChannelID) {
        this.liveChannelId = liveChannelID;
        return this;
    }

    public String getPlayerPlatformVersion() {
        return this.playerPlatformVersion;
    }

    public EventProperties setPlayerPlatformVersion(String PlayerPlatformVersion) {
        this.playerPlatformVersion = PlayerPlatformVersion;
        return this;
    }


    public String getMediaPlayerVersion() {
        return this.mediaPlayerVersion;
    }

    public EventProperties setMediaPlayerVersion(String MediaPlayerVersion) {
        this.mediaPlayerVersion = MediaPlayerVersion;
        return this;
    }

    public EventProperties setPreviousLiveChannelId(String previousID) {
        this.previousLiveChannelId = previousID;
        return this;
    }

    public EventProperties setPreviousLiveChannelName(String previousChann) {
        this.previousLiveChannelName = previousChann;
        return this;
    }

    public long getLongBufferingTime() {
        return this.longBufferingTime;
    }

    public EventProperties setLongBufferingTime(long bufferingTimeSec) {
        this.longBufferingTime = bufferingTimeSec;
        return this;
    }

    public long getPlaybackPosition() {
        return this.playbackPosition;
    }

    public EventProperties setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
        return this;
    }

    public String getContentType() {
        return this.contentType;
    }

    public EventProperties setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getReferralPage() {
        return this.referralPage;
    }

    public EventProperties setReferralPage(String referralPage) {
        this.referralPage = referralPage;
        return this;
    }

    /**
     * Returns the yearOfBirth text set by parseProperties, or Unset.
     */
    public String getLiveChannelNameCopy() {
        return this.liveChannelNameCopy;
    }

    public EventProperties setLiveChannelNameCopy(String birthyear) {
        this.liveChannelNameCopy = birthyear;
        return this;
    }

    /**
     * Returns the normalized gender (f, m, or any other text as given), or Unset.
     */
    public String getSeasonNameCopy() {
        return this.seasonNameCopy;
    }

    public EventProperties setSeasonNameCopy(String sex) {
        this.seasonNameCopy = sex;
        return this;
    }

    public String getLanguage() {
        return this.language;
    }

    public EventProperties setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getCountry() {
        return this.country;
    }

    public EventProperties setCountry(String LanguageRegion) {
        this.country = LanguageRegion;
        return this;
    }

    public String getPreviousMovieName() {
        return this.previousMovieName;
    }

    public EventProperties setPreviousMovieName(String previousMovie) {
        this.previousMovieName = previousMovie;
        return this;
    }

    // Regenerates the value when more than 30 minutes have passed since the last event
    public boolean refreshSession(long now) {
        // A lastEventTime of 0 means no event yet, so the first call always refreshes. After that,
        // a refresh needs a gap strictly greater than 1,800,000 ms. For example, with
        // lastEventTime 1,000,000, now 2,900,000 refreshes (1,100,000 > 1,000,000), but now
        // 2,800,000 does not.
        boolean refreshed = false;
        if (this.lastEventTime == 0 || now - 30 * 60 * 1000 > this.lastEventTime) {
            // Both branches record now, so the 30-minute window is measured from the latest event,
            // not from the last refresh.
            this.lastEventTime = now;
            refreshed = true;
            // The new Device.randomUuid() value is stored through setPreviousMovieName, and
            // getPreviousMovieName returns it afterwards.
            this.setPreviousMovieName(Device.randomUuid());
        } else {
            this.lastEventTime = now;
        }
        return refreshed;
    }

    public String getPreviousPlayerEvent() {
        // previousPlayerEvent stays null until setPlayerEvent has been called twice, so this call
        // throws NullPointerException before then.
        return this.previousPlayerEvent.toString();
    }

    public EventProperties setPreviousMovieId(String previousMovieID) {
        this.previousMovieId = previousMovieID;
        return this;
    }

    public EventProperties setLastMovieName(String lastMovieName) {
        this.lastMovieName = lastMovieName;
        return this;
    }


    public ViewHourInterval getViewHourInterval() {
        return this.viewHourInterval;
    }

    public EventProperties setViewHourInterval(ViewHourInterval viewHourInterval) {
        this.viewHourInterval = viewHourInterval;
        return this;
    }

    /**
     * Returns whatever the ValueHolder created in the constructor currently holds.
     */
    String getNetworkType() {
        return networkInfo.getValue();
    }

    /**
     * Gets the network operator name.
     *
     * @return the network operator name
     */
    String getDeviceIdentifier() {
        return Device.getNetworkOperator();
    }

    /**
     * プレイヤーのイベントタイプを表します。
     */
    public enum PlayerEventType {
        /**
         * 特にイベント種類を指定しない場合。
         */
        NONE("none"),
        /**
         * FIRST_PLAY "firstPlay".
         */
        FIRST_PLAY("firstPlay"),
        /**
         * PLAY "play".
         */
        PLAY("play"),
        /**
         * PAUSE "pause".
         */
        PAUSE("pause"),
        /**
         * STOP "stop".
         */
        STOP("stop"),
        /**
         * SEEK "seek".
         */
        SEEK("seek"),
        /**
         * BUFFERING_START "bufStart".
         */
        BUFFERING_START("bufStart"),
        /**
         * BUFFERING_END "bufEnd".
         */
        BUFFERING_END("bufEnd"),
        /**
         * INITIAL_BUFFERING_START "iBufStart".
         */
        INITIAL_BUFFERING_START("iBufStart"),
        /**
         * INITIAL_BUFFERING_END "iBufEnd".
         */
        INITIAL_BUFFERING_END("iBufEnd"),
        /**
         * SEEK_BUFFERING_START "skBufStart".
         */
        SEEK_BUFFERING_START("skBufStart"),
        /**
         * SEEK_BUFFERING_END "skBufEnd".
         */
        SEEK_BUFFERING_END("skBufEnd"),
        /**
         * LONG_BUFERING_START "lBufStart".
         */
        LONG_BUFERING_START("lBufStart"),
        /**
         * BITRATE_CHANGE "brchg".
         */
        BITRATE_CHANGE("brchg"),
        /**
         * "compl".
         */
        COMPLETION("compl");


        /**
         * The short wire code returned by toString, e.g. SEEK_BUFFERING_END gives skBufEnd.
         */
        private String value;

        PlayerEventType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * イベントの種類を定義します。
     */
    protected enum EventType {

        /**
         * プレーヤをロードすることに、エラーが発生した場合に送信されるイベントです。
         */
        PLAYER_LOAD_FAILURE("plyldfail"),

        /**
         * 動画が再生できる状態になった場合に送信されるイベントです。
         */
        PLAYER_READY("plyRdy"),

        /**
         * プレーヤの状態が変化した場合(再生/一時停止/停止/シーク)に送信されるイベントです。
         */
        MEDIA_PLAYER_EVENT("mplyevent"),

        /**
         * メディアプレーヤのバッファリングに関するイベントです。
         */
        BUFFERING("Buf"),

        /**
         * 視聴時間 視聴時間を計測し、定期的に送信されるイベントです。
         */
        VIEWHOURS("vh"),

        /**
         *プレイヤ内で発生したエラーを報告するためのイベントです（例外発生時やAPIが失敗したときなど)。
         */
        ERROR_MESSAGE("errmsg"),

        /**
         * 動画再生開始直後のバッファリングに関するイベントです。
         */
        INITIAL_BUFFERING("iBuf"),
        /**
         * 利用者が動画再生中に前後移動した場合に発生するバッファリングに関するイベントです。
         */
        SEEK_BUFFERING("skBuf"),
        /**
         * サムネイル画像の変更に関するイベントです。
         */
        UPDATE_THUMBNAIL_IMAGE("upImg"),

        /**
         * 長時間のバッファリングを検出した場合に送信されるイベントです。
         */
        LONG_BUFFERING("lBuf"),

        /**
         *チャンネルの変更に関するイベントです。
         */
        CHANNEL_CHANGE("chchg"),

        /**
         *独自のカスタムイベント名を作って送信することができるイベントです。
         */
        USER_COUNTABLE_EVENT("usrcntevt"),

        /**
         *独自のカスタムイベント名を作って送信することができるイベントです。
         */
        USER_SUM_EVENT("usrsumevt"),

        /**
         *独自のカスタムイベント名を作って送信することができるイベントです。
         */
        USER_REVENUE_EVENT("usrrvnevt"),

        /**
         *リファラルをカウントするためのイベントです。
         */
        PAGE_REFERRAL("pgref"),

        /**
         *コンテンツの共有をカウントするためのイベントです。
         */
        SHARED_CONTENTS("shr"),

        /**
         * 有効視聴に関するイベントです。
         */
        EFFECTIVE_VIEW("efview");

        /**
         * The short wire code returned by toString and used by getEventTypeName, e.g.
         * CHANNEL_CHANGE gives chchg.
         */
        private String value;

        EventType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}

/*
 * Builds a JSON event object by copying values read from one EventProperties instance into keys
 * named by EventProperties.PropertyKey. The properties object is kept from construction, and each
 * add method reads a fixed group of its getters, puts them in one chain and returns this. Because
 * of that, groups can be chained in any order on one instance, as in new
 * EventPayload(p).addCoreFields().addUserFields(). A JSONException inside a group is printed and
 * swallowed, and the keys put before it stay in place.
 */
package com.b.a.report;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPayload extends JSONObject {

    /**
     * Source of every value written. It is read again on each add call, so the payload holds what
     * the getters return at call time, not at construction.
     */
    private EventProperties session;

    public EventPayload(final EventProperties session) {
        // Only the reference is stored and nothing is put yet. A null argument is not checked
        // here, but every add call would then throw NullPointerException, which the JSONException
        // catch does not handle.
        this.session = session;
    }

    /**
     * Set default payload common
     */
    public EventPayload addCoreFields(){
        // Core group of ten keys; the timestamp goes in twice, once from getTimestampMillis and
        // once from getTimestampIso.
        try {
            // Each put returns this same object, so the whole chain writes into this payload. A
            // key put again, here or by a later group, replaces the earlier value. In org.json a
            // null value removes the key instead of storing null, so a getter that returns null
            // leaves its key absent.
            this.put(EventProperties.PropertyKey.MESSAGE_SPEC_VERSION.toString(),               session.getSdkVersion())
                .put(EventProperties.PropertyKey.PLUGIN_PLATFORM_NAME.toString(),                   session.getOsType())
                .put(EventProperties.PropertyKey.CUSTOMER_KEY.toString(),                           session.getContentKey())
                .put(EventProperties.PropertyKey.TIMESTAMP.toString(),                              session.getTimestampMillis())
                .put(EventProperties.PropertyKey.TIMESTAMP2.toString(),                             session.getTimestampIso())
                .put(EventProperties.PropertyKey.SYLETRA_UNIQUE_ID.toString(),                  session.getReferralPage())
                .put(EventProperties.PropertyKey.SYLETRA_SESSION_ID.toString(),                 session.getPreviousMovieName())
                .put(EventProperties.PropertyKey.GOOGLE_ADID.toString(),                            session.getNetworkType())
                .put(EventProperties.PropertyKey.CARRIER_NAME.toString(),                           session.getDeviceIdentifier())
                .put(EventProperties.PropertyKey.TYPE.toString(),                                    session.getEventTypeName());
        } catch (JSONException e) {
            // The failure is only printed and this is still returned. Puts after the failing one
            // in the chain are skipped, while earlier ones stay.
            e.printStackTrace();
        }
        // Returning this lets the caller chain the next group onto the same object.
        return this;
    }

    public EventPayload addUserFields(){
        try {
            // User group of five keys; it does not depend on the core group having been added
            // first.
            this.put(EventProperties.PropertyKey.USER_ID.toString(),                                session.getCustomerKey())
                .put(EventProperties.PropertyKey.USER_EMAIL.toString(),                             session.getUserEmail())
                .put(EventProperties.PropertyKey.USER_TYPE.toString(),                              session.getUserType())
                .put(EventProperties.PropertyKey.YEAR_OF_BIRTH.toString(),                          session.getLiveChannelNameCopy())
                .put(EventProperties.PropertyKey.GENDER.toString(),                                 session.getSeasonNameCopy());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    public EventPayload addPlayerFields(){
        try{
            // Largest group, with 21 keys in one chain. For example, if putting the season id
            // threw, season name through movie rate would all stay unset, while the four keys
            // before it would be kept.
            this.put(EventProperties.PropertyKey.STREAMING_SERVER_NAME.toString(),                  session.getPreviousLiveChannelKey())
                .put(EventProperties.PropertyKey.PLAYER_PLATFORM_VERSION.toString(),                session.getPlayerPlatformVersion())
                .put(EventProperties.PropertyKey.MEDIA_PLAYER_VERSION.toString(),                   session.getMediaPlayerVersion())
                .put(EventProperties.PropertyKey.LIVE_SERVICE.toString(),                           session.getLive())
                .put(EventProperties.PropertyKey.TICKET_ID.toString(),                              session.getContentType())
                .put(EventProperties.PropertyKey.SEASON_ID.toString(),                              session.getSeasonId())
                .put(EventProperties.PropertyKey.SEASON_NAME.toString(),                            session.getSeasonName())
                .put(EventProperties.PropertyKey.SERIES_ID.toString(),                              session.getSeriesId())
                .put(EventProperties.PropertyKey.SERIES_NAME.toString(),                            session.getSeriesName())
                .put(EventProperties.PropertyKey.EPISODE_ID.toString(),                             session.getEpisodeId())
                .put(EventProperties.PropertyKey.EPISODE_NAME.toString(),                           session.getEpisodeName())
                .put(EventProperties.PropertyKey.AUDIO_LANGUAGE.toString(),                         session.getAudioLanguage())
                .put(EventProperties.PropertyKey.SUBTITLE_LANGUAGE.toString(),                      session.getSubtitleLanguage())
                .put(EventProperties.PropertyKey.LIVE_CHANNEL_NAME.toString(),                      session.getLiveChannelName())
                .put(EventProperties.PropertyKey.LIVE_CHANNEL_ID.toString(),                        session.getLiveChannelId())
                .put(EventProperties.PropertyKey.MOVIE_ID.toString(),                               session.getMovieId())
                .put(EventProperties.PropertyKey.MOVIE_NAME.toString(),                             session.getMovieName())
                .put(EventProperties.PropertyKey.MOVIE_CATEGORY.toString(),                         session.getMovieCategory())
                .put(EventProperties.PropertyKey.MOVIE_SUB_CATEGORY.toString(),                     session.getMovieSubcategory())
                .put(EventProperties.PropertyKey.MOVIE_CONTENTS_PROVIDER.toString(),                session.getContentsProvider())
                .put(EventProperties.PropertyKey.MOVIE_RATE.toString(),                             session.getMovieRate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventPayload addServiceFields(){
        try {
            // Two keys only. Calling this again simply overwrites both with the current getter
            // values.
            this.put(EventProperties.PropertyKey.SERVICE_TYPE.toString(),                               session.getServiceType())
                .put(EventProperties.PropertyKey.SESSION_ID.toString(),                                 session.getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventPayload addBrowserFields(){
        try {
            // Ten keys describing the running application, OS, device and language; same failure
            // rule as the other groups.
            this.put(EventProperties.PropertyKey.BROWSER_NAME.toString(),                           session.getApplicationName())
                .put(EventProperties.PropertyKey.BROWSER_VERSION.toString(),                        session.getApplicationVersion())
                .put(EventProperties.PropertyKey.OS_NAME.toString(),                                session.getOsName())
                .put(EventProperties.PropertyKey.OS_VERSION.toString(),                             session.getOsVersion())
                .put(EventProperties.PropertyKey.DEVICE_VENDER.toString(),                          session.getDeviceVendor())
                .put(EventProperties.PropertyKey.DEVICE_MODEL.toString(),                           session.getDeviceModel())
                .put(EventProperties.PropertyKey.PLATFORM_NAME.toString(),                          session.getPlatformName())
                .put(EventProperties.PropertyKey.AB_TEST_MARK.toString(),                           session.getAbTestMark())
                .put(EventProperties.PropertyKey.LANGUAGE.toString(),                               session.getLanguage())
                .put(EventProperties.PropertyKey.LANGUAGE_REGION.toString(),                        session.getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

}

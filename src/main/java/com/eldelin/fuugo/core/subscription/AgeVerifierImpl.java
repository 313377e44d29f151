package com.eldelin.fuugo.core.subscription;

import android.util.Log;

import com.eldelin.fuugo.access.SubscriptionStatus;
import com.eldelin.fuugo.callbacks.SectionController;
import com.eldelin.fuugo.callbacks.SectionSelectionListener;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.catalog.media.EpgChannel;
import com.eldelin.fuugo.catalog.media.ParentalRating;
import com.eldelin.fuugo.catalog.media.ParentalRatingSystem;
import com.eldelin.fuugo.catalog.media.Program;
import com.eldelin.fuugo.catalog.media.ScheduleUtils;
import com.eldelin.fuugo.data.epg.MediaItemLoader;
import com.eldelin.fuugo.utils.TextHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Decides whether opening an item needs an age check, and keeps each channel's end date so a live
 * channel is checked again only once that date has passed.
 */
public class AgeVerifierImpl
{
   /**
    * Created on the first EPG load and shared by every later call.
    */
   private static SectionController epgManager = null;

   /**
    * Verify if the user is allowed to open the content
    *
    * @param item        content to be opened
    * @param userAge     the age of the currently logged user
    * @param minAge      the minimum age accepted
    * @param serverTime  the current time on the server
    * @param seekOffset  the seek offset in milliseconds
    * @param callback    receives the verification result
    */
   static void verifyAge(ContentItem item,
                         int userAge,
                         int minAge,
                         Date serverTime,
                         int seekOffset,
                         AgeVerificationCallback callback)
   {
      // Items that are not channels are judged on their own rating with timeIsFlexible false. When
      // minAge would not ask, they need a check only if they are PRODUCT items.
      if (item instanceof EpgChannel)
      {
         // A channel without a rating system passes without loading its EPG.
         if (item.getRatingSystem() != null)
         {
            EpgChannel channel = (EpgChannel) item;

            channel.setExpanded(true);

            if (channel.isFocusable())
            {
               loadEpgAndCheckLive(channel, userAge, minAge, serverTime, seekOffset, callback);
            }
            else
            {
               checkLive(channel, userAge, minAge, serverTime, seekOffset, callback);
            }
         }
         else
         {
            callback.onResult(SubscriptionStatus.AGE_VERIFICATION_PASS);
         }
      }
      else if (item.getParentalRating() != null)
      {
         // ask age verification based on the parental rating
         SubscriptionStatus status = checkStatus(item, item.getParentalRating(), userAge, minAge, serverTime, false);
         callback.onResult(status);
      }
      else
      {
         // no parental rating available, continue with the opening
         callback.onResult(SubscriptionStatus.AGE_VERIFICATION_PASS);
      }
   }

   /**
    * se non e' stato ancora caricato, carica l'EPG del canale e poi verifica l'eta'
    */
   private static void loadEpgAndCheckLive(final EpgChannel channel,
                                           final int userAge,
                                           final int minAge,
                                           final Date currentTime,
                                           final int seekOffset,
                                           final AgeVerificationCallback callback)
   {
      Log.i("AgeVerifierImpl", "loadEpgAndCheckLive() - " + channel);

      if (epgManager == null)
      {
         epgManager = new MediaItemLoader();
      }

      if (epgManager.canOpen(channel))
      {
         SectionSelectionListener listener = new SectionSelectionListener()
         {
            @Override
            public void onSectionSelected(SectionSelectionListener source, ContentItem child, boolean success)
            {
               // the listener removes itself after each call
               epgManager.removeListener(source);

               // Runs whether or not the load succeeded. Without EPG data it falls back to the
               // channel's rating system.
               checkLive(channel, userAge, minAge, currentTime, seekOffset, callback);
            }
         };

         // Register before opening, so a result delivered while openSection runs still reaches the
         // listener.
         epgManager.addListener(listener);
         epgManager.openSection(channel);
      }
      else
      {
         checkLive(channel, userAge, minAge, currentTime, seekOffset, callback);
      }
   }

   /**
    * The rating is checked only when the stored end date has passed or is unknown. Until then
    * every call passes.
    */
   private static void checkLive(EpgChannel channel,
                                 int userAge,
                                 int minAge,
                                 Date currentTime,
                                 int seekOffset,
                                 AgeVerificationCallback callback)
   {
      Log.i("AgeVerifierImpl", "checkLive() - " + channel + ", seekOffset: " + seekOffset);

      // Clears the flag set in verifyAge, whether this is reached after the EPG load or directly.
      channel.setExpanded(false);

      if (isExpired(channel, currentTime, seekOffset))
      {
         SubscriptionStatus status;

         // A non-zero offset means playback lies in the past, so the program at that earlier time
         // is rated instead of the current one.
         if (seekOffset != 0)
         {
            status = checkPastTime(channel, userAge, minAge, currentTime, seekOffset);
         }
         else
         {
            status = checkPresentTime(channel, userAge, minAge, currentTime);
         }

         // callback call
         callback.onResult(status);
      }
      else
      {
         // parental rating is still valid, continue with the opening
         callback.onResult(SubscriptionStatus.AGE_VERIFICATION_PASS);
      }
   }

   /**
    * Rates what was on air seekOffset ms before currentTime. Example: currentTime 21:00:00 and
    * seekOffset 3,600,000 give 20:00:00, then 20:00:10 after the tolerance.
    */
   private static SubscriptionStatus checkPastTime(EpgChannel channel,
                                                   int userAge,
                                                   int minAge,
                                                   Date currentTime,
                                                   int seekOffset)
   {
      Log.i("AgeVerifierImpl", "checkPastTime() - " + channel);
      Log.i("AgeVerifierImpl", "... ndvr buffer size: " + channel.getIntProperty(ContentItem.MetadataKey.NDVR_BUFFER_SIZE, 0));
      Log.i("AgeVerifierImpl", "... seek offset: " + seekOffset);

      SubscriptionStatus status;

      // get the current date
      Calendar newCal = Calendar.getInstance();
      newCal.setTime(currentTime);

      // and now subtract the seek offset to check what program we are going to see
      newCal.add(Calendar.MILLISECOND, -seekOffset);

      // add 10 seconds of tolerance
      newCal.add(Calendar.MILLISECOND, 10000);

      // Both the lookup and the hour-window check in checkStatus use the shifted time, not
      // currentTime.
      Program found = ScheduleUtils.findAt(channel.getChildren(), newCal.getTime());

      if (found != null)
      {
         Log.i("AgeVerifierImpl", "... Program to seek: " + found);

         ParentalRating rating = found.getParentalRating();
         // With timeIsFlexible true, the program's rating window alone can demand a check even
         // when minAge would not.
         status = checkStatus(found, rating, userAge, minAge, newCal.getTime(), true);
      }
      else
      {
         Log.i("AgeVerifierImpl", "... - WARNING - no EPG for: " + newCal.getTime());

         // no EPG for the seek time rely on the parental rating of the most strict forbidden valid rating for this
         // channel at this time
         ParentalRating rating = getMostStrictParentalRatingForTime(channel, newCal.getTime());

         // Without a program, the channel itself is the item passed to checkStatus.
         status = checkStatus(channel, rating, userAge, minAge, newCal.getTime(), true);
      }

      return status;
   }

   /**
    * Uses the channel's current program rather than a lookup at currentTime. The time only feeds
    * the rating's hour window.
    */
   private static SubscriptionStatus checkPresentTime(EpgChannel channel, int userAge, int minAge, Date currentTime)
   {
      Log.i("AgeVerifierImpl", "checkPresentTime() - " + channel);

      SubscriptionStatus status;

      ContentItem found = channel.getCurrentProgram();

      if (found != null)
      {
         Log.i("AgeVerifierImpl", "... current Program: " + found);

         Program next = channel.getNextProgram();
         if (next != null)
         {
            Log.i("AgeVerifierImpl", "... next Program starts in: " + TextHelper.minutesBetween(new Date(), next.getStartTime()) + " mins");
         }
         else
         {
            Log.i("AgeVerifierImpl", "... next Program not available");
         }

         ParentalRating rating = found.getParentalRating();

         status = checkStatus(found, rating, userAge, minAge, currentTime, true);
      }
      else
      {
         Log.i("AgeVerifierImpl", "... current program not available!");

         // no EPG for the current time rely on the parental rating of the most restrictive valid rating for the
         // channel at this time
         ParentalRating rating = getMostStrictParentalRatingForTime(channel, currentTime);
         status = checkStatus(channel, rating, userAge, minAge, currentTime, true);
      }

      return status;
   }

   /**
    * Return true if the channel should be considered for a check. It is always true if the end date is not know.
    *
    * @param serverTime the current time on the server
    *
    * @return true if the channel should be considered for a check.
    */
   private static boolean isExpired(EpgChannel channel, Date serverTime, int seekOffset)
   {
      boolean expired;

      Date endDate = channel.getEndDate();
      if (endDate != null)
      {
         Calendar cal = Calendar.getInstance();
         cal.setTime(endDate);
         // A viewer behind live reaches the program end later by the same offset.
         cal.add(Calendar.MILLISECOND, seekOffset);

         Log.i("AgeVerifierImpl", "isExpired() - " + channel);
         Log.i("AgeVerifierImpl", "... expires at (epg time): " + endDate);
         Log.i("AgeVerifierImpl", "... expires at (seek time): " + cal.getTime());
         Log.i("AgeVerifierImpl", "... server time: " + serverTime);

         expired = serverTime.after(cal.getTime());

         if (expired)
         {
            Log.i("AgeVerifierImpl", "... has expired!");
         }
         else
         {
            Log.i("AgeVerifierImpl", "... expires in: " + TextHelper.formatMillisHms(cal.getTime().getTime() - serverTime.getTime()));
         }
      }
      else
      {
         expired = true;
      }

      return expired;
   }

   /**
    * Returns the SUBSCRIPTION action depending on the parent rating and the min age
    */
   private static SubscriptionStatus checkStatus(ContentItem item,
                                                 ParentalRating rating,
                                                 int userAge,
                                                 int minAge,
                                                 Date targetTime,
                                                 boolean timeIsFlexible)
   {
      Log.i("AgeVerifierImpl", "checkStatus() - " + item  + ", " + rating);

      SubscriptionStatus status;

      // Outcomes in order: no PIN means PASS, age <= 0 means UNKNOWN_AGE, below the rating age
      // means RESTRICTED, otherwise minAge and the hour window decide.
      if (rating != null && rating.isPinRequired())
      {
         if (userAge <= 0)
         {
            // age is not available for the user, ask for it
            status = SubscriptionStatus.AGE_VERIFICATION_UNKNOWN_AGE;
         }
         else
         {
            int age = rating.getAge();

            if (isAgeSufficient(age, userAge))
            {
               if (isMinimumAgeEnough(age, minAge))
               {
                  if (shouldVerifyAgeNow(rating, targetTime))
                  {
                     // parental rating indicates it is necessary to ask for age validation
                     status = SubscriptionStatus.AGE_VERIFICATION_REQUIRED;
                  }
                  else
                  {
                     // parental rating indicates it is not necessary to ask the user for a check
                     status = SubscriptionStatus.AGE_VERIFICATION_PASS;
                  }
               }
               else
               {
                  // Example: rating 18, minAge 18, user 30, hour 23 in a 22 to 24 window. A
                  // channel gives REQUIRED, while a catalogue item that is not a PRODUCT gives
                  // PASS.
                  if (shouldVerifyAgeNow(rating, targetTime) && (timeIsFlexible || item.getType() == ContentItem.ContentType.PRODUCT))
                  {
                     // parental rating indicates it is necessary to ask for age validation
                     status = SubscriptionStatus.AGE_VERIFICATION_REQUIRED;
                  }
                  else
                  {
                     status = SubscriptionStatus.AGE_VERIFICATION_PASS;
                  }
               }
            }
            else
            {
               Log.i("AgeVerifierImpl", "checkStatus() -  underage user: " + userAge + ". Required age: " + age + ". Go get some xp!");
               status = SubscriptionStatus.AGE_VERIFICATION_RESTRICTED;
            }
         }
      }
      else
      {
         // parental rating says it is not necessary to ask for age validation right now
         status = SubscriptionStatus.AGE_VERIFICATION_PASS;
      }

      return status;
   }

   /**
    * Return true if the user is authorized or false if he/she is underage
    */
   private static boolean isAgeSufficient(int ratingAge, int userAge)
   {
      return userAge >= ratingAge;
   }

   /**
    * True means the PIN should be asked. 0 and 99 are tested before any comparison. Example:
    * minAge 16 skips ratings 14 and 16 but asks for 18.
    */
   private static boolean isMinimumAgeEnough(int ratingAge, int minAge)
   {
      boolean should;

      Log.i("AgeVerifierImpl", "isMinimumAgeEnough()");

      if (minAge == 0)
      {
         Log.i("AgeVerifierImpl", "... 0: always ask PIN");
         should = true;
      }
      else if (minAge == 99)
      {
         Log.i("AgeVerifierImpl", "... 99: never ask PIN");
         should = false;
      }
      else if (ratingAge <= minAge)
      {
         Log.i("AgeVerifierImpl", "... PIN not required. Age requirement for content (" + ratingAge + ") is less than user's min age (" + minAge + ")");
         should = false;
      }
      else
      {
         Log.i("AgeVerifierImpl", "... Should ask PIN. Age requirement for content (" + ratingAge + ") is greater than user's min age (" + minAge + ")");
         should = true;
      }

      return should;
   }

   /**
    * Return true if should ask for a check now given the targetTime. The check is valid only if the rating covers the current time
    *
    * @param parentalRating the parental rating for the current program
    * @param currentTime    the time to check
    *
    * @return true if it is necessary to ask for a validation right now
    */
   private static boolean shouldVerifyAgeNow(ParentalRating parentalRating, Date currentTime)
   {
      // get the current date
      Calendar newCal = Calendar.getInstance();
      newCal.setTime(currentTime);

      // get the hour in the day (24h format)
      int hour = newCal.get(Calendar.HOUR_OF_DAY);

      Log.i("AgeVerifierImpl", "shouldVerifyAgeNow() - current hour: " + hour + ", rating is valid: " + parentalRating.getValidFrom() + "-" + parentalRating.getValidUntil());

      boolean should;
      // The window is half-open, in whole hours of the default time zone. From 20 until 24 covers
      // 20:00 to 23:59. From 22 until 6 matches no hour, since no hour is both >= 22 and < 6.
      if (hour >= parentalRating.getValidFrom() && hour < parentalRating.getValidUntil())
      {
         Log.i("AgeVerifierImpl", "... yes");
         should = true;
      }
      else
      {
         Log.i("AgeVerifierImpl", "... no");
         should = false;
      }

      return should;
   }

   /**
    * Among LINEAR ratings whose window covers the date, returns the highest age. On a tie the
    * later one wins because of >=. If none covers it, the last rating is returned. The list must
    * not be empty, or lastElement throws NoSuchElementException.
    */
   private static ParentalRating getMostStrictParentalRatingForTime(EpgChannel channel, Date date)
   {
      Calendar newCal = Calendar.getInstance();
      newCal.setTime(date);

      ParentalRatingSystem ratingSystem = channel.getRatingSystem();
      Log.i("AgeVerifierImpl", "getMostStrictParentalRatingForTime() - " + channel + " uses: " + ratingSystem);

      // find the parental rating that is valid in the date
      ParentalRating strict = null;
      int age = 0;

      Vector<ParentalRating> ratingsForChannelType = ratingSystem.getRatingsByType("LINEAR");

      for (ParentalRating rating : ratingsForChannelType)
      {
         if (rating.getAge() >= age && shouldVerifyAgeNow(rating, date))
         {
            // save the most strict
            strict = rating;
            age = rating.getAge();
         }
      }

      // fall back to the last rating when none is valid at this time
      if (strict == null)
      {
         strict = ratingsForChannelType.lastElement();
      }
      return strict;
   }

   /**
    * Stores when the channel's current rating stops applying, which isExpired reads on the next
    * verifyAge. Only channels are affected. Unlike checkPastTime, no 10 s tolerance is added to
    * the seek time.
    */
   static void updateExpiry(ContentItem item,
                            int userAge,
                            int minAge,
                            Date currentTime,
                            int seekOffset)
   {
      if (item instanceof EpgChannel)
      {
         EpgChannel channel = (EpgChannel) item;

         Calendar newCal = Calendar.getInstance();
         newCal.setTime(currentTime);

         // now subtract the seek offset to check what program we are going to see
         newCal.add(Calendar.MILLISECOND, -seekOffset);

         Program found = ScheduleUtils.findAt(channel.getChildren(), newCal.getTime());
         if (found != null)
         {
            applyExpiryWithEpg(channel, found, userAge, minAge, currentTime);
         }
         else
         {
            // as a last option rely on the parental rating stored in the channel
            setExpiryForLiveWithoutEpg(channel, currentTime);
         }
      }
   }

   private static void applyExpiryWithEpg(EpgChannel channel,
                                          ContentItem programFound,
                                          int userAge,
                                          int minAge,
                                          Date currentTime)
   {
      // only the simple EPG based expiry is applied
      setSimpleExpiryForLiveWithEpg(channel, programFound, userAge, minAge, currentTime);
   }

   /**
    * Set the end date depending on the program end time
    */
   private static void setSimpleExpiryForLiveWithEpg(EpgChannel channel,
                                                     ContentItem programFound,
                                                     int userAge,
                                                     int minAge,
                                                     Date currentTime)
   {
      // standard implementation. Use the EPG to set the expiry

      Log.i("AgeVerifierImpl", "setSimpleExpiryForLiveWithEpg()");

      // Only a Program carries an end time. Any other item leaves the end date unchanged.
      if (programFound instanceof Program)
      {
         Program program = (Program) programFound;

         Log.i("AgeVerifierImpl", "... expires at end of: " + program);

         // Stored unshifted. isExpired adds the seek offset when it reads it.
         channel.setEndDate(program.getEndTime());
      }
   }

   /**
    * Allow the update of the expiration
    */
   private static void setExpiryForLiveWithoutEpg(EpgChannel channel, Date currentTime)
   {
      Log.i("AgeVerifierImpl", "setExpiryForLiveWithoutEpg() - " + channel);

      // no EPG. Use the parental rating for setting a new expiration date
      ParentalRating parentalRating = getMostStrictParentalRatingForTime(channel, currentTime);

      // Uses currentTime, not the seek time. Example: 21:30 with validUntil 23 gives 23:00:00 the
      // same day. validUntil 24 rolls to 00:00 the next day, since Calendar is lenient. If the
      // chosen window has already ended, the date lies in the past and the next check runs at
      // once.
      Calendar newCal = Calendar.getInstance();
      newCal.setTime(currentTime);

      // new expiration
      newCal.set(Calendar.HOUR_OF_DAY, parentalRating.getValidUntil());
      newCal.set(Calendar.MINUTE, 0);
      newCal.set(Calendar.SECOND, 0);
      newCal.set(Calendar.MILLISECOND, 0);

      channel.setEndDate(newCal.getTime());

      Log.i("AgeVerifierImpl", "... expires at end of: " + parentalRating);
      Log.i("AgeVerifierImpl", "... expires in " + TextHelper.formatMillisHms(channel.getEndDate().getTime() - currentTime.getTime()));
   }
}

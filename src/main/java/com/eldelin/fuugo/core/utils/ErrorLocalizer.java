/*
 * Builds a display copy of an Error, replacing known internal problem and reason ids with
 * localized strings or fixed English text. Unknown problems and reasons keep their original text,
 * and the source is carried over into the new Error.
 */
package com.eldelin.fuugo.core.utils;

import android.content.Context;
import android.content.res.Resources;

import com.eldelin.fuugo.core.R;
import com.eldelin.fuugo.utils.Error;

public class ErrorLocalizer {

    public static Error localizeError(Context context, Error error) {
        String defaultTitle = error.getProblem();
        String defaultMessage = error.getReason();
        String defaultDetails = error.getDetails();

        // convert internal ID's to meaningful strings
        if (error.getProblem().compareTo("com.eldelin.fuugo.homescreenloader.error.problem.update.failed") == 0) {
            Resources r = context.getResources();
            // Formatting with an empty argument and then deleting parentheses drops a placeholder
            // with its brackets: a resource such as "Update failed (%s)" would become "Update
            // failed ".
            defaultTitle = String.format(r.getString(R.string.homescreen_update_failed),"");
            defaultTitle = defaultTitle.replace("(", "");
            defaultTitle = defaultTitle.replace(")", "");

            // Only a present reason is matched; an unrecognized one keeps its raw id as the
            // message.
            if (error.hasReason()) {
                if (error.getReason().compareTo("com.eldelin.fuugo.homescreenloader.error.reason.no.network") == 0) {
                    defaultMessage = r.getString(R.string.no_internet_connection);
                } else if (error.getReason().compareTo("com.eldelin.fuugo.homescreenloader.error.reason.network.problem") == 0) {
                    defaultMessage = r.getString(R.string.network_error);
                }
                else if (error.getReason().compareTo("com.eldelin.fuugo.homescreenloader.error.reason.malformed.xml") == 0) {
                    defaultMessage = r.getString(R.string.malformed_xml);
                }
            }
        }
        else if (error.getProblem().compareTo("com.eldelin.fuugo.contentsource.error.problem.inactive") == 0) {
            Resources r = context.getResources();
            // An inactive content source gets the same title as a failed update, but its reason is
            // left as it is.
            defaultTitle = String.format(r.getString(R.string.homescreen_update_failed),"");
            defaultTitle = defaultTitle.replace("(", "");
            defaultTitle = defaultTitle.replace(")", "");
        }
        else if (error.getProblem().compareTo("com.eldelin.fuugo.homescreenbuilder.error.problem.page.discarded") == 0 ) {
            defaultTitle = "Unable to parse data";
            if (error.getReason().compareTo("com.eldelin.fuugo.homescreenloader.error.reason.invalid.page.type") == 0) {
                defaultMessage = "Invalid Page type!";
            }
        }

        if (error.hasDetails()) defaultDetails = error.getDetails();
        // A new Error is returned; the one passed in is left unchanged.
        Error e = new Error(defaultTitle, defaultMessage, defaultDetails, error.getSource());

        return e;
    }
}

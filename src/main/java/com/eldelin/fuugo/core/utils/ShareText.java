/*
 * Builds the text and the link used to share a content item, reading templates and flags from app
 * resources. One static formatter is created when the class loads, and getShareText delegates to
 * it. The formatter fills the share template with the item title, the app name, and either the app
 * domain URL or the item's own URL. A resource flag can replace all of that with one fixed URL.
 * getShareLink and the formatter use the same provider test, allowsTextShare, to decide between
 * the domain URL and the item URL.
 */
package com.eldelin.fuugo.core.utils;

import android.content.Context;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.core.CoreResources;

public class ShareText {

    private static ShareTextFormatter formatter = createFormatter();

    private static ShareTextFormatter createFormatter() {
        return new ShareTextFormatter() {
            @Override
            public String format(Context context, ContentItem content) {

                String template = context.getResources().getString(CoreResources.CoreStringRes.shareable_text_template);
                String shareText;

                // The flag is checked first, so when it is set the template and the provider test
                // are not used at all.
                if (context.getResources().getBoolean(CoreResources.CoreBoolRes.cfg_only_share_url)) {

                    shareText = context.getResources().getString(CoreResources.CoreStringRes.url_to_share);
                }

                else if (allowsTextShare(content)) {

                    // The arguments go in the order title, app name, domain URL, so the template's
                    // placeholders must match that order.
                    shareText = String.format(template,
                            content.getProperty(ContentItem.MetadataKey.TITLE),
                            context.getResources().getString(CoreResources.CoreStringRes.app_name),
                            context.getResources().getString(CoreResources.CoreStringRes.app_domain_url));
                }

                else {

                    // Items that fail the provider test get their own URL as the third argument,
                    // and the result ends in a newline.
                    StringBuffer sb = new StringBuffer();
                    String link = content.getProperty(ContentItem.MetadataKey.URL);

                    sb.append(String.format(template,
                                    content.getProperty(ContentItem.MetadataKey.TITLE),
                                    context.getResources().getString(CoreResources.CoreStringRes.app_name),
                                    link)).append("\n");

                    shareText = sb.toString();
                }

                return shareText;
            }
        };
    }

    public interface ShareTextFormatter {
        String format(Context context, ContentItem item);
    }

    public static String getShareLink(Context c, ContentItem content) {

        String link;

        // A null item falls back to the app domain URL instead of reading any property.
        if (content == null) {

            link = c.getResources().getString(CoreResources.CoreStringRes.app_domain_url);
        }

        else {

            if (allowsTextShare(content) ) {

                link = c.getResources().getString(CoreResources.CoreStringRes.app_domain_url);
            }

            else {

                link = content.getProperty(ContentItem.MetadataKey.URL);
            }
        }

        return link;
    }

    public static String getShareText(Context c, ContentItem content) {

        return formatter.format(c,content);
    }

    public static boolean allowsTextShare(ContentItem item) {

        // This is a case-sensitive substring match on the provider value, so a provider name
        // spelled with different letter case counts as text-shareable.
        return !item.getProperty(ContentItem.MetadataKey.CONTENT_PROVIDER).contains("youtube");
    }
}

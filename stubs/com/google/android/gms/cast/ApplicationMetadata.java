// Stand-in for Google Play services Cast (com.google.android.gms.cast.ApplicationMetadata): the
// metadata of a receiver application, only passed to VideoCastConsumer.onApplicationConnected.
package com.google.android.gms.cast;

/**
 * Holds nothing in this stub; the Cast SDK's ApplicationMetadata carries the receiver
 * application's id and name.
 */
public final class ApplicationMetadata {
}

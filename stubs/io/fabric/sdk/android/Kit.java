// Stand-in for the Fabric SDK (io.fabric.sdk.android.Kit; io.fabric.sdk.android:fabric is not
// served by any registry here): a component that Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Declares no abstract methods here, unlike Fabric's Kit, which requires getIdentifier, getVersion
 * and doInBackground.
 */
public abstract class Kit {
}

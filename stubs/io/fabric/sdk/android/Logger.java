// Stand-in for the Fabric SDK (io.fabric.sdk.android.Logger, not served by any registry here):
// the logger that Fabric hands out.
package io.fabric.sdk.android;

public interface Logger {

    void d(String tag, String text, Throwable throwable);
}

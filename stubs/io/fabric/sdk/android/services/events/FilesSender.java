// Stand-in for the Fabric SDK (io.fabric.sdk.android.services.events.FilesSender, not served by
// any registry here): sends a batch of event files, answering whether it succeeded.
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.util.List;

public interface FilesSender {

    boolean send(List<File> files);
}

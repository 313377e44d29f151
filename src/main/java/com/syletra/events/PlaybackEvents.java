/*
 * Reporter using index 2 whose attach also loads or creates the stored session id.
 */
package com.syletra.events;

import android.content.Context;

public class PlaybackEvents extends PluginBase{

    public  PlaybackEvents() {
      messageMaker.setIndex(2);
      
    }
    @Override
    public void attach(Context context){
      super.attach(context);
      initSessionId();
    }
}

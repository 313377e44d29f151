/*
 * Reporter using index 3 that logs its creation and, on attach, loads or creates the stored
 * session id.
 */
package com.syletra.events;

import android.content.Context;

import com.b.a.player.Logger;

public class SharedContentEvents extends PluginBase{
    private Logger log = Logger.create("STLZ." + getClass().getSimpleName() + ":");
    public  SharedContentEvents() {
      log.debug("New STLZ Shared Contents Event Observer"); 
      messageMaker.setIndex(3);
    }
    @Override
    public void attach(Context context){
      super.attach(context);
      initSessionId();
    }
}

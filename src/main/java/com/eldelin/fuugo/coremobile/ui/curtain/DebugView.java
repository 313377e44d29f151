/*
 * Implements Curtain with content methods that all do nothing. It only looks up a scroll container
 * and a text view after inflation, returns itself as its view, and reports itself as persistent
 * and not interactive.
 */
package com.eldelin.fuugo.coremobile.ui.curtain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.playback.model.MediaItem;

@Deprecated
public class DebugView extends LinearLayout implements Curtain
{
  private ScrollView scrollView;
  private TextView debugText;
  
  public DebugView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    
    // These lookups happen in onFinishInflate because the XML children are not attached until
    // inflation ends, so both fields are null before this runs.
    this.scrollView = ((ScrollView)findViewById(AppResources.AppIdRes.debug_container));
    this.debugText = ((TextView)findViewById(AppResources.AppIdRes.debug_text));
  }
  
  private StringBuffer logBuffer = new StringBuffer();
  
  @Override
  public void showInfo(MediaItem mediaItem)
  {
  }
  
  @Override
  public void update(ContentItem item)
  {
  }

  @Override
  public View getView()
  {
    return this;
  }
  
  @Override
  public void start()
  {
  }
  
  @Override
  public void stop() {}
  
  @Override
  public void setCurtainEventListener(CurtainEventListener listener) {}
  
  @Override
  public void release() {}
  
  @Override
  public boolean isPersistent()
  {
    return true;
  }
  
  @Override
  public boolean isInteractive()
  {
    return false;
  }

}

/*
 * Searches a module for keywords taken from the current content item and lists the results.
 * update() builds the keywords from hashtags in the item's description, or else from its title,
 * puts them into the input field and runs a search. The search button runs a search with whatever
 * the user typed. A search clears the list, shows a progress wheel and hands the keywords to the
 * ModuleController; when the module is disabled, the curtain listener's onStarted is called
 * instead. Tapping a result reports it through onUpdated.
 */
package com.eldelin.fuugo.coremobile.ui.curtain;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldelin.fuugo.catalog.sections.Section;
import com.eldelin.fuugo.catalog.media.ContentItem;
import com.eldelin.fuugo.coremobile.AppResources;
import com.eldelin.fuugo.coremobile.ui.adapter.MediaItemAdapter;
import com.eldelin.fuugo.core.ui.metrics.Metric;
import com.eldelin.fuugo.core.ui.metrics.ScreenMetrics;
import com.eldelin.fuugo.playback.model.MediaItem;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.module.ModuleFlag;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterView extends LinearLayout implements Curtain
{
  private EditText keywordInput;
  private Button searchButton;
  private ListView feedList;
  private View progressWheel;
  private TextView emptyView;
  private MediaItemAdapter feedAdapter;
  private ModuleController searchEngine;
  private CurtainEventListener listener;
  /**
   * The last searched keywords, which update reuses once the user has searched by hand.
   */
  private String keyword = "";
  /**
   * Set by a button search and cleared by release. While it is true, update repeats the stored
   * keyword instead of taking a new one from the item.
   */
  private boolean searching = false;
  
  public TwitterView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    
    keywordInput = ((EditText)findViewById(AppResources.AppIdRes.search_keyword));
    
    searchButton = ((Button)findViewById(AppResources.AppIdRes.search_button));
    searchButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        searching = true;
        search(keywordInput.getText().toString());
      }
    });
    feedList = ((ListView)findViewById(AppResources.AppIdRes.feed_list));
    
    progressWheel = findViewById(AppResources.AppIdRes.progress_wheel);
    emptyView = ((TextView)findViewById(AppResources.AppIdRes.empty_view));
    // Hidden at first; update attaches it as the list's empty view only when the module is
    // disabled.
    emptyView.setVisibility(8);
    
    feedAdapter = new MediaItemAdapter(getContext());
    Metric metrics = ScreenMetrics.getInstance().getMetric3(getContext(), Section.TileStyle.LILLIPUTIAN_SQUARE_L11);
    feedAdapter.setConfig(metrics);
    feedList.setAdapter(feedAdapter);
    feedList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        if (listener != null) {
          listener.onUpdated(feedAdapter.getMediaItem(position));
        }
      }
    });
    setupTouchHandling();
  }
  
  private void setupTouchHandling()
  {
    feedList.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // 0 is ACTION_DOWN and 1 is ACTION_UP. Ancestors are kept from intercepting the list's
        // touches until the finger lifts, and returning false leaves normal list handling in
        // place.
        if (event.getAction() == 0) {
          v.getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == 1) {
          v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
      }
    });
  }
  
  public void setTwitterBuilderParam(CurtainFactory.TwitterCurtainParams params)
  {
    this.searchEngine = params.twitterItem;
  }
  
  private void search(String keywords)
  {
    Log.i("TwitterView", "search() - " + keywords);
    // Only an enabled module is queried. Otherwise the listener's onStarted is called, or a
    // warning is logged when no listener is set.
    if (searchEngine.isEnabled())
    {
      keyword = keywords;
      feedAdapter.setItems(new Vector<ContentItem>());
      progressWheel.setVisibility(0);
      // The empty view is detached during a search, so the empty text stays hidden while the list
      // is cleared.
      feedList.setEmptyView(null);
      emptyView.setVisibility(8);
      
      searchEngine.setStatus(new ModuleFlag() {}, keywords);
    }
    else if (listener != null)
    {
      listener.onStarted();
    }
    else
    {
      Log.w("TwitterView", "start() - WARNING - event listener not set!");
    }
  }
  
  @Override
  public void start()
  {
    feedAdapter.start2();
  }
  
  @Override
  public void stop()
  {
    feedAdapter.stop3();
  }
  
  @Override
  public void showInfo(MediaItem mi)
  {
  }
  
  @Override
  public void update(ContentItem item)
  {
    if (!searching)
    {
      // Before any manual search, the empty text depends on module state. A disabled module also
      // hides the wheel and shows the authorization message as the list's empty view.
      if (searchEngine.isEnabled()) {
        emptyView.setText(getContext().getString(AppResources.AppStringRes.info_nocontent));
      } else {
        progressWheel.setVisibility(8);
        emptyView.setText(getContext().getString(AppResources.AppStringRes.authorization_needed));
        feedList.setEmptyView(emptyView);
      }
      String keyword = extractText(item);
      keywordInput.setText(keyword);
      search(keyword);
    }
    else
    {
      search(keyword);
    }
  }
  
  private String extractText(ContentItem item)
  {
    String result;
    if (item != null)
    {
      String description = item.getProperty(ContentItem.MetadataKey.DESCRIPTION);
      // Example: a description of "Live now #news #sport" gives "news sport " with a trailing
      // space; a description without '#' falls back to the title.
      if (description.contains("#")) {
        result = extractHashtags(description);
      } else {
        result = item.getProperty(ContentItem.MetadataKey.TITLE);
      }
    }
    else
    {
      result = "";
    }
    return result;
  }
  
  private String extractHashtags(String description)
  {
    // \w+ stops at the first non-word character, so "#foo-bar" gives only "foo", and a lone "#"
    // adds nothing.
    Pattern p = Pattern.compile("#(\\w+)");
    
    Matcher m = p.matcher(description);
    
    StringBuffer buffer = new StringBuffer();
    while (m.find())
    {
      buffer.append(m.group(1));
      buffer.append(" ");
    }
    return buffer.toString();
  }
  
  @Override
  public View getView()
  {
    return this;
  }
  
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
  
  @Override
  public void setCurtainEventListener(CurtainEventListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void release()
  {
    searching = false;
  }
}

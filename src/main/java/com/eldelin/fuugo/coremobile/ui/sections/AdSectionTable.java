/*
 * Shows a section's ad entries as view components. Each child item whose platform property equals
 * its Android platform property is matched by advertisement type to a component from a
 * ComponentRegistry, then initialized with the advertisement id, started and added to the
 * inherited tableLayout. reset() populates only while tableLayout has no children, and refresh()
 * stops and removes every active component, so the two together restart the ads.
 */
package com.eldelin.fuugo.coremobile.ui.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.eldelin.fuugo.component.ComponentRegistry;
import com.eldelin.fuugo.component.ComponentRegistry.Component;
import com.eldelin.fuugo.catalog.media.ContentItem;

import java.util.Vector;

/**
 * Ad section layout.
 */
public class AdSectionTable extends MediaItemSectionTable {

    private Context context;

    private ComponentRegistry registry = new ComponentRegistry();
    /**
     * Components started by populateTable, kept so that refresh() can stop them and detach their
     * views.
     */
    private Vector<Component> activeComponents = new Vector<>();

    public AdSectionTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @Override
    public String toString() {
        if(section != null) {
            return "AdSectionTable@section=" + section.getProperty(ContentItem.MetadataKey.TITLE);
        }
        return "AdSectionTable@section=INVALID";
    }

    private void populateTable(Vector<ContentItem> mediaItems) {
        Log.i("AdSectionTable", "populateTable() - " + this);

        for(ContentItem mediaItem : mediaItems) {
            // Only items whose PLATFORM value equals their own PLATFORM_ANDROID value are used; ad
            // types with no registered component are skipped.
            if(mediaItem.getProperty(ContentItem.MetadataKey.PLATFORM)
                    .equals(mediaItem.getProperty(ContentItem.MetadataKey.PLATFORM_ANDROID))) {

                String adType = mediaItem.getProperty(ContentItem.MetadataKey.ADVERTISEMENT_TYPE);
                Component component = registry.getComponent(adType);
                if(component != null) {
                    component.initialize(context, mediaItem.getProperty(ContentItem.MetadataKey.ADVERTISEMENT_ID));
                    component.start();
                    activeComponents.add(component);
                    tableLayout.addView(component.getView());
                }
            }
        }
    }

    // -----------------------------------------------------------------------------
    // MediaItemTable implementation
    // -----------------------------------------------------------------------------

    @Override
    public void refresh() {
        // This stops and forgets the components and removes their views from tableLayout, so a
        // later reset() sees no children and populates again.
        for(Component component : activeComponents) {
            component.stop();
            tableLayout.removeView(component.getView());
        }
        activeComponents.clear();
    }

    @Override
    public void reset() {
        if(section == null) {
            // section is inherited and must be set before reset().
            throw new IllegalStateException("set section data first!");
        }

        Log.i("AdSectionTable", "start() - " + this);

        Vector<ContentItem> mediaItems = section.getChildren();

        if (tableLayout.getChildCount() == 0) {
            populateTable(mediaItems);
        }
    }
}

package com.eldelin.fuugo.component;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

/**
 * Looks up components by id in a static map shared by every instance.
 */
public class ComponentRegistry {

  /**
   * Map of components registered.  Maps from the component's ID to its
   * Component instance. 
   */
  private static HashMap<String, Component> components = new HashMap<String, Component>();

  public interface Component {
    void start();
    void initialize(Context parent, String packageName);
    void stop();
    View getView();
  }
  
  /**
   * Returns null when no component is registered under the id.
   */
  public Component getComponent(String componentId) {
    return components.get(componentId);
  }
}

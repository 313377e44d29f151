/*
 * Factory contract for producing a support-library Fragment on demand.
 */
package com.eldelin.fuugo.fragment;

import android.support.v4.app.Fragment;

public interface FragmentProvider {

  Fragment createFragment();
}

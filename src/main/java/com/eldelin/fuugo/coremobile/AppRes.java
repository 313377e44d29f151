/*
 * Groups a handful of ids from this module's R by resource kind; each static final field takes the
 * value of the matching R field, so it compares equal to that id. Several of them, such as
 * fade_in, icon_back, empty_view, webview, activity_webview and failed_to_load_data, are declared
 * in AppResources too, and both holders point at the same entry of the same R.
 */
package com.eldelin.fuugo.coremobile;

/**
 * Resource ids used by the search, splash and web view screens; each constant names its entry in R.
 */
public final class AppRes {
	public static final class Anim {
		public static final int fade_in = R.anim.fade_in;
	}
	public static final class AppDrawableRes {
		public static final int icon_back = R.drawable.icon_back;
		public static final int icon_magnifying_glass = R.drawable.icon_magnifying_glass;
	}
	public static final class AppIdRes {
		/**
		 * View ids for findViewById, which returns null when the current view tree has no view
		 * with that id.
		 */
		public static final int empty_view = R.id.empty_view;
		public static final int result_grid = R.id.result_grid;
		public static final int search = R.id.search;
		public static final int search_default_empty_view = R.id.search_default_empty_view;
		public static final int search_empty_view = R.id.search_empty_view;
		public static final int search_info_text = R.id.search_info_text;
		public static final int search_loading_empty_view = R.id.search_loading_empty_view;
		public static final int search_mag_icon = R.id.search_mag_icon;
		public static final int webview = R.id.webview;
	}
	public static final class AppIntegerRes {
		/**
		 * Read through getInteger as a plain int; the name gives the unit as milliseconds.
		 */
		public static final int cfg_no_internet_connection_dialog_delay_in_ms = R.integer.cfg_no_internet_connection_dialog_delay_in_ms;
	}
	public static final class AppLayoutRes {
		public static final int activity_search = R.layout.activity_search;
		public static final int activity_splash = R.layout.activity_splash;
		public static final int activity_webview = R.layout.activity_webview;
	}
	public static final class AppMenuRes {
		/**
		 * Menu id, expanded into a Menu with MenuInflater.inflate.
		 */
		public static final int menu_search = R.menu.menu_search;
	}
	public static final class AppStringRes {
		public static final int activation_network_error = R.string.activation_network_error;
		public static final int failed_to_load_data = R.string.failed_to_load_data;
		public static final int search_hint = R.string.search_hint;
		public static final int search_more_hits_available = R.string.search_more_hits_available;
		public static final int search_results = R.string.search_results;
		public static final int search_title = R.string.search_title;
	}
}

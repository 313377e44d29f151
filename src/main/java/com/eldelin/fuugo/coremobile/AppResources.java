/*
 * Exposes this module's resource ids through nested holder classes named by resource kind, each
 * field static, final and equal to the R field it copies, so code can pass either one to any API
 * that takes a resource id. The holders have no methods and no state beyond the ids. Several ids
 * are reachable through more than one holder, here (gallery_unselected_alpha, app_name,
 * dialog_borderless, icon_play, icon_pause, empty_view, video_selector_list) or in AppRes; all
 * such copies read the same R field and are the same int. Ids with the same name in CoreResources
 * come from the core package's R instead.
 */
package com.eldelin.fuugo.coremobile;

/**
 * Resource ids of the mobile app, grouped by resource type; each constant names its entry in R.
 */
public final class AppResources {
	/**
	 * Animation ids, loaded with AnimationUtils.loadAnimation or passed to
	 * overridePendingTransition. There are in variants from bottom, right and top and out variants
	 * from bottom, left and top, so no in-from-left or out-from-right id exists in this group.
	 */
	public static final class Anim {
		public static final int fade_in = R.anim.fade_in;
		public static final int fade_out = R.anim.fade_out;
		public static final int transition_in_from_bottom = R.anim.transition_in_from_bottom;
		public static final int transition_in_from_right = R.anim.transition_in_from_right;
		public static final int transition_in_from_top = R.anim.transition_in_from_top;
		public static final int transition_out_from_bottom = R.anim.transition_out_from_bottom;
		public static final int transition_out_from_left = R.anim.transition_out_from_left;
		public static final int transition_out_from_top = R.anim.transition_out_from_top;
	}
	/**
	 * An attribute id, not a value: what it holds is found by resolving it against a theme or by
	 * reading it from a TypedArray.
	 */
	public static final class AppAttr {
		public static final int tag = R.attr.tag;
	}
	/**
	 * Boolean flag ids read with getBoolean; the flag values live in resource files, so they
	 * change without touching this class. cfg_smart_memory_enabled, cfg_subscription_block_enabled
	 * and cfg_use_homescreen_json share their names with CoreResources.CoreBoolRes but are read
	 * here through this module's R.
	 */
	public static final class AppBoolRes {
		public static final int cfg_chromecast_enabled = R.bool.cfg_chromecast_enabled;
		public static final int cfg_clickable_epg_enabled = R.bool.cfg_clickable_epg_enabled;
		public static final int cfg_remove_account_category = R.bool.cfg_remove_account_category;
		public static final int cfg_sharing_enabled = R.bool.cfg_sharing_enabled;
		public static final int cfg_shop_enabled = R.bool.cfg_shop_enabled;
		public static final int cfg_show_csm_in_browser_option = R.bool.cfg_show_csm_in_browser_option;
		public static final int cfg_show_development_homescreen_category = R.bool.cfg_show_development_homescreen_category;
		public static final int cfg_show_disclaimer = R.bool.cfg_show_disclaimer;
		public static final int cfg_show_homescreen_id_category = R.bool.cfg_show_homescreen_id_category;
		public static final int cfg_show_program_image_in_epg = R.bool.cfg_show_program_image_in_epg;
		public static final int cfg_smart_memory_enabled = R.bool.cfg_smart_memory_enabled;
		public static final int cfg_subscription_block_enabled = R.bool.cfg_subscription_block_enabled;
		public static final int cfg_use_homescreen_json = R.bool.cfg_use_homescreen_json;
		public static final int cfg_verbose_build_info = R.bool.cfg_verbose_build_info;
	}
	/**
	 * Color ids. getColor yields one ARGB int, while getColorStateList also keeps per-state colors
	 * if the resource defines them.
	 */
	public static final class AppColorRes {
		public static final int core_text_primary_color = R.color.core_text_primary_color;
		public static final int selector_media_item_focused = R.color.selector_media_item_focused;
	}
	/**
	 * A single dimen id, resolved to a size with getDimension or getDimensionPixelSize; the value
	 * can differ per device configuration.
	 */
	public static final class AppDimenRes {
		public static final int curtain_width = R.dimen.curtain_width;
	}
	/**
	 * Drawable ids. Several icons have a plain and a _pressed id (epg, info, rss, share, stats,
	 * and logo_twitter); these are two separate drawables, and nothing in this class links them.
	 */
	public static final class AppDrawableRes {
		/**
		 * default_background and the background_ drawables are ordinary drawable ids, usable with
		 * setBackgroundResource, which replaces whatever background the view had.
		 */
		public static final int background_actionbar_player = R.drawable.background_actionbar_player;
		public static final int background_player_control_video_selector = R.drawable.background_player_control_video_selector;
		public static final int default_background = R.drawable.default_background;
		public static final int icon_back = R.drawable.icon_back;
		public static final int icon_epg = R.drawable.icon_epg;
		public static final int icon_epg_pressed = R.drawable.icon_epg_pressed;
		public static final int icon_info = R.drawable.icon_info;
		public static final int icon_info_pressed = R.drawable.icon_info_pressed;
		public static final int icon_maximize = R.drawable.icon_maximize;
		public static final int icon_minimize = R.drawable.icon_minimize;
		public static final int icon_pause = R.drawable.icon_pause;
		public static final int icon_play = R.drawable.icon_play;
		public static final int icon_ppv_event = R.drawable.icon_ppv_event;
		public static final int icon_rss = R.drawable.icon_rss;
		public static final int icon_rss_pressed = R.drawable.icon_rss_pressed;
		public static final int icon_share = R.drawable.icon_share;
		public static final int icon_share_pressed = R.drawable.icon_share_pressed;
		public static final int icon_stat_default = R.drawable.icon_stat_default;
		public static final int icon_stats = R.drawable.icon_stats;
		public static final int icon_stats_pressed = R.drawable.icon_stats_pressed;
		public static final int logo_twitter = R.drawable.logo_twitter;
		public static final int logo_twitter_pressed = R.drawable.logo_twitter_pressed;
		/**
		 * The selector_ and shape_ ids are ordinary drawable ids too; getDrawable returns whatever
		 * kind of Drawable the resource file defines.
		 */
		public static final int selector_button_iconized = R.drawable.selector_button_iconized;
		public static final int selector_channel = R.drawable.selector_channel;
		public static final int selector_channel_hack = R.drawable.selector_channel_hack;
		public static final int shape_button_iconized_pressed = R.drawable.shape_button_iconized_pressed;
		/**
		 * The focused, idle and pressed shapes are three separate drawables; nothing here chooses
		 * among them.
		 */
		public static final int shape_media_item_focused = R.drawable.shape_media_item_focused;
		public static final int shape_media_item_idle = R.drawable.shape_media_item_idle;
		public static final int shape_media_item_pressed = R.drawable.shape_media_item_pressed;
	}
	/**
	 * View ids for findViewById, which returns null when the current view tree has no view with
	 * that id. Each is an int distinct from every other id of its resource type, so one id can be
	 * given to views in several layouts and each lookup finds the view in the tree it searches.
	 */
	public static final class AppIdRes {
		public static final int action_bar = R.id.action_bar;
		public static final int action_settings = R.id.action_settings;
		public static final int adapter_epg_program_progress = R.id.adapter_epg_program_progress;
		/**
		 * The adapter_media_item_ ids name parts of a media item view; a lookup returns null for
		 * any of them that the inflated item layout lacks.
		 */
		public static final int adapter_media_item_boxbackground = R.id.adapter_media_item_boxbackground;
		public static final int adapter_media_item_date_text = R.id.adapter_media_item_date_text;
		public static final int adapter_media_item_imageview = R.id.adapter_media_item_imageview;
		public static final int adapter_media_item_location_text = R.id.adapter_media_item_location_text;
		/**
		 * adapter_media_item_mask is a view id, while adapter_media_item_masked in AppLayoutRes is
		 * a layout id; the names differ by one letter and the values are unrelated.
		 */
		public static final int adapter_media_item_mask = R.id.adapter_media_item_mask;
		public static final int adapter_media_item_price_text = R.id.adapter_media_item_price_text;
		public static final int adapter_media_item_primary_text = R.id.adapter_media_item_primary_text;
		public static final int adapter_media_item_progress = R.id.adapter_media_item_progress;
		public static final int adapter_media_item_resize_helper = R.id.adapter_media_item_resize_helper;
		public static final int adapter_media_item_secondary_text = R.id.adapter_media_item_secondary_text;
		public static final int adapter_media_item_state_text = R.id.adapter_media_item_state_text;
		public static final int adapter_media_item_tertiary_text = R.id.adapter_media_item_tertiary_text;
		public static final int adapter_media_item_textbox_frame = R.id.adapter_media_item_textbox_frame;
		public static final int adapter_media_item_type_hint_image = R.id.adapter_media_item_type_hint_image;
		public static final int adapter_separator_title = R.id.adapter_separator_title;
		public static final int arrow_left = R.id.arrow_left;
		public static final int arrow_right = R.id.arrow_right;
		/**
		 * One id for each of the six parts an Article carries: heading, three subheadings, body
		 * and image.
		 */
		public static final int article_body = R.id.article_body;
		public static final int article_heading = R.id.article_heading;
		public static final int article_image = R.id.article_image;
		public static final int article_subheading1 = R.id.article_subheading1;
		public static final int article_subheading2 = R.id.article_subheading2;
		public static final int article_subheading3 = R.id.article_subheading3;
		/**
		 * authorizeButton and startAuthorizationButton are two different ids; code that looks up
		 * one will not find a view tagged with the other.
		 */
		public static final int authorizeButton = R.id.authorizeButton;
		public static final int button_facebook = R.id.button_facebook;
		public static final int button_share_chooser = R.id.button_share_chooser;
		public static final int button_twitter = R.id.button_twitter;
		public static final int castMiniController = R.id.castMiniController;
		public static final int channelBrowsingView = R.id.channelBrowsingView;
		public static final int channel_number_badge = R.id.channel_number_badge;
		public static final int channel_selector = R.id.channel_selector;
		public static final int channel_selector_root = R.id.channel_selector_root;
		public static final int channel_stuff = R.id.channel_stuff;
		public static final int comment_animator_layer = R.id.comment_animator_layer;
		public static final int comment_body = R.id.comment_body;
		public static final int comment_image = R.id.comment_image;
		public static final int comment_title = R.id.comment_title;
		public static final int comment_view = R.id.comment_view;
		public static final int curtain = R.id.curtain;
		public static final int curtain_buttons = R.id.curtain_buttons;
		public static final int curtain_flipper = R.id.curtain_flipper;
		/**
		 * debug_container and debug_text are view ids, while debug_view in AppLayoutRes is a
		 * layout id; a layout id and a view id never share a value.
		 */
		public static final int debug_container = R.id.debug_container;
		public static final int debug_text = R.id.debug_text;
		public static final int decoration_layer = R.id.decoration_layer;
		public static final int dialog_body = R.id.dialog_body;
		public static final int dialog_header = R.id.dialog_header;
		public static final int dialog_program_progress = R.id.dialog_program_progress;
		public static final int dialog_subheader = R.id.dialog_subheader;
		public static final int empty_view = R.id.empty_view;
		/**
		 * epg_button, player_control_epg_button, player_control_show_epg_button and
		 * video_player_epg_button are four distinct ids; each lookup finds only the view carrying
		 * that exact id.
		 */
		public static final int epg_button = R.id.epg_button;
		public static final int epg_column_header_image = R.id.epg_column_header_image;
		public static final int epg_column_header_text = R.id.epg_column_header_text;
		public static final int epg_empty_view = R.id.epg_empty_view;
		public static final int epg_grid = R.id.epg_grid;
		public static final int epg_header_root = R.id.epg_header_root;
		public static final int epg_list = R.id.epg_list;
		/**
		 * epg_root is both a view id here and a layout id in AppLayoutRes; the two are different
		 * ints of different resource types, so passing one where the other is expected finds
		 * nothing.
		 */
		public static final int epg_root = R.id.epg_root;
		public static final int feed_list = R.id.feed_list;
		public static final int fragment_resizer = R.id.fragment_resizer;
		public static final int horizontal_epg_header = R.id.horizontal_epg_header;
		public static final int horizontal_epg_view = R.id.horizontal_epg_view;
		public static final int imageView1 = R.id.imageView1;
		/**
		 * level1List and level2List are separate ids, as are show_level1_button and
		 * show_level2_button; nothing in R ties a button to a list.
		 */
		public static final int level1List = R.id.level1List;
		public static final int level2List = R.id.level2List;
		public static final int movie_description = R.id.movie_description;
		public static final int movie_duration = R.id.movie_duration;
		public static final int movie_poster = R.id.movie_poster;
		public static final int movie_price = R.id.movie_price;
		public static final int movie_title = R.id.movie_title;
		public static final int movie_year = R.id.movie_year;
		/**
		 * Has the same name as CoreResources.IdRes.okButton but is read here through this module's
		 * R.
		 */
		public static final int okButton = R.id.okButton;
		public static final int pager = R.id.pager;
		public static final int pin = R.id.pin;
		public static final int playButton = R.id.playButton;
		public static final int playFromBeginningButton = R.id.playFromBeginningButton;
		public static final int playVodButton = R.id.playVodButton;
		public static final int player_control = R.id.player_control;
		public static final int player_control_button_panel = R.id.player_control_button_panel;
		public static final int player_control_channel_selector_button = R.id.player_control_channel_selector_button;
		public static final int player_control_duration = R.id.player_control_duration;
		public static final int player_control_elapsed_time = R.id.player_control_elapsed_time;
		public static final int player_control_epg_button = R.id.player_control_epg_button;
		public static final int player_control_fast_forward_button = R.id.player_control_fast_forward_button;
		public static final int player_control_panel = R.id.player_control_panel;
		public static final int player_control_quality_selector = R.id.player_control_quality_selector;
		public static final int player_control_rewind_button = R.id.player_control_rewind_button;
		/**
		 * seek_bar and seek_bar2 are two separate ids; a lookup finds only the one the inflated
		 * layout actually uses.
		 */
		public static final int player_control_seek_bar = R.id.player_control_seek_bar;
		public static final int player_control_seek_bar2 = R.id.player_control_seek_bar2;
		public static final int player_control_seek_bar_root = R.id.player_control_seek_bar_root;
		public static final int player_control_show_epg_button = R.id.player_control_show_epg_button;
		public static final int player_control_text_separator = R.id.player_control_text_separator;
		public static final int player_control_time_text_panel = R.id.player_control_time_text_panel;
		public static final int player_control_toggle_comments_button = R.id.player_control_toggle_comments_button;
		public static final int player_control_toggle_play_pause_button = R.id.player_control_toggle_play_pause_button;
		public static final int player_control_toggle_view_mode_button = R.id.player_control_toggle_view_mode_button;
		public static final int player_control_touch_area = R.id.player_control_touch_area;
		public static final int player_control_video_selector_button = R.id.player_control_video_selector_button;
		public static final int program_description = R.id.program_description;
		public static final int program_duration = R.id.program_duration;
		public static final int program_duration_title = R.id.program_duration_title;
		public static final int program_image = R.id.program_image;
		public static final int program_info = R.id.program_info;
		/**
		 * program_progress, dialog_program_progress and adapter_epg_program_progress are three
		 * distinct ids, so a layout has to carry the one its code looks up.
		 */
		public static final int program_progress = R.id.program_progress;
		public static final int program_start_time = R.id.program_start_time;
		public static final int program_start_time_title = R.id.program_start_time_title;
		public static final int program_title = R.id.program_title;
		public static final int progress_wheel = R.id.progress_wheel;
		public static final int quality_high = R.id.quality_high;
		public static final int quality_low = R.id.quality_low;
		public static final int search_button = R.id.search_button;
		public static final int search_keyword = R.id.search_keyword;
		/**
		 * section_flipper is likewise both a view id here and a layout id in AppLayoutRes, two
		 * different ints.
		 */
		public static final int section_flipper = R.id.section_flipper;
		public static final int settings_button = R.id.settings_button;
		public static final int show_level1_button = R.id.show_level1_button;
		public static final int show_level2_button = R.id.show_level2_button;
		public static final int startAuthorizationButton = R.id.startAuthorizationButton;
		public static final int tableLayout = R.id.tableLayout;
		public static final int textView = R.id.textView;
		public static final int textView1 = R.id.textView1;
		public static final int textView2 = R.id.textView2;
		public static final int tv_info_view = R.id.tv_info_view;
		public static final int video_description = R.id.video_description;
		public static final int video_frame = R.id.video_frame;
		public static final int video_frame_loading_screen_root = R.id.video_frame_loading_screen_root;
		public static final int video_frame_textview = R.id.video_frame_textview;
		public static final int video_frame_videoview = R.id.video_frame_videoview;
		public static final int video_info_body = R.id.video_info_body;
		public static final int video_info_header = R.id.video_info_header;
		public static final int video_info_image = R.id.video_info_image;
		public static final int video_info_root = R.id.video_info_root;
		/**
		 * video_info_sub_header_1 to 3 are separate from article_subheading1 to 3; a layout must
		 * use the ids its code looks up, and the two sets are not interchangeable.
		 */
		public static final int video_info_sub_header_1 = R.id.video_info_sub_header_1;
		public static final int video_info_sub_header_2 = R.id.video_info_sub_header_2;
		public static final int video_info_sub_header_3 = R.id.video_info_sub_header_3;
		public static final int video_player_action_bar = R.id.video_player_action_bar;
		public static final int video_player_comments_button = R.id.video_player_comments_button;
		public static final int video_player_epg_button = R.id.video_player_epg_button;
		public static final int video_player_info_button = R.id.video_player_info_button;
		public static final int video_player_loading_screen_root = R.id.video_player_loading_screen_root;
		public static final int video_player_progressbar = R.id.video_player_progressbar;
		public static final int video_player_rss_button = R.id.video_player_rss_button;
		public static final int video_player_share_button = R.id.video_player_share_button;
		public static final int video_player_stats_button = R.id.video_player_stats_button;
		public static final int video_player_web_button = R.id.video_player_web_button;
		public static final int video_selector = R.id.video_selector;
		public static final int video_selector_fullscreen = R.id.video_selector_fullscreen;
		public static final int video_selector_list = R.id.video_selector_list;
		public static final int video_title = R.id.video_title;
		public static final int webview = R.id.webview;
		public static final int webview_container = R.id.webview_container;
	}
	/**
	 * AppIntRes and AppIntegerRes each hold gallery_unselected_alpha from the same R field, so
	 * either gives the same value through getInteger.
	 */
	public static final class AppIntRes {
		public static final int gallery_unselected_alpha = R.integer.gallery_unselected_alpha;
	}
	public static final class AppIntegerRes {
		public static final int gallery_unselected_alpha = R.integer.gallery_unselected_alpha;
	}
	/**
	 * Layout ids, inflated with a LayoutInflater or passed to setContentView. Names sort as text,
	 * so adapter_media_item_alt_10 to 15 come before alt_2; the number in a name is not its place
	 * in this class.
	 */
	public static final class AppLayoutRes {
		/**
		 * Activity layouts, each passed to setContentView; activity_webview is also in
		 * AppRes.AppLayoutRes with the same value.
		 */
		public static final int activity_auth = R.layout.activity_auth;
		public static final int activity_movie = R.layout.activity_movie;
		public static final int activity_player2 = R.layout.activity_player2;
		public static final int activity_tv_player = R.layout.activity_tv_player;
		public static final int activity_webview = R.layout.activity_webview;
		public static final int activity_youtube_player = R.layout.activity_youtube_player;
		public static final int adapter_epg = R.layout.adapter_epg;
		public static final int adapter_media_item_alt_1 = R.layout.adapter_media_item_alt_1;
		public static final int adapter_media_item_alt_10 = R.layout.adapter_media_item_alt_10;
		public static final int adapter_media_item_alt_11 = R.layout.adapter_media_item_alt_11;
		public static final int adapter_media_item_alt_12 = R.layout.adapter_media_item_alt_12;
		public static final int adapter_media_item_alt_13 = R.layout.adapter_media_item_alt_13;
		public static final int adapter_media_item_alt_15 = R.layout.adapter_media_item_alt_15;
		public static final int adapter_media_item_alt_2 = R.layout.adapter_media_item_alt_2;
		public static final int adapter_media_item_alt_3 = R.layout.adapter_media_item_alt_3;
		public static final int adapter_media_item_alt_4 = R.layout.adapter_media_item_alt_4;
		public static final int adapter_media_item_alt_5 = R.layout.adapter_media_item_alt_5;
		public static final int adapter_media_item_alt_6 = R.layout.adapter_media_item_alt_6;
		public static final int adapter_media_item_alt_7 = R.layout.adapter_media_item_alt_7;
		public static final int adapter_media_item_alt_8 = R.layout.adapter_media_item_alt_8;
		public static final int adapter_media_item_alt_9 = R.layout.adapter_media_item_alt_9;
		public static final int adapter_media_item_box = R.layout.adapter_media_item_box;
		public static final int adapter_media_item_masked = R.layout.adapter_media_item_masked;
		public static final int adapter_separator = R.layout.adapter_separator;
		public static final int adapter_text = R.layout.adapter_text;
		public static final int adapter_tv = R.layout.adapter_tv;
		public static final int button_settings = R.layout.button_settings;
		public static final int button_tab_normal = R.layout.button_tab_normal;
		public static final int debug_view = R.layout.debug_view;
		/**
		 * dialog_channel_selector and dialog_channel_selector2 are separate layouts with separate
		 * ids, as are fragment_media_player and fragment_media_player2; inflating one never brings
		 * in the other.
		 */
		public static final int dialog_channel_selector = R.layout.dialog_channel_selector;
		public static final int dialog_channel_selector2 = R.layout.dialog_channel_selector2;
		public static final int dialog_horizontal_epg = R.layout.dialog_horizontal_epg;
		public static final int dialog_media_item_info = R.layout.dialog_media_item_info;
		public static final int dialog_mini_epg = R.layout.dialog_mini_epg;
		public static final int dialog_video_selector = R.layout.dialog_video_selector;
		/**
		 * epg_column_header, epg_mini, epg_page and epg_root are layouts; the epg_ names in
		 * AppIdRes are view ids and never equal any of these.
		 */
		public static final int epg_column_header = R.layout.epg_column_header;
		public static final int epg_mini = R.layout.epg_mini;
		public static final int epg_page = R.layout.epg_page;
		public static final int epg_root = R.layout.epg_root;
		public static final int fragment_article = R.layout.fragment_article;
		public static final int fragment_cast_player = R.layout.fragment_cast_player;
		public static final int fragment_channel_jumping_badge = R.layout.fragment_channel_jumping_badge;
		public static final int fragment_media_player = R.layout.fragment_media_player;
		public static final int fragment_media_player2 = R.layout.fragment_media_player2;
		public static final int fragment_media_player_tv = R.layout.fragment_media_player_tv;
		public static final int fragment_native_player = R.layout.fragment_native_player;
		public static final int fragment_native_player_list_selector = R.layout.fragment_native_player_list_selector;
		public static final int fragment_tweet = R.layout.fragment_tweet;
		public static final int fragment_webview = R.layout.fragment_webview;
		public static final int persistent_controller = R.layout.persistent_controller;
		public static final int section_ad_table = R.layout.section_ad_table;
		public static final int section_flipper = R.layout.section_flipper;
		public static final int section_gallery = R.layout.section_gallery;
		public static final int section_media_item_table = R.layout.section_media_item_table;
		public static final int section_view_pager = R.layout.section_view_pager;
		public static final int section_webview = R.layout.section_webview;
		public static final int tablerow_placeholder = R.layout.tablerow_placeholder;
		public static final int twitter_view = R.layout.twitter_view;
		public static final int video_info_view = R.layout.video_info_view;
		public static final int web_curtain_view = R.layout.web_curtain_view;
	}
	/**
	 * Menu id, expanded into a Menu with MenuInflater.inflate.
	 */
	public static final class AppMenuRes {
		public static final int menu_player = R.menu.menu_player;
	}
	/**
	 * String ids read with getString. nro_of_columns_in_live_selector and
	 * nro_of_rows_in_live_selector are string resources, so a caller gets text and has to parse a
	 * number from it, unlike nro_of_columns_in_epg in IntegerRes.
	 */
	public static final class AppStringRes {
		public static final int all = R.string.all;
		/**
		 * Same R field as Strings.app_name, so both constants are one int; CoreStringRes.app_name
		 * reads the core package's R instead.
		 */
		public static final int app_name = R.string.app_name;
		public static final int authorization_needed = R.string.authorization_needed;
		public static final int authorization_required_title = R.string.authorization_required_title;
		public static final int buffering = R.string.buffering;
		public static final int button_epg = R.string.button_epg;
		public static final int button_ok = R.string.button_ok;
		public static final int buy_now = R.string.buy_now;
		public static final int channel_unavailable = R.string.channel_unavailable;
		public static final int chromecast_was_stopped = R.string.chromecast_was_stopped;
		public static final int content_age_limited = R.string.content_age_limited;
		public static final int disclaimer_body = R.string.disclaimer_body;
		public static final int error_player = R.string.error_player;
		public static final int error_reason_bad_connectivity = R.string.error_reason_bad_connectivity;
		public static final int error_reason_malformed_data = R.string.error_reason_malformed_data;
		public static final int failed_to_load_data = R.string.failed_to_load_data;
		public static final int genre_movies = R.string.genre_movies;
		public static final int homescreen_already_added = R.string.homescreen_already_added;
		/**
		 * homescreen_file also appears in CoreStringRes, read there through the core package's R.
		 */
		public static final int homescreen_file = R.string.homescreen_file;
		public static final int info_length = R.string.info_length;
		public static final int info_nocontent = R.string.info_nocontent;
		public static final int logged_in_as_text = R.string.logged_in_as_text;
		public static final int message_failed = R.string.message_failed;
		public static final int message_info = R.string.message_info;
		public static final int message_success = R.string.message_success;
		public static final int message_year = R.string.message_year;
		public static final int no_internet_connection = R.string.no_internet_connection;
		public static final int notification_error = R.string.notification_error;
		public static final int nro_of_columns_in_live_selector = R.string.nro_of_columns_in_live_selector;
		public static final int nro_of_rows_in_live_selector = R.string.nro_of_rows_in_live_selector;
		public static final int please_wait = R.string.please_wait;
		public static final int present_time = R.string.present_time;
		public static final int programguide_title = R.string.programguide_title;
		public static final int purchasable_in_future = R.string.purchasable_in_future;
		public static final int purchase_period_has_ended = R.string.purchase_period_has_ended;
		public static final int settings_login = R.string.settings_login;
		public static final int settings_logout = R.string.settings_logout;
		public static final int sharing_default_subject = R.string.sharing_default_subject;
		public static final int syletra_key = R.string.syletra_key;
		public static final int time_ago = R.string.time_ago;
		public static final int timeout = R.string.timeout;
		public static final int too_many_errors = R.string.too_many_errors;
		public static final int unable_to_play = R.string.unable_to_play;
		public static final int unknown_channel_location = R.string.unknown_channel_location;
		public static final int unsupported_playback_capibility = R.string.unsupported_playback_capibility;
		public static final int updating = R.string.updating;
		public static final int watch_now = R.string.watch_now;
		public static final int you_have_a_ticket = R.string.you_have_a_ticket;
	}
	/**
	 * Style ids, passed where a theme or style resource is expected, such as the theme argument of
	 * a Dialog constructor; dialog_borderless has the same value as StyleRes.dialog_borderless.
	 */
	public static final class AppStyleRes {
		public static final int dialog_borderless = R.style.dialog_borderless;
		public static final int dialog_dim = R.style.dialog_dim;
	}
	/**
	 * Dimen ids resolved with getDimension or getDimensionPixelSize. dialog_large_height,
	 * dialog_large_width, padding_section_horizontal and spacer_media_item_horizontal also appear
	 * in CoreResources, read there through the core package's R.
	 */
	public static final class DimenIds {
		public static final int button_min_width = R.dimen.button_min_width;
		public static final int dialog_large_height = R.dimen.dialog_large_height;
		public static final int dialog_large_width = R.dimen.dialog_large_width;
		public static final int font_small = R.dimen.font_small;
		public static final int mini_epg_width = R.dimen.mini_epg_width;
		public static final int padding_section_horizontal = R.dimen.padding_section_horizontal;
		public static final int padding_section_vertical = R.dimen.padding_section_vertical;
		/**
		 * The spacer_ ids are listed alphabetically, so large, medium, small and very_large appear
		 * in that order whatever their sizes.
		 */
		public static final int spacer_large = R.dimen.spacer_large;
		public static final int spacer_media_item_horizontal = R.dimen.spacer_media_item_horizontal;
		public static final int spacer_medium = R.dimen.spacer_medium;
		public static final int spacer_section_vertical = R.dimen.spacer_section_vertical;
		public static final int spacer_small = R.dimen.spacer_small;
		public static final int spacer_very_large = R.dimen.spacer_very_large;
	}
	/**
	 * Same R fields as icon_pause and icon_play in AppDrawableRes, so the two holders give
	 * identical ints.
	 */
	public static final class DrawableIds {
		public static final int icon_pause = R.drawable.icon_pause;
		public static final int icon_play = R.drawable.icon_play;
	}
	/**
	 * An integer resource, read with getInteger as a plain int.
	 */
	public static final class IntegerRes {
		public static final int nro_of_columns_in_epg = R.integer.nro_of_columns_in_epg;
	}
	/**
	 * Holds app_name once more, equal to AppStringRes.app_name.
	 */
	public static final class Strings {
		public static final int app_name = R.string.app_name;
	}
	public static final class StyleRes {
		public static final int dialog_borderless = R.style.dialog_borderless;
	}
	/**
	 * Styleable ids come as a pair: SectionLayout is the attribute array handed to
	 * obtainStyledAttributes, and SectionLayout_supportsDecorations is the position of that
	 * attribute inside the returned TypedArray, passed to its getter with a default.
	 */
	public static final class StyleableIds {
		/**
		 * Assigns the array reference, not a copy, so this field and R.styleable.SectionLayout are
		 * one and the same array.
		 */
		public static final int[] SectionLayout = R.styleable.SectionLayout;
		public static final int SectionLayout_supportsDecorations = R.styleable.SectionLayout_supportsDecorations;
	}
	/**
	 * XML resource id, opened with getResources().getXml or handed to any API that takes an XML
	 * resource id.
	 */
	public static final class Xml {
		public static final int settings = R.xml.settings;
	}
	/**
	 * A lower-case holder with two view ids that AppIdRes also declares; both read the same R
	 * fields.
	 */
	public static final class id {
		public static final int empty_view = R.id.empty_view;
		public static final int video_selector_list = R.id.video_selector_list;
	}
}

/*
 * Gathers integer resource identifiers into four nested holder classes: string, layout, view id
 * and drawable constants. Other code names a resource through one type, such as
 * Resources2.StringRes.app_name. Most entries are hex literals, while a few copy their value from
 * the R class, which resolves from this same package because nothing is imported. The classes hold
 * no state and no methods, so callers read the fields directly and pass the ints to Android calls
 * that take resource ids. Some names repeat across nested classes with different values, so the
 * holder class a caller picks decides which id it gets.
 */
package com.eldelin.fuugo.player.api;

/**
 * Outer container only: it declares no fields of its own, and every constant lives in one of the
 * nested static classes, which are read without any instance of Resources2.
 */
public final class Resources2 {
	/**
	 * String ids. Literal-initialized fields here are constant variables under Java rules, so the
	 * compiler copies their values into any class that reads them. A changed value reaches a
	 * caller only once that caller is recompiled. The literals in this class all begin with
	 * 0x7f0f, which sets them apart from the other holders' ranges.
	 */
	public static final class StringRes {
		/**
		 * Declaration order carries no meaning: search_menu_title (0x7f0f0179) is listed before
		 * app_name (0x7f0f0031), so nothing may assume the fields run in numeric order.
		 */
		public static final int search_menu_title = 0x7f0f0179;
		public static final int status_bar_notification_info_overflow = 0x7f0f0196;
		public static final int app_name = 0x7f0f0031;
		/**
		 * The abc_ strings from abc_action_bar_home_description (0x7f0f0001) to
		 * abc_toolbar_collapse_description (0x7f0f001f) run in unbroken steps of one, each sitting
		 * exactly one above the line before it.
		 */
		public static final int abc_action_bar_home_description = 0x7f0f0001;
		public static final int abc_action_bar_home_description_format = 0x7f0f0002;
		public static final int abc_action_bar_home_subtitle_description_format = 0x7f0f0003;
		public static final int abc_action_bar_up_description = 0x7f0f0004;
		public static final int abc_action_menu_overflow_description = 0x7f0f0005;
		public static final int abc_action_mode_done = 0x7f0f0006;
		public static final int abc_activity_chooser_view_see_all = 0x7f0f0007;
		public static final int abc_activitychooserview_choose_application = 0x7f0f0008;
		public static final int abc_capital_off = 0x7f0f0009;
		public static final int abc_capital_on = 0x7f0f000a;
		public static final int abc_font_family_body_1_material = 0x7f0f000b;
		public static final int abc_font_family_body_2_material = 0x7f0f000c;
		public static final int abc_font_family_button_material = 0x7f0f000d;
		public static final int abc_font_family_caption_material = 0x7f0f000e;
		public static final int abc_font_family_display_1_material = 0x7f0f000f;
		public static final int abc_font_family_display_2_material = 0x7f0f0010;
		public static final int abc_font_family_display_3_material = 0x7f0f0011;
		public static final int abc_font_family_display_4_material = 0x7f0f0012;
		public static final int abc_font_family_headline_material = 0x7f0f0013;
		public static final int abc_font_family_menu_material = 0x7f0f0014;
		public static final int abc_font_family_subhead_material = 0x7f0f0015;
		public static final int abc_font_family_title_material = 0x7f0f0016;
		public static final int abc_search_hint = 0x7f0f0017;
		public static final int abc_searchview_description_clear = 0x7f0f0018;
		public static final int abc_searchview_description_query = 0x7f0f0019;
		public static final int abc_searchview_description_search = 0x7f0f001a;
		public static final int abc_searchview_description_submit = 0x7f0f001b;
		public static final int abc_searchview_description_voice = 0x7f0f001c;
		public static final int abc_shareactionprovider_share_with = 0x7f0f001d;
		public static final int abc_shareactionprovider_share_with_application = 0x7f0f001e;
		public static final int abc_toolbar_collapse_description = 0x7f0f001f;

		/**
		 * These two take their values from R.string instead of a literal, so they follow whatever
		 * the R class holds for present_time and time_ago. Whether they count as compile-time
		 * constants depends on how R declares its fields.
		 */
		public static final int present_time = R.string.present_time;
		public static final int time_ago = R.string.time_ago;
		
		/**
		 * replay and next_up are plain string ids. The drawable ic_replay and the layout
		 * next_up_view live in other holders and carry different numbers, so each must be read
		 * from its own class.
		 */
		public static final int replay = 0x7f0f0175;
		public static final int next_up = 0x7f0f0151;
		/**
		 * The error_report and error_reason entries form one group whose values are close together
		 * but not in declared order: error_report_body is 0x7f0f00c5 yet sits after
		 * error_report_subject at 0x7f0f00ca.
		 */
		public static final int error_report_email_not_set = 0x7f0f00c8;
		public static final int error_report_nro_of_files = 0x7f0f00c9;
		public static final int error_report_subject = 0x7f0f00ca;
		public static final int error_reason_bad_connectivity = 0x7f0f00c3;
		public static final int error_reason_malformed_data = 0x7f0f00c4;
		public static final int error_report_body = 0x7f0f00c5;
		public static final int unable_to_play = 0x7f0f01ab;
	
		/**
		 * error_report_chooser_text (0x7f0f00c6) and error_report_deleted_text (0x7f0f00c7) fill
		 * the gap between error_report_body (0x7f0f00c5) and error_report_email_not_set
		 * (0x7f0f00c8), listed here in reverse numeric order.
		 */
		public static final int error_report_deleted_text = 0x7f0f00c7;
		public static final int error_report_chooser_text = 0x7f0f00c6;
	}

	/**
	 * Layout ids, all literals beginning 0x7f0b except fragment_cast_remote_player, which is
	 * copied from R.layout. These are for inflation calls, not view lookups; the same names under
	 * IdRes hold different numbers.
	 */
	public static final class LayoutRes {
		public static final int abc_alert_dialog_button_bar_material = 0x7f0b000a;
		public static final int abc_activity_chooser_view = 0x7f0b0008;
		public static final int abc_activity_chooser_view_list_item = 0x7f0b0009;
		public static final int abc_action_mode_close_item_material = 0x7f0b0007;
		public static final int abc_select_dialog_material = 0x7f0b001b;
		public static final int abc_action_bar_title_item = 0x7f0b0001;
		public static final int abc_action_menu_layout = 0x7f0b0005;
		public static final int abc_expanded_menu_layout = 0x7f0b000e;
		public static final int abc_action_menu_item_layout = 0x7f0b0004;
		public static final int abc_list_menu_item_radio = 0x7f0b0012;
		public static final int abc_screen_toolbar = 0x7f0b0018;
		public static final int abc_action_bar_up_container = 0x7f0b0002;
		public static final int abc_screen_simple_overlay_action_mode = 0x7f0b0017;
		public static final int abc_screen_simple = 0x7f0b0016;
		public static final int abc_screen_content_include = 0x7f0b0015;
		public static final int abc_action_mode_bar = 0x7f0b0006;
		public static final int abc_action_bar_view_list_nav_layout = 0x7f0b0003;
		public static final int abc_search_dropdown_item_icons_2line = 0x7f0b0019;
		public static final int abc_popup_menu_header_item_layout = 0x7f0b0013;
		public static final int abc_popup_menu_item_layout = 0x7f0b0014;
		public static final int abc_dialog_title_material = 0x7f0b000d;
		public static final int abc_list_menu_item_checkbox = 0x7f0b000f;
		public static final int abc_search_view = 0x7f0b001a;
		public static final int abc_list_menu_item_icon = 0x7f0b0010;
		public static final int abc_list_menu_item_layout = 0x7f0b0011;
		/**
		 * The only layout taken from R.layout instead of written out, so its value follows the R
		 * class and is not bound to the 0x7f0b range the literals share.
		 */
		public static final int fragment_cast_remote_player = R.layout.fragment_cast_remote_player;
		/**
		 * end_view, next_up_view and player_control also exist in IdRes with other values. For
		 * example, next_up_view is 0x7f0b0078 here and 0x7f0800e2 there, so a layout id passed
		 * where a view id is expected names a different resource.
		 */
		public static final int end_view = 0x7f0b005a;
		public static final int next_up_view = 0x7f0b0078;
		public static final int player_control = 0x7f0b008b;
		public static final int abc_alert_dialog_material = 0x7f0b000b;
		public static final int notification_action = 0x7f0b0079;
		public static final int notification_action_tombstone = 0x7f0b007a;
		public static final int notification_media_action = 0x7f0b007b;
		public static final int notification_media_cancel_action = 0x7f0b007c;
		/**
		 * The big media templates are not in numeric order: notification_template_big_media_narrow
		 * is 0x7f0b007f, while notification_template_big_media_custom, listed after it, is
		 * 0x7f0b007e.
		 */
		public static final int notification_template_big_media = 0x7f0b007d;
		public static final int notification_template_big_media_narrow = 0x7f0b007f;
		public static final int notification_template_big_media_custom = 0x7f0b007e;
		public static final int notification_template_big_media_narrow_custom = 0x7f0b0080;
		public static final int notification_template_media = 0x7f0b0084;
		public static final int notification_template_media_custom = 0x7f0b0085;
		public static final int notification_template_custom_big = 0x7f0b0081;
		public static final int notification_template_icon_group = 0x7f0b0082;
		public static final int notification_template_lines_media = 0x7f0b0083;
		public static final int notification_template_part_chronometer = 0x7f0b0086;
		public static final int notification_template_part_time = 0x7f0b0087;
		public static final int select_dialog_item_material = 0x7f0b0096;
		public static final int select_dialog_multichoice_material = 0x7f0b0097;
		public static final int select_dialog_singlechoice_material = 0x7f0b0098;
		public static final int support_simple_spinner_dropdown_item = 0x7f0b009c;
	}

	/**
	 * View ids, used to find views inside an inflated layout. Literals here begin 0x7f08, while
	 * replay_button, countdown, cover_image and title come from R.id instead.
	 */
	public static final class IdRes {
		public static final int expand_activities_button = 0x7f08008f;
		public static final int default_activity_button = 0x7f08006c;
		public static final int image = 0x7f0800a6;
		public static final int list_item = 0x7f0800b0;
		public static final int action_bar_spinner = 0x7f080005;
		public static final int scrollView = 0x7f08012e;
		public static final int title_template = 0x7f080177;
		public static final int expanded_menu = 0x7f080090;
		public static final int alertTitle = 0x7f08002e;
		public static final int progress_circular = 0x7f08011c;
		public static final int text2 = 0x7f080169;
		public static final int checkbox = 0x7f080054;
		public static final int collapseActionView = 0x7f080056;
		public static final int action_bar = 0x7f080001;
		public static final int shortcut = 0x7f08014b;
		public static final int home = 0x7f080098;
		public static final int decor_content_parent = 0x7f08006a;
		public static final int actions = 0x7f080015;
		public static final int icon_group = 0x7f0800a3;
		public static final int up = 0x7f080180;
		public static final int action_context_bar = 0x7f080009;
		public static final int search_plate = 0x7f08013d;
		public static final int multiply = 0x7f0800d9;
		public static final int always = 0x7f08002f;
		public static final int cancel_action = 0x7f08004a;
		public static final int edit_query = 0x7f08007c;
		public static final int none = 0x7f0800e3;
		public static final int line1 = 0x7f0800ad;
		public static final int line3 = 0x7f0800ae;
		public static final int src_in = 0x7f08015b;
		public static final int info = 0x7f0800a9;
		public static final int src_over = 0x7f08015c;
		public static final int end = 0x7f080080;
		public static final int screen = 0x7f08012b;
		public static final int normal = 0x7f0800e4;
		public static final int right_side = 0x7f08012a;
		public static final int textSpacerNoButtons = 0x7f08016b;
		public static final int scrollIndicatorUp = 0x7f08012d;
		public static final int custom = 0x7f080065;
		public static final int scrollIndicatorDown = 0x7f08012c;
		public static final int icon = 0x7f0800a0;
		public static final int topPanel = 0x7f080179;
		public static final int parentPanel = 0x7f0800ed;
		public static final int contentPanel = 0x7f08005c;
		public static final int customPanel = 0x7f080066;
		public static final int listMode = 0x7f0800af;
		public static final int text = 0x7f080168;
		public static final int buttonPanel = 0x7f08003d;
		public static final int right_icon = 0x7f080129;
		public static final int ifRoom = 0x7f0800a5;
		public static final int search_button = 0x7f080132;
		public static final int useLogo = 0x7f080181;
		public static final int action_bar_container = 0x7f080003;
		public static final int withText = 0x7f0801a3;
		public static final int submit_area = 0x7f080163;
		public static final int activity_chooser_view_content = 0x7f080016;
		public static final int search_close_btn = 0x7f080133;
		public static final int search_badge = 0x7f080130;
		public static final int search_go_btn = 0x7f080137;
		public static final int search_edit_frame = 0x7f080135;
		public static final int search_voice_btn = 0x7f08013f;
		public static final int action_bar_root = 0x7f080004;
		public static final int search_src_text = 0x7f08013e;
		public static final int search_mag_icon = 0x7f08013c;
		public static final int search_bar = 0x7f080131;
		public static final int submenuarrow = 0x7f080162;
		public static final int disableHome = 0x7f08007b;
		public static final int showTitle = 0x7f08014e;
		public static final int top = 0x7f080178;
		public static final int progress_horizontal = 0x7f08011d;
		/**
		 * replay_button, countdown and cover_image are view ids read from R.id, so their numbers
		 * come from the R class and are not fixed in this file.
		 */
		public static final int replay_button = R.id.replay_button;
		/**
		 * next_up_view (0x7f0800e2) and end_view (0x7f080083) share names with the LayoutRes
		 * entries 0x7f0b0078 and 0x7f0b005a. The view id selects a view inside a layout, while the
		 * layout id selects the layout itself.
		 */
		public static final int next_up_view = 0x7f0800e2;
		public static final int end_view = 0x7f080083;
		public static final int countdown = R.id.countdown;
		public static final int cover_image = R.id.cover_image;
		public static final int beginning = 0x7f08003a;
		public static final int select_dialog_listview = 0x7f080149;
		public static final int radio = 0x7f080122;
		public static final int homeAsUp = 0x7f080099;
		/**
		 * player_control is likewise a view id distinct from LayoutRes.player_control
		 * (0x7f0b008b). The player_control_ entries that follow carry their own ids and are not
		 * computed from this one.
		 */
		public static final int player_control = 0x7f0800f4;
		public static final int middle = 0x7f0800b9;
		public static final int action_bar_activity_content = 0x7f080002;
		public static final int showCustom = 0x7f08014c;
		public static final int spacer = 0x7f080158;
		public static final int showHome = 0x7f08014d;
		public static final int action_menu_presenter = 0x7f08000d;
		public static final int split_action_bar = 0x7f080159;
		public static final int media_actions = 0x7f0800b7;
		public static final int action_image = 0x7f08000b;
		public static final int action0 = 0x7f080000;
		public static final int notification_main_column = 0x7f0800e6;
		public static final int chronometer = 0x7f080055;
		public static final int time = 0x7f080171;
		public static final int action_divider = 0x7f08000a;
		public static final int action_text = 0x7f080014;
		public static final int notification_background = 0x7f0800e5;
		public static final int status_bar_latest_event_content = 0x7f080160;
		public static final int notification_main_column_container = 0x7f0800e7;
		/**
		 * The player_control_ view ids are grouped by name only. Their values range from
		 * 0x7f0800f5 for player_control_button to 0x7f08010e for player_control_wrapper and are
		 * listed in no numeric order.
		 */
		public static final int player_control_wrapper = 0x7f08010e;
		public static final int player_control_duration = 0x7f0800fb;
		public static final int player_control_elapsed_time = 0x7f0800fc;
		public static final int player_control_seek_bar = 0x7f080103;
		public static final int player_control_button_previous = 0x7f0800f9;
		public static final int player_control_button_play_pause = 0x7f0800f8;
		public static final int player_control_button_next = 0x7f0800f6;
		public static final int player_control_playlist_controls = 0x7f080100;
		public static final int player_control_toggle_view_mode_button = 0x7f08010b;
		public static final int player_control_time_text_panel = 0x7f080108;
		public static final int player_control_text_separator = 0x7f080107;
		public static final int player_control_button = 0x7f0800f5;
		public static final int action_bar_subtitle = 0x7f080006;
		public static final int action_bar_title = 0x7f080007;
		public static final int action_container = 0x7f080008;
		public static final int action_menu_divider = 0x7f08000c;
		public static final int action_mode_bar = 0x7f08000e;
		public static final int action_mode_bar_stub = 0x7f08000f;
		public static final int action_mode_close_button = 0x7f080010;
		public static final int add = 0x7f080029;
		public static final int bottom = 0x7f08003c;
		public static final int end_padder = 0x7f080082;
		public static final int never = 0x7f0800e1;
		public static final int src_atop = 0x7f08015a;
		public static final int tabMode = 0x7f080164;
		/**
		 * title is the last id taken from R.id. Unlike the literal entries, it follows the R
		 * class, so its number is not bound to the range the literals here share.
		 */
		public static final int title = R.id.title;
		public static final int wrap_content = 0x7f0801a4;
	}

	/**
	 * Drawable ids. Literals begin 0x7f07, while ic_pause, ic_minimize and ic_maximize come from
	 * R.drawable.
	 */
	public static final class DrawableRes {
		/**
		 * The abc_ drawables climb by one per line from 0x7f070000, except that 0x7f070014 and
		 * 0x7f07001f to 0x7f070024 are skipped here and appear further down.
		 */
		public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;
		public static final int abc_action_bar_item_background_material = 0x7f070001;
		public static final int abc_btn_borderless_material = 0x7f070002;
		public static final int abc_btn_check_material = 0x7f070003;
		public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070004;
		public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070005;
		public static final int abc_btn_colored_material = 0x7f070006;
		public static final int abc_btn_default_mtrl_shape = 0x7f070007;
		public static final int abc_btn_radio_material = 0x7f070008;
		public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070009;
		public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000a;
		public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000b;
		public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000c;
		public static final int abc_cab_background_internal_bg = 0x7f07000d;
		public static final int abc_cab_background_top_material = 0x7f07000e;
		public static final int abc_cab_background_top_mtrl_alpha = 0x7f07000f;
		public static final int abc_control_background_material = 0x7f070010;
		public static final int abc_dialog_material_background = 0x7f070011;
		public static final int abc_edit_text_material = 0x7f070012;
		public static final int abc_ic_ab_back_material = 0x7f070013;
		public static final int abc_ic_clear_material = 0x7f070015;
		public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070016;
		public static final int abc_ic_go_search_api_material = 0x7f070017;
		public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070018;
		public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070019;
		public static final int abc_ic_menu_overflow_material = 0x7f07001a;
		public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001b;
		public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001c;
		public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001d;
		public static final int abc_ic_search_api_material = 0x7f07001e;
		public static final int abc_ic_voice_search_api_material = 0x7f070025;
		public static final int abc_item_background_holo_dark = 0x7f070026;
		public static final int abc_item_background_holo_light = 0x7f070027;
		public static final int abc_list_divider_mtrl_alpha = 0x7f070028;
		public static final int abc_list_focused_holo = 0x7f070029;
		public static final int abc_list_longpressed_holo = 0x7f07002a;
		public static final int abc_list_pressed_holo_dark = 0x7f07002b;
		public static final int abc_list_pressed_holo_light = 0x7f07002c;
		public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002d;
		public static final int abc_list_selector_background_transition_holo_light = 0x7f07002e;
		public static final int abc_list_selector_disabled_holo_dark = 0x7f07002f;
		public static final int abc_list_selector_disabled_holo_light = 0x7f070030;
		public static final int abc_list_selector_holo_dark = 0x7f070031;
		public static final int abc_list_selector_holo_light = 0x7f070032;
		public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070033;
		public static final int abc_popup_background_mtrl_mult = 0x7f070034;
		public static final int abc_ratingbar_indicator_material = 0x7f070035;
		public static final int abc_ratingbar_material = 0x7f070036;
		public static final int abc_ratingbar_small_material = 0x7f070037;
		public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070038;
		public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070039;
		public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003a;
		public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003b;
		public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003c;
		public static final int abc_seekbar_thumb_material = 0x7f07003d;
		public static final int abc_seekbar_tick_mark_material = 0x7f07003e;
		public static final int abc_seekbar_track_material = 0x7f07003f;
		public static final int abc_spinner_mtrl_am_alpha = 0x7f070040;
		public static final int abc_spinner_textfield_background_material = 0x7f070041;
		public static final int abc_switch_thumb_material = 0x7f070042;
		public static final int abc_switch_track_mtrl_alpha = 0x7f070043;
		public static final int abc_tab_indicator_material = 0x7f070044;
		public static final int abc_tab_indicator_mtrl_alpha = 0x7f070045;
		public static final int abc_text_cursor_material = 0x7f070046;
		public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070047;
		public static final int abc_text_select_handle_left_mtrl_light = 0x7f070048;
		public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070049;
		public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07004a;
		public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07004b;
		public static final int abc_text_select_handle_right_mtrl_light = 0x7f07004c;
		public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004d;
		public static final int abc_textfield_default_mtrl_alpha = 0x7f07004e;
		public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07004f;
		public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070050;
		public static final int abc_textfield_search_material = 0x7f070051;
		/**
		 * The notification drawables run in unbroken steps of one from 0x7f07017f for
		 * notification_action_background to 0x7f07018a for notify_panel_notification_icon_bg.
		 */
		public static final int notification_action_background = 0x7f07017f;
		public static final int notification_bg = 0x7f070180;
		public static final int notification_bg_low = 0x7f070181;
		public static final int notification_bg_low_normal = 0x7f070182;
		public static final int notification_bg_low_pressed = 0x7f070183;
		public static final int notification_bg_normal = 0x7f070184;
		public static final int notification_bg_normal_pressed = 0x7f070185;
		public static final int notification_icon_background = 0x7f070186;
		public static final int notification_template_icon_bg = 0x7f070187;
		public static final int notification_template_icon_low_bg = 0x7f070188;
		public static final int notification_tile_bg = 0x7f070189;
		public static final int notify_panel_notification_icon_bg = 0x7f07018a;
		/**
		 * ic_play is a fixed literal, while ic_pause on the next line is read from R.drawable.
		 * Code that toggles between the two gets one number set in this file and one set by R.
		 */
		public static final int ic_play = 0x7f070133;
		public static final int ic_pause = R.drawable.ic_pause;
		public static final int custom_spinning_wheel = 0x7f070084;
		public static final int ic_replay = 0x7f070134;
		/**
		 * selector_player_button and its idle and pressed shapes are three separate ids. Nothing
		 * in this class ties them together, so renumbering one leaves the others unchanged.
		 */
		public static final int selector_player_button = 0x7f0701a1;
		public static final int shape_player_button_idle = 0x7f0701da;
		public static final int shape_player_button_pressed = 0x7f0701db;
		public static final int ic_seekbar_thumb = 0x7f070135;
		public static final int abc_vector_test = 0x7f070052;
		/**
		 * ic_minimize and ic_maximize are both read from R.drawable, so neither value is fixed in
		 * this file.
		 */
		public static final int ic_minimize = R.drawable.ic_minimize;
		public static final int ic_maximize = R.drawable.ic_maximize;
		/**
		 * The star drawables are not in numeric order: abc_ic_star_black_16dp is 0x7f07001f, the
		 * 36dp one 0x7f070020 and the 48dp one 0x7f070021, with the half stars at 0x7f070022 to
		 * 0x7f070024.
		 */
		public static final int abc_ic_star_half_black_16dp = 0x7f070022;
		public static final int abc_ic_star_black_16dp = 0x7f07001f;
		public static final int abc_ic_star_half_black_36dp = 0x7f070023;
		public static final int abc_ic_star_half_black_48dp = 0x7f070024;
		public static final int abc_ic_star_black_48dp = 0x7f070021;
		public static final int abc_ic_star_black_36dp = 0x7f070020;
		public static final int seekbar_progress = 0x7f07018f;
		/**
		 * selector_seekbar_thumb (0x7f0701a4) and the idle and pressed shape_seekbar_thumb entries
		 * (0x7f0701e0, 0x7f0701e1) are distinct from ic_seekbar_thumb (0x7f070135). No field here
		 * links a selector to its shapes.
		 */
		public static final int selector_seekbar_thumb = 0x7f0701a4;
		public static final int ic_stop = 0x7f07013a;
		public static final int shape_seekbar_thumb_idle = 0x7f0701e0;
		public static final int shape_seekbar_thumb_pressed = 0x7f0701e1;
		/**
		 * abc_ic_arrow_drop_right_black_24dp (0x7f070014) falls between abc_ic_ab_back_material
		 * (0x7f070013) and abc_ic_clear_material (0x7f070015) in value, though it is listed last.
		 */
		public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070014;
		

	}
}

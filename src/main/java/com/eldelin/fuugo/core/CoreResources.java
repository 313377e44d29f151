/*
 * Exposes the core library's resource ids through nested holder classes, one group per resource
 * kind, so other code can name an id such as CoreStringRes.app_name instead of going to R itself.
 * Each field is static and final and takes its value from the matching field of this package's R,
 * so the two are equal ints. The holders have no methods and no other state, and a new resource
 * becomes reachable here only once a field pointing at its R entry is added.
 */
package com.eldelin.fuugo.core;

/**
 * Resource ids of the core library, grouped by resource type; each constant names its entry in R.
 */
public final class CoreResources {
	/**
	 * Boolean flag ids; getResources().getBoolean reads the flag, whose value lives in the
	 * resource files, not in this class.
	 */
	public static final class CoreBoolRes {
		public static final int cfg_geolocation_enabled = R.bool.cfg_geolocation_enabled;
		public static final int cfg_google_tracker_enabled = R.bool.cfg_google_tracker_enabled;
		public static final int cfg_only_share_url = R.bool.cfg_only_share_url;
		public static final int cfg_push_notifications_enabled = R.bool.cfg_push_notifications_enabled;
		public static final int cfg_smart_memory_enabled = R.bool.cfg_smart_memory_enabled;
		public static final int cfg_strict_mode_enabled = R.bool.cfg_strict_mode_enabled;
		public static final int cfg_subscription_block_enabled = R.bool.cfg_subscription_block_enabled;
		public static final int cfg_use_homescreen_json = R.bool.cfg_use_homescreen_json;
	}
	/**
	 * String ids, read with getString. product_width_percent and promo_width_percent are string
	 * resources even though their names speak of percent, so a caller gets text and has to parse
	 * any number from it.
	 */
	public static final class CoreStringRes {
		public static final int activate = R.string.activate;
		public static final int activation_code_body = R.string.activation_code_body;
		public static final int activation_code_title = R.string.activation_code_title;
		public static final int app_domain_url = R.string.app_domain_url;
		public static final int app_name = R.string.app_name;
		public static final int arg_activation_code_authorizator = R.string.arg_activation_code_authorizator;
		public static final int arg_hardcoded = R.string.arg_hardcoded;
		public static final int arg_loginwall = R.string.arg_loginwall;
		public static final int arg_mac_authorizator = R.string.arg_mac_authorizator;
		public static final int arg_mac_authorizator_access_token = R.string.arg_mac_authorizator_access_token;
		public static final int arg_mac_authorizator_restricted_token = R.string.arg_mac_authorizator_restricted_token;
		public static final int arg_mac_authorizator_server = R.string.arg_mac_authorizator_server;
		public static final int arg_octoshape_paywall = R.string.arg_octoshape_paywall;
		public static final int arg_paywall = R.string.arg_paywall;
		public static final int cfg_authentication = R.string.cfg_authentication;
		public static final int cfg_authorizator = R.string.cfg_authorizator;
		/**
		 * Ids of the strings that incoming message types are compared with; changing those
		 * resource texts changes which types match.
		 */
		public static final int csm_message_type_blocked = R.string.csm_message_type_blocked;
		public static final int csm_message_type_update_required = R.string.csm_message_type_update_required;
		public static final int development_homescreen_base_url = R.string.development_homescreen_base_url;
		public static final int homescreen_file = R.string.homescreen_file;
		public static final int homescreen_url = R.string.homescreen_url;
		public static final int messages_exit = R.string.messages_exit;
		public static final int product_width_percent = R.string.product_width_percent;
		public static final int promo_width_percent = R.string.promo_width_percent;
		public static final int push_notification_sender_id = R.string.push_notification_sender_id;
		public static final int shareable_text_template = R.string.shareable_text_template;
		public static final int stream_password = R.string.stream_password;
		public static final int url_to_share = R.string.url_to_share;
	}
	/**
	 * Dialog size ids; as dimen resources they are resolved with getDimension or
	 * getDimensionPixelSize and can differ between device configurations.
	 */
	public static final class DimenRes {
		public static final int dialog_height = R.dimen.dialog_height;
		public static final int dialog_large_height = R.dimen.dialog_large_height;
		public static final int dialog_large_width = R.dimen.dialog_large_width;
		public static final int dialog_width = R.dimen.dialog_width;
	}
	/**
	 * Drawable ids, turned into a Drawable through getDrawable or set on a view as image or
	 * background.
	 */
	public static final class DrawableRes {
		public static final int background_login_dialog = R.drawable.background_login_dialog;
		public static final int banner = R.drawable.banner;
		public static final int icon_info = R.drawable.icon_info;
	}
	/**
	 * View ids for findViewById, which returns null when the inflated layout has no view with that
	 * id.
	 */
	public static final class IdRes {
		public static final int cancelButton = R.id.cancelButton;
		public static final int detailsButton = R.id.detailsButton;
		public static final int dialog_background = R.id.dialog_background;
		public static final int dialog_error_body = R.id.dialog_error_body;
		public static final int dialog_error_details = R.id.dialog_error_details;
		public static final int dialog_error_title = R.id.dialog_error_title;
		public static final int dialog_error_top_spacer = R.id.dialog_error_top_spacer;
		public static final int dialog_simple_body = R.id.dialog_simple_body;
		public static final int dialog_simple_title = R.id.dialog_simple_title;
		public static final int dialog_text_input = R.id.dialog_text_input;
		public static final int login_chooser_dock = R.id.login_chooser_dock;
		public static final int okButton = R.id.okButton;
	}
	/**
	 * Read through getInteger as a plain int; the name gives the unit as milliseconds.
	 */
	public static final class IntegerRes {
		public static final int homescreen_load_timeout_in_ms = R.integer.homescreen_load_timeout_in_ms;
	}
	/**
	 * Layout ids, inflated with a LayoutInflater or passed to setContentView to build a view tree.
	 */
	public static final class LayoutRes {
		public static final int dialog_error = R.layout.dialog_error;
		public static final int dialog_input = R.layout.dialog_input;
		public static final int dialog_login = R.layout.dialog_login;
		public static final int dialog_simple_2 = R.layout.dialog_simple_2;
	}
	/**
	 * Styleable ids come as a pair: Fonts is the attribute array handed to obtainStyledAttributes,
	 * and Fonts_font is the position of the font attribute inside the TypedArray it returns.
	 */
	public static final class Styleable {
		/**
		 * Assigns the array reference, not a copy, so this field and R.styleable.Fonts are one and
		 * the same array.
		 */
		public static final int[] Fonts = R.styleable.Fonts;
		public static final int Fonts_font = R.styleable.Fonts_font;
	}
	/**
	 * XML resource id, opened with getResources().getXml as an XmlResourceParser.
	 */
	public static final class XmlRes {
		public static final int app_tracker = R.xml.app_tracker;
	}
	/**
	 * A second holder of dimen ids beside DimenRes; the two share no names, so each of these ids
	 * is declared once in this class.
	 */
	public static final class dimen {
		public static final int media_item_focus_border_width = R.dimen.media_item_focus_border_width;
		public static final int padding_section_horizontal = R.dimen.padding_section_horizontal;
		public static final int page_margin_horizontal = R.dimen.page_margin_horizontal;
		public static final int spacer_media_item_horizontal = R.dimen.spacer_media_item_horizontal;
	}
	/**
	 * Integer ids, beside IntegerRes. Fields are listed alphabetically, so the five bitmap height
	 * ids all come before the five width ids, and the order of the nro_of_columns ids says nothing
	 * about their values.
	 */
	public static final class integer {
		public static final int bitmap_aspect_ratio_height_v1 = R.integer.bitmap_aspect_ratio_height_v1;
		public static final int bitmap_aspect_ratio_height_v2 = R.integer.bitmap_aspect_ratio_height_v2;
		public static final int bitmap_aspect_ratio_height_v3 = R.integer.bitmap_aspect_ratio_height_v3;
		public static final int bitmap_aspect_ratio_height_v4 = R.integer.bitmap_aspect_ratio_height_v4;
		public static final int bitmap_aspect_ratio_height_v5 = R.integer.bitmap_aspect_ratio_height_v5;
		public static final int bitmap_aspect_ratio_width_v1 = R.integer.bitmap_aspect_ratio_width_v1;
		public static final int bitmap_aspect_ratio_width_v2 = R.integer.bitmap_aspect_ratio_width_v2;
		public static final int bitmap_aspect_ratio_width_v3 = R.integer.bitmap_aspect_ratio_width_v3;
		public static final int bitmap_aspect_ratio_width_v4 = R.integer.bitmap_aspect_ratio_width_v4;
		public static final int bitmap_aspect_ratio_width_v5 = R.integer.bitmap_aspect_ratio_width_v5;
		public static final int nro_of_columns_enormous = R.integer.nro_of_columns_enormous;
		public static final int nro_of_columns_large = R.integer.nro_of_columns_large;
		public static final int nro_of_columns_lilliputian = R.integer.nro_of_columns_lilliputian;
		public static final int nro_of_columns_medium = R.integer.nro_of_columns_medium;
		public static final int nro_of_columns_molecular = R.integer.nro_of_columns_molecular;
		public static final int nro_of_columns_small = R.integer.nro_of_columns_small;
		public static final int nro_of_columns_tiny = R.integer.nro_of_columns_tiny;
		public static final int nro_of_columns_very_small = R.integer.nro_of_columns_very_small;
		public static final int pager_nro_of_columns_medium = R.integer.pager_nro_of_columns_medium;
		public static final int pager_nro_of_columns_small = R.integer.pager_nro_of_columns_small;
		public static final int pager_nro_of_rows = R.integer.pager_nro_of_rows;
	}
}

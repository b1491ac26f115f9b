package ru.pelraro.widget;

public final class R {
	
	public static final class attr {
		public static final int aim_type = 0x7f01000b;
		public static final int ptrAdapterViewBackground = 0x7f01000c;
		public static final int ptrHeaderBackground = 0x7f01000d;
		public static final int ptrHeaderSubTextColor = 0x7f01000f;
		public static final int ptrHeaderTextColor = 0x7f01000e;
		public static final int ptrMode = 0x7f010010;
		public static final int si_hasCheckBox = 0x7f010003;
		public static final int si_hasPadding = 0x7f010004;
		public static final int si_sub = 0x7f010002;
		public static final int si_title = 0x7f010001;
		public static final int tm_center_logo = 0x7f010009;
		public static final int tm_center_subtext = 0x7f01000a;
		public static final int tm_center_text = 0x7f010008;
		public static final int tm_left_btn = 0x7f010006;
		public static final int tm_right_btn = 0x7f010007;
		public static final int topmenu_style = 0x7f010005;
		public static final int ts_title = 0x7f010000;
	}

	public static final class color {
		public static final int articleBackground = 0x7f070014;
		public static final int articleTabContentBackground = 0x7f070015;
		public static final int blueText = 0x7f070008;
		public static final int chooserDialogFrame = 0x7f07000d;
		public static final int chooserDialogListDivider = 0x7f07000c;
		public static final int commentsGrey = 0x7f070013;
		public static final int currency_down = 0x7f070017;
		public static final int currency_up = 0x7f070016;
		public static final int grayBlueText = 0x7f07000b;
		public static final int grayText = 0x7f07000a;
		public static final int indicatorBackground = 0x7f070002;
		public static final int mainListSelector = 0x7f07000f;
		public static final int mapp_gray = 0x7f070019;
		public static final int mapp_light_gray = 0x7f07001a;
		public static final int mapp_nocolor = 0x7f07001b;
		public static final int orangeText = 0x7f070009;
		public static final int settingsDelimiter = 0x7f070011;
		public static final int settingsDivider = 0x7f070012;
		public static final int settingsMainText = 0x7f070010;
		public static final int sideBarListBackground = 0x7f070003;
		public static final int sideBarListDivider = 0x7f070004;
		public static final int sideBarListSelector = 0x7f070006;
		public static final int sideBarListText = 0x7f070005;
		public static final int sideBarLoadmoreText = 0x7f070007;
		public static final int subRubricSelectorFieldStroke = 0x7f07000e;
		public static final int topMenuBackground = 0x7f070000;
		public static final int topMenuDelimiter = 0x7f070001;
		public static final int widget_white = 0x7f070018;
	}

	public static final class dimen {
		public static final int chooser_dialog_text_size = 0x7f080003;
		public static final int settings_item_height = 0x7f080002;
		public static final int topmenu_height = 0x7f080001;
		public static final int widget_weather_image_size = 0x7f080000;
	}

	public static final class drawable {
		public static final int actionbar_without_shadow = 0x7f020003;
		public static final int btn_blue = 0x7f020030;
		public static final int btn_blue_ = 0x7f020031;
		public static final int btn_blue_xml = 0x7f020032;
		public static final int btn_check_ = 0x7f020033;
		public static final int btn_check_active = 0x7f020034;
		public static final int btn_check_passive = 0x7f020035;
		public static final int btn_check_passive_ = 0x7f020036;
		public static final int checkbox_xml = 0x7f02004f;
		public static final int chooser_dialog_background = 0x7f020050;
		public static final int chooser_dialog_content_background = 0x7f020051;
		public static final int field_text_edit_search = 0x7f020056;
		public static final int ic_action_search = 0x7f020059;
		public static final int ic_launcher = 0x7f02005d;
		public static final int icn_arrow_list = 0x7f020063;
		public static final int icn_search = 0x7f020077;
		public static final int mail_app_spinner = 0x7f020081;
		public static final int main_list_selector = 0x7f020082;
		public static final int subrubric_selector_field = 0x7f02009c;
		public static final int white_frame = 0x7f0200a6;
		public static final int widget_arrow_down = 0x7f0200a7;
		public static final int widget_arrow_up = 0x7f0200a8;
		public static final int widget_left_bg = 0x7f0200a9;
		public static final int widget_left_verge = 0x7f0200aa;
		public static final int widget_load_bg = 0x7f0200ab;
		public static final int widget_logo = 0x7f0200ac;
		public static final int widget_news_bg = 0x7f0200ad;
		public static final int widget_placeholder = 0x7f0200ae;
		public static final int widget_preview1x4 = 0x7f0200af;
		public static final int widget_reload = 0x7f0200b0;
		public static final int widget_right_bg = 0x7f0200b1;
		public static final int widget_right_verge = 0x7f0200b2;
		public static final int widget_update_progress = 0x7f0200b3;
		public static final int widget_white_drawable = 0x7f0200b4;
	}

	public static final class id {
		public static final int animation_layout_blockingFrame = 0x7f060009;
		public static final int animation_layout_content = 0x7f060008;
		public static final int animation_layout_sidebar = 0x7f060007;
		public static final int big = 0x7f060001;
		public static final int both = 0x7f060006;
		public static final int but_delim = 0x7f0600f6;
		public static final int button_block = 0x7f060051;
		public static final int checkbox = 0x7f0600cd;
		public static final int image_load_progress = 0x7f0600fc;
		public static final int image_progress_logo = 0x7f0600fd;
		public static final int left_icon = 0x7f06007c;
		public static final int left_verge = 0x7f0600f5;
		public static final int list = 0x7f060067;
		public static final int name = 0x7f060033;
		public static final int news_block = 0x7f0600fa;
		public static final int news_icon = 0x7f0600fb;
		public static final int news_next = 0x7f0600f8;
		public static final int news_prev = 0x7f0600f7;
		public static final int news_text = 0x7f0600fe;
		public static final int newsbloc_delim = 0x7f06000f;
		public static final int newsbloc_img = 0x7f060013;
		public static final int newsbloc_preview = 0x7f060012;
		public static final int newsbloc_rubric = 0x7f060014;
		public static final int newsbloc_source = 0x7f060010;
		public static final int newsbloc_storeDate = 0x7f060016;
		public static final int newsbloc_time = 0x7f06000e;
		public static final int newsbloc_title = 0x7f060011;
		public static final int newsbloc_type = 0x7f060015;
		public static final int none = 0x7f060002;
		public static final int pullDownFromTop = 0x7f060004;
		public static final int pullUpFromBottom = 0x7f060005;
		public static final int right_verge = 0x7f0600f9;
		public static final int searchBox = 0x7f0600cc;
		public static final int searchContainer = 0x7f0600a1;
		public static final int settingsItem_checkBox = 0x7f060019;
		public static final int settingsItem_sub = 0x7f06001b;
		public static final int settingsItem_title = 0x7f06001a;
		public static final int small = 0x7f060000;
		public static final int text = 0x7f060068;
		public static final int title = 0x7f060043;
		public static final int topmenu = 0x7f060041;
		public static final int topmenu_centerLogo = 0x7f060021;
		public static final int topmenu_centerText = 0x7f060020;
		public static final int topmenu_citiesBtn = 0x7f06000a;
		public static final int topmenu_leftBtn = 0x7f06001c;
		public static final int topmenu_leftDelim = 0x7f06001d;
		public static final int topmenu_rightBtn = 0x7f06001e;
		public static final int topmenu_rightDelim = 0x7f06001f;
		public static final int topmenu_settingsBtn = 0x7f06000c;
		public static final int topmenu_shareBtn = 0x7f06000b;
		public static final int topmenu_sideBarBtn = 0x7f06000d;
		public static final int topselector = 0x7f060066;
		public static final int topselector_selector = 0x7f060018;
		public static final int topselector_title = 0x7f060017;
		public static final int transparent = 0x7f060003;
		public static final int weather_block = 0x7f0600f2;
		public static final int weather_icon = 0x7f0600f3;
		public static final int weather_text = 0x7f0600f4;
		public static final int widgetAutoSwitch = 0x7f060100;
		public static final int widgetRubrics = 0x7f060101;
		public static final int widgetWeather = 0x7f0600ff;
	}

	public static final class integer {
		public static final int widget_text_lines = 0x7f090000;
	}

	public static final class layout {
		public static final int chooser_dialog = 0x7f03000f;
		public static final int chooser_dialog_item = 0x7f030010;
		public static final int custom_progress = 0x7f03001d;
		public static final int rubric_item = 0x7f03004b;
		public static final int select_city = 0x7f03004e;
		public static final int select_city_item = 0x7f03004f;
		public static final int select_rubric_activity = 0x7f030050;
		public static final int settings_item = 0x7f030053;
		public static final int top_selector = 0x7f03005e;
		public static final int topmenu_select_city = 0x7f030060;
		public static final int topmenu_txt_cities = 0x7f030064;
		public static final int widget_init_4x4 = 0x7f030065;
		public static final int widget_layout_1x4 = 0x7f030066;
		public static final int widget_layout_4x4 = 0x7f030067;
		public static final int widget_settings_activity = 0x7f030068;
	}

	public static final class string {
		public static final int app_name = 0x7f0a0000;
		public static final int no = 0x7f0a000b;
		public static final int noNetwork = 0x7f0a000c;
		public static final int select_city_title = 0x7f0a0009;
		public static final int select_country_title = 0x7f0a0007;
		public static final int select_state_title = 0x7f0a0008;
		public static final int sideBar_searchHint = 0x7f0a0006;
		public static final int yes = 0x7f0a000a;
		public static final int settingsDelim_widget = 0x7f0a0011;
		public static final int settingsItem_widgetAutoSwitch = 0x7f0a0013;
		public static final int settingsItem_widgetRubrics = 0x7f0a0014;
		public static final int settingsItem_widgetWeather = 0x7f0a0012;
		public static final int settings_cities = 0x7f0a000f;
		public static final int settings_display = 0x7f0a0010;
		public static final int settings_title = 0x7f0a000e;
		public static final int widget_autoswitch_0 = 0x7f0a0001;
		public static final int widget_autoswitch_3 = 0x7f0a0002;
		public static final int widget_autoswitch_5 = 0x7f0a0003;
		public static final int widget_autoswitch_10 = 0x7f0a0004;
		public static final int widget_autoswitch_30 = 0x7f0a0005;
		public static final int rubric_settings = 0x7f0a000d;
	}

	public static final class style {
		public static final int AppTheme = 0x7f0b0000;
		public static final int ChooserDialog = 0x7f0b000b;
		public static final int CustomDialogTheme = 0x7f0b0009;
		public static final int Settings = 0x7f0b0001;
		public static final int SettingsLine = 0x7f0b000a;
		public static final int Settings_Delimiter = 0x7f0b0002;
		public static final int Settings_Item = 0x7f0b0003;
		public static final int Settings_Item_Sub = 0x7f0b0005;
		public static final int Settings_Item_Title = 0x7f0b0004;
		public static final int TopMenu = 0x7f0b0006;
		public static final int TopMenu_Font = 0x7f0b0007;
		public static final int TopMenu_Frame = 0x7f0b0008;
	}

	public static final class styleable {
		public static final int[] AdjustImageView = { 0x7f01000b };
		public static final int AdjustImageView_aim_type = 0x00000000;
		/** Attributes that can be used with a PullToRefresh. */
		public static final int[] PullToRefresh = { 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
				0x7f010012, 0x7f010013, 0x7f010014 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000000;
		public static final int PullToRefresh_ptrHeaderBackground = 0x00000001;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000003;
		public static final int PullToRefresh_ptrHeaderTextColor = 0x00000002;
		public static final int PullToRefresh_ptrMode = 0x00000004;
		public static final int[] SettingsItem = { 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
		public static final int SettingsItem_si_hasCheckBox = 0x00000002;
		public static final int SettingsItem_si_hasPadding = 0x00000003;
		public static final int SettingsItem_si_sub = 0x00000001;
		public static final int SettingsItem_si_title = 0x00000000;
		public static final int[] TopMenu = { 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a };
		public static final int TopMenu_tm_center_logo = 0x00000004;
		public static final int TopMenu_tm_center_subtext = 0x00000005;
		public static final int TopMenu_tm_center_text = 0x00000003;
		public static final int TopMenu_tm_left_btn = 0x00000001;
		public static final int TopMenu_tm_right_btn = 0x00000002;
		public static final int TopMenu_topmenu_style = 0x00000000;
		public static final int[] TopSelector = { 0x7f010000 };
		public static final int TopSelector_ts_title = 0x00000000;
	}

	public static final class xml {
		public static final int widget1x4 = 0x7f050000;
		public static final int widget4x4 = 0x7f050001;
	}
}

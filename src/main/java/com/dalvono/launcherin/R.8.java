package com.dalvono.launcherin;

public final class R {

	public static final class string {
		public static final int userfeedback_too_much_bug=0x7f0a0352;

		public static final int userfeedback_write_your_opinion = 0x7f0a0353;

		public static final int userfeedback_your_address_info = 0x7f0a0354;

		public static final int userfeedback_your_face_problem_info = 0x7f0a0355;

		public static final int userfeedback_your_opinion = 0x7f0a0356;

		public static final int valid_phonenumber=0x7f0a0089;

		public static final int verifycode_hint_code=0x7f0a00de;

		public static final int verifycode_hint_invite=0x7f0a00e1;

		public static final int verifycode_hint_pwd=0x7f0a00df;

		public static final int verifycode_hint_pwd_confirm=0x7f0a00e0;

		public static final int verifycode_label_noreceive=0x7f0a00e2;

		public static final int version=0x7f0a007a;

		public static final int version_check=0x7f0a007b;

		public static final int version_update_title=0x7f0a0357;

		public static final int video_complete=0x7f0a00ef;

		public static final int view_tab_main_tab_1=0x7f0a0004;

		public static final int view_tab_main_tab_2=0x7f0a0005;

		public static final int view_tab_main_tab_3=0x7f0a0006;

		public static final int view_tab_main_tab_4=0x7f0a0007;

		public static final int vkontakte=0x7f0a016d;

		public static final int wait_reset=0x7f0a0358;

		public static final int wait_workspace_load=0x7f0a0359;

		public static final int wall_pic_loadmore=0x7f0a035a;

		public static final int wallpaper=0x7f0a003c;

		public static final int wallpaper_installed=0x7f0a0002;

		public static final int wallpaper_instructions=0x7f0a035b;

		public static final int wallpaper_native_downloaded_wallpapers=0x7f0a0041;

		public static final int wallpaper_native_gallery=0x7f0a003d;

		public static final int wallpaper_native_gallery_description=0x7f0a003e;

		public static final int wallpaper_native_goto_online=0x7f0a003f;

		public static final int wallpaper_native_goto_online_description=0x7f0a0040;

		public static final int warning=0x7f0a0033;

		public static final int web_search=0x7f0a018d;

		public static final int web_search_settings=0x7f0a018c;

		public static final int website=0x7f0a0146;

		public static final int wechat=0x7f0a0156;

		public static final int wechat_client_inavailable=0x7f0a0148;

		public static final int wechatfavorite=0x7f0a0158;

		public static final int wechatmoments=0x7f0a0157;

		public static final int wednesday=0x7f0a0416;

		public static final int weibo_oauth_regiseter=0x7f0a0145;

		public static final int weibo_upload_content=0x7f0a0147;

		public static final int whatsapp=0x7f0a0176;

		public static final int whatsapp_client_inavailable=0x7f0a0151;

		public static final int whatsnew_lock_content=0x7f0a038f;

		public static final int whatsnew_lock_title=0x7f0a0390;

		public static final int whatsnews_enter=0x7f0a035c;

		public static final int whatsnews_news_func1_title=0x7f0a035f;

		public static final int whatsnews_news_func2_title=0x7f0a0360;

		public static final int whatsnews_news_func3_desc_center=0x7f0a0361;

		public static final int whatsnews_news_func3_title=0x7f0a0391;

		public static final int whatsnews_news_func_desc1_center=0x7f0a035d;

		public static final int whatsnews_news_func_desc2_center=0x7f0a035e;

		public static final int whatsnews_subtitle_new_default_theme=0x7f0a0362;

		public static final int whatsnews_title_new_default_theme=0x7f0a0363;

		public static final int whatsnews_use_new_default_theme=0x7f0a0364;

		public static final int white_list_title=0x7f0a0365;

		public static final int widget_dims_format=0x7f0a0366;

		public static final int widget_diy_theme=0x7f0a0367;

		public static final int widgets_tab_label=0x7f0a03cd;

		public static final int workspace_cling_move_item=0x7f0a03e8;

		public static final int workspace_cling_open_all_apps=0x7f0a03e9;

		public static final int workspace_cling_title=0x7f0a03e7;

		public static final int workspace_row_4x4=0x7f0a0368;

		public static final int workspace_row_4x5=0x7f0a0369;

		public static final int workspace_row_row5_2_row4_content=0x7f0a036a;

		public static final int workspace_row_row5_2_row4_title=0x7f0a036b;

		public static final int workspace_scroll_format=0x7f0a036c;

		public static final int yixin=0x7f0a016f;

		public static final int yixin_client_inavailable=0x7f0a014d;

		public static final int yixinmoments=0x7f0a0170;

		public static final int youdao=0x7f0a0163;

		public static final int zoom_dialog_message=0x7f0a036d;

		public static final int zoom_dialog_title=0x7f0a036e;

		public static final int zoom_one_Screen_toast=0x7f0a036f;
	}

	public static final class style {
		public static final int AnimFade=0x7f0b0079;

		public static final int Anim_style2=0x7f0b0078;

		public static final int Animations=0x7f0b004f;

		public static final int Animations_GrowFromBottom=0x7f0b0052;

		public static final int Animations_GrowFromTop=0x7f0b0051;

		public static final int Animations_PopDownMenu=0x7f0b0050;

		public static final int Animations_PopDownMenu_Center=0x7f0b0053;

		public static final int AppBaseTheme=0x7f0b0000;

		public static final int AppList=0x7f0b0072;

		public static final int AppTheme=0x7f0b001e;

		public static final int BatteryCheckBox=0x7f0b0070;

		public static final int BatterySettingsDialog=0x7f0b008c;

		public static final int BatteryWidgetImage=0x7f0b006e;

		public static final int BatteryWidgetText=0x7f0b006d;

		public static final int ButtonBar=0x7f0b004c;

		public static final int ButtonStyle=0x7f0b004d;

		public static final int CmaWidget=0x7f0b009a;

		public static final int CustomDialogStyle=0x7f0b0023;

		public static final int Dialog=0x7f0b0083;

		public static final int DropTargetButton=0x7f0b0065;

		public static final int DropTargetButtonContainer=0x7f0b0064;

		public static final int JunkListGroupTextStyle=0x7f0b008e;

		public static final int KeyguardDialogStyle=0x7f0b0097;

		public static final int KeyguardFadeOutAnim=0x7f0b0096;

		public static final int LoadingDialogStyle=0x7f0b0022;

		public static final int MarketButton=0x7f0b0068;

		public static final int MoboSwitchSettings=0x7f0b0071;

		public static final int ProgressBar_Blue_Horizontal=0x7f0b0073;

		public static final int ProgressBar_Blue_Horizontal_2=0x7f0b0075;

		public static final int ProgressBar_Blue_Horizontal_rank=0x7f0b0076;

		public static final int ProgressBar_Horizontal_Downloading=0x7f0b0074;

		public static final int ProgressBar_OptimizCenter_style=0x7f0b0089;

		public static final int QSBBar=0x7f0b0060;

		public static final int SearchButton=0x7f0b0062;

		public static final int SearchButtonDivider=0x7f0b0063;

		public static final int SearchButton_Voice=0x7f0b0099;

		public static final int SearchDropTargetBar=0x7f0b0061;

		public static final int TabIndicator=0x7f0b0066;

		public static final int TabIndicator_AppsCustomize=0x7f0b0067;

		public static final int Theme=0x7f0b0056;

		public static final int Theme_Translucent=0x7f0b0095;

		public static final int Theme_Transparent=0x7f0b0001;

		public static final int Theme_WallpaperPicker=0x7f0b0055;

		public static final int Transparent=0x7f0b0090;

		public static final int WorkspaceIcon=0x7f0b0058;

		public static final int WorkspaceIcon_Folder=0x7f0b005c;

		public static final int WorkspaceIcon_Landscape=0x7f0b005b;

		public static final int WorkspaceIcon_Landscape_AppsCustomize=0x7f0b005f;

		public static final int WorkspaceIcon_Landscape_Folder=0x7f0b005d;

		public static final int WorkspaceIcon_Portrait=0x7f0b0059;

		public static final int WorkspaceIcon_Portrait_AppsCustomize=0x7f0b005e;

		public static final int WorkspaceIcon_padding=0x7f0b005a;

		public static final int WorkspaceScreen=0x7f0b0057;

		public static final int act_in_anim_no_title=0x7f0b0020;

		public static final int act_in_anim_transparent=0x7f0b0048;

		public static final int apps_list_dialog_style=0x7f0b0086;

		public static final int ativity_to_ativityAnimation=0x7f0b001f;

		public static final int b1_text_style=0x7f0b002c;

		public static final int b1b_text_style=0x7f0b002d;

		public static final int b2_text_style=0x7f0b002e;

		public static final int b2a_text_style=0x7f0b0005;

		public static final int b2b_text_style=0x7f0b0006;

		public static final int b2c_text_style=0x7f0b0009;

		public static final int b2d_text_style=0x7f0b000a;

		public static final int b2e_text_style=0x7f0b0030;

		public static final int b3_text_style=0x7f0b002f;

		public static final int b5a_text_style=0x7f0b0047;

		public static final int battery_optimization_life_value=0x7f0b008b;

		public static final int battery_optimization_mode_subtitle=0x7f0b007a;

		public static final int battery_optimization_mode_summary=0x7f0b007b;

		public static final int battery_optimization_textsize_large=0x7f0b007d;

		public static final int battery_optimization_textsize_small=0x7f0b007c;

		public static final int blue1_text_style=0x7f0b003a;

		public static final int blue1a_text_style=0x7f0b003b;

		public static final int blue1b_text_style=0x7f0b003c;

		public static final int blue1c_text_style=0x7f0b003d;

		public static final int blue1d_text_style=0x7f0b003e;

		public static final int blue2a_text_style=0x7f0b003f;

		public static final int blue3_text_style=0x7f0b0040;

		public static final int blue3a_text_style=0x7f0b0041;

		public static final int blue3b_text_style=0x7f0b0042;

		public static final int blue4c_text_style=0x7f0b0043;

		public static final int btn_G1c=0x7f0b000e;

		public static final int common_cma_dialog=0x7f0b0085;

		public static final int customDialogStyle=0x7f0b0049;

		public static final int customDialogTheme=0x7f0b0094;

		public static final int dialog_animation=0x7f0b004b;

		public static final int dialog_button=0x7f0b008f;

		public static final int dialog_text_B2a=0x7f0b009e;

		public static final int dialog_text_style=0x7f0b004a;

		public static final int dialog_title_style=0x7f0b0088;

		public static final int folder_scrollbar_style=0x7f0b0084;

		public static final int green1_text_style=0x7f0b0036;

		public static final int green2_text_style=0x7f0b0037;

		public static final int grey1_text_style=0x7f0b0003;

		public static final int grey1a_text_style=0x7f0b0031;

		public static final int grey1b_text_style=0x7f0b0032;

		public static final int grey1c_text_style=0x7f0b0004;

		public static final int grey1d_text_style=0x7f0b0033;

		public static final int grey2_text_style=0x7f0b0034;

		public static final int grey4_text_style=0x7f0b0035;

		public static final int headerbar_text_style=0x7f0b0021;

		public static final int keyguard_password_input_key2=0x7f0b0098;

		public static final int pop_bottom_menu_animation=0x7f0b0087;

		public static final int privacy_act_in_without_splittouch=0x7f0b0054;

		public static final int privacy_dialog=0x7f0b0093;

		public static final int privacy_password_key=0x7f0b0092;

		public static final int quicksettingTheme=0x7f0b0069;

		public static final int quicksettingbottom=0x7f0b006c;

		public static final int quicksettingleft=0x7f0b006b;

		public static final int quicksettingright=0x7f0b006a;

		public static final int rabbishclear_item_subtitle_style=0x7f0b0045;

		public static final int rabbishclear_item_title_style=0x7f0b0044;

		public static final int sdw_79351b=0x7f0b0080;

		public static final int sdw_white=0x7f0b007f;

		public static final int seventy_percent_transparent=0x7f0b008a;

		public static final int small_alpha_text=0x7f0b0014;

		public static final int style_vmax_button=0x7f0b0025;

		public static final int switch_progress_bar_blue=0x7f0b0077;

		public static final int text_15_666666_sdw=0x7f0b0082;

		public static final int text_15_ffffff_sdw=0x7f0b0081;

		public static final int text_16_666666=0x7f0b007e;

		public static final int text_18_black=0x7f0b0091;

		public static final int text_18_ffffff=0x7f0b004e;

		public static final int text_B1=0x7f0b009b;

		public static final int text_B1a=0x7f0b009c;

		public static final int text_B1b=0x7f0b009d;

		public static final int text_B2a=0x7f0b001c;

		public static final int text_B2b=0x7f0b009f;

		public static final int text_B2b_50=0x7f0b0007;

		public static final int text_B2b_90=0x7f0b0008;

		public static final int text_G1=0x7f0b000b;

		public static final int text_G1a=0x7f0b000c;

		public static final int text_G1c=0x7f0b000d;

		public static final int text_G2=0x7f0b000f;

		public static final int text_G5=0x7f0b0010;

		public static final int text_W1=0x7f0b0017;

		public static final int text_W1a=0x7f0b0019;

		public static final int text_W1a30=0x7f0b001a;

		public static final int text_W1c=0x7f0b0016;

		public static final int text_W1d=0x7f0b0018;

		public static final int text_W3=0x7f0b001b;

		public static final int text_app_info=0x7f0b001d;

		public static final int themeDialogTheme=0x7f0b0002;

		public static final int timeweather_cityliststyle=0x7f0b008d;

		public static final int transparent_no_titlebar=0x7f0b006f;

		public static final int vservRatingBar=0x7f0b0024;

		public static final int w1_text_style=0x7f0b0013;

		public static final int w1a_text_style=0x7f0b0011;

		public static final int w1b_text_style=0x7f0b0026;

		public static final int w1c_alpha_text=0x7f0b0015;

		public static final int w1c_text_style=0x7f0b0012;

		public static final int w1d_text_style=0x7f0b0027;

		public static final int w3_text_style=0x7f0b0028;

		public static final int w4c_text_style=0x7f0b0046;

		public static final int w6_text_style=0x7f0b0029;

		public static final int w6e_text_style=0x7f0b002a;

		public static final int w6f_text_style=0x7f0b002b;

		public static final int y1_text_style=0x7f0b0038;

		public static final int y3c_text_style=0x7f0b0039;
	}

	public static final class styleable {
		public static final int[] AppsCustomizePagedView=new int[]{
				0x7f010026,
				0x7f010027,
				0x7f010028,
				0x7f010029,
				0x7f01002a,
				0x7f01002b,
				0x7f01002c,
				0x7f01002d
		};

		public static final int AppsCustomizePagedView_clingFocusedX=0x00000006;

		public static final int AppsCustomizePagedView_clingFocusedY=0x00000007;

		public static final int AppsCustomizePagedView_maxAppCellCountX=0x00000000;

		public static final int AppsCustomizePagedView_maxAppCellCountY=0x00000001;

		public static final int AppsCustomizePagedView_widgetCellHeightGap=0x00000003;

		public static final int AppsCustomizePagedView_widgetCellWidthGap=0x00000002;

		public static final int AppsCustomizePagedView_widgetCountX=0x00000004;

		public static final int AppsCustomizePagedView_widgetCountY=0x00000005;

		public static final int[] Arc=new int[]{
				0x7f010044,
				0x7f010045,
				0x7f010046,
				0x7f010047,
				0x7f010048,
				0x7f010049,
				0x7f01004a,
				0x7f01004b
		};

		public static final int Arc_max=0x00000005;

		public static final int Arc_roundColor=0x00000000;

		public static final int Arc_roundProgressColor=0x00000001;

		public static final int Arc_roundWidth=0x00000002;

		public static final int Arc_style=0x00000007;

		public static final int Arc_textColor=0x00000003;

		public static final int Arc_textIsDisplayable=0x00000006;

		public static final int Arc_textSize=0x00000004;

		public static final int[] CellLayout=new int[]{
				0x7f010011,
				0x7f010012,
				0x7f010013,
				0x7f010014,
				0x7f010015,
				0x7f010016
		};

		public static final int CellLayout_cellHeight=0x00000001;

		public static final int CellLayout_cellWidth=0x00000000;

		public static final int CellLayout_enableCrosshairs=0x00000005;

		public static final int CellLayout_heightGap=0x00000003;

		public static final int CellLayout_maxGap=0x00000004;

		public static final int CellLayout_widthGap=0x00000002;

		public static final int[] CircleIndicateStyle=new int[]{
				0x7f010008,
				0x7f010009
		};

		public static final int CircleIndicateStyle_circleindicator_full_color=0x00000000;

		public static final int CircleIndicateStyle_circleindicator_page_color=0x00000001;

		public static final int[] Cling=new int[]{
				0x7f01000d
		};

		public static final int Cling_drawIdentifier=0x00000000;

		public static final int[] CommonPieProgressBar=new int[]{
				0x7f010043
		};

		public static final int CommonPieProgressBar_mode=0x00000000;

		public static final int[] DesktopSetting=new int[]{
				0x7f01004d,
				0x7f01004e
		};

		public static final int DesktopSetting_headIcon=0x00000001;

		public static final int DesktopSetting_isLast=0x00000000;

		public static final int[] Favorite=new int[]{
				0x7f01002e,
				0x7f01002f,
				0x7f010030,
				0x7f010031,
				0x7f010032,
				0x7f010033,
				0x7f010034,
				0x7f010035,
				0x7f010036,
				0x7f010037,
				0x7f010038,
				0x7f010039,
				0x7f01003a,
				0x7f01003b,
				0x7f01003c,
				0x7f01003d,
				0x7f01003e
		};

		public static final int Favorite_checkLaunch=0x0000000c;

		public static final int Favorite_className=0x00000000;

		public static final int Favorite_container=0x00000002;

		public static final int Favorite_folderType=0x00000010;

		public static final int Favorite_goal=0x0000000e;

		public static final int Favorite_icon=0x00000008;

		public static final int Favorite_keycode=0x0000000b;

		public static final int Favorite_nativeTitle=0x0000000d;

		public static final int Favorite_packageName=0x00000001;

		public static final int Favorite_screen=0x00000003;

		public static final int Favorite_spanX=0x00000006;

		public static final int Favorite_spanY=0x00000007;

		public static final int Favorite_title=0x00000009;

		public static final int Favorite_uri=0x0000000a;

		public static final int Favorite_version=0x0000000f;

		public static final int Favorite_x=0x00000004;

		public static final int Favorite_y=0x00000005;

		public static final int[] HandleView=new int[]{
				0x7f01000c
		};

		public static final int HandleView_direction=0x00000000;

		public static final int[] HolographicLinearLayout=new int[]{
				0x7f01001a
		};

		public static final int HolographicLinearLayout_sourceImageViewId=0x00000000;

		public static final int[] Hotseat=new int[]{
				0x7f01000f,
				0x7f010010
		};

		public static final int Hotseat_cellCountX=0x00000000;

		public static final int Hotseat_cellCountY=0x00000001;

		public static final int[] PagedView=new int[]{
				0x7f01001d,
				0x7f01001e,
				0x7f01001f,
				0x7f010020,
				0x7f010021,
				0x7f010022,
				0x7f010023,
				0x7f010024,
				0x7f010025
		};

		public static final int[] PagedViewIcon=new int[]{
				0x7f01001b,
				0x7f01001c
		};

		public static final int PagedViewIcon_blurColor=0x00000000;

		public static final int PagedViewIcon_outlineColor=0x00000001;

		public static final int[] PagedViewWidget=new int[]{
				0x7f01001b,
				0x7f01001c
		};

		public static final int PagedViewWidget_blurColor=0x00000000;

		public static final int PagedViewWidget_outlineColor=0x00000001;

		public static final int PagedView_pageLayoutHeightGap=0x00000001;

		public static final int PagedView_pageLayoutPaddingBottom=0x00000003;

		public static final int PagedView_pageLayoutPaddingLeft=0x00000004;

		public static final int PagedView_pageLayoutPaddingRight=0x00000005;

		public static final int PagedView_pageLayoutPaddingTop=0x00000002;

		public static final int PagedView_pageLayoutWidthGap=0x00000000;

		public static final int PagedView_pageSpacing=0x00000006;

		public static final int PagedView_scrollIndicatorPaddingLeft=0x00000007;

		public static final int PagedView_scrollIndicatorPaddingRight=0x00000008;

		public static final int[] SlidingMenu=new int[]{
				0x7f01004f,
				0x7f010050,
				0x7f010051,
				0x7f010052,
				0x7f010053,
				0x7f010054,
				0x7f010055,
				0x7f010056,
				0x7f010057,
				0x7f010058,
				0x7f010059,
				0x7f01005a,
				0x7f01005b,
				0x7f01005c
		};

		public static final int SlidingMenu_behindOffset=0x00000003;

		public static final int SlidingMenu_behindScrollScale=0x00000005;

		public static final int SlidingMenu_behindWidth=0x00000004;

		public static final int SlidingMenu_fadeDegree=0x0000000b;

		public static final int SlidingMenu_fadeEnabled=0x0000000a;

		public static final int SlidingMenu_mode_type=0x00000000;

		public static final int SlidingMenu_selectorDrawable=0x0000000d;

		public static final int SlidingMenu_selectorEnabled=0x0000000c;

		public static final int SlidingMenu_shadowDrawable=0x00000008;

		public static final int SlidingMenu_shadowWidth=0x00000009;

		public static final int SlidingMenu_touchModeAbove=0x00000006;

		public static final int SlidingMenu_touchModeBehind=0x00000007;

		public static final int SlidingMenu_viewAbove=0x00000001;

		public static final int SlidingMenu_viewBehind=0x00000002;

		public static final int[] StrokedTextView=new int[]{
				0x7f010017,
				0x7f010018,
				0x7f010019
		};

		public static final int StrokedTextView_strokeColor=0x00000000;

		public static final int StrokedTextView_strokeTextColor=0x00000001;

		public static final int StrokedTextView_strokeWidth=0x00000002;

		public static final int[] SurfacePercentView=new int[]{
				0x7f01004c
		};

		public static final int SurfacePercentView_smallmode=0x00000000;

		public static final int[] SwipeListView=new int[]{
				0x7f01005d,
				0x7f01005e,
				0x7f01005f,
				0x7f010060,
				0x7f010061,
				0x7f010062,
				0x7f010063,
				0x7f010064,
				0x7f010065,
				0x7f010066,
				0x7f010067,
				0x7f010068
		};

		public static final int SwipeListView_swipeActionLeft=0x00000008;

		public static final int SwipeListView_swipeActionRight=0x00000009;

		public static final int SwipeListView_swipeAnimationTime=0x00000001;

		public static final int SwipeListView_swipeBackView=0x00000006;

		public static final int SwipeListView_swipeCloseAllItemsWhenMoveList=0x00000004;

		public static final int SwipeListView_swipeDrawableChecked=0x0000000a;

		public static final int SwipeListView_swipeDrawableUnchecked=0x0000000b;

		public static final int SwipeListView_swipeFrontView=0x00000005;

		public static final int SwipeListView_swipeMode=0x00000007;

		public static final int SwipeListView_swipeOffsetLeft=0x00000002;

		public static final int SwipeListView_swipeOffsetRight=0x00000003;

		public static final int SwipeListView_swipeOpenOnLongPress=0x00000000;

		public static final int[] ThemeImage=new int[]{
				0x7f010000,
				0x7f010001
		};

		public static final int ThemeImage_mark=0x00000001;

		public static final int ThemeImage_scale=0x00000000;

		public static final int[] ViewPagerIndicator=new int[]{
				0x7f010002,
				0x7f010003,
				0x7f010004,
				0x7f010005,
				0x7f010006,
				0x7f010007
		};

		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0x00000000;

		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=0x00000001;

		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=0x00000002;

		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=0x00000004;

		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=0x00000003;

		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=0x00000005;

		public static final int[] VmaxAdView=new int[]{
				0x7f01000a,
				0x7f01000b
		};

		public static final int VmaxAdView_UX_type=0x00000001;

		public static final int VmaxAdView_adspot_id=0x00000000;

		public static final int[] Workspace=new int[]{
				0x7f01000e,
				0x7f01000f,
				0x7f010010
		};

		public static final int Workspace_cellCountX=0x00000001;

		public static final int Workspace_cellCountY=0x00000002;

		public static final int Workspace_defaultScreen=0x00000000;
	}

	public static final class xml {
		public static final int advanced_content=0x7f050000;

		public static final int classify_group=0x7f050001;

		public static final int classify_group_regular=0x7f050002;

		public static final int default_workspace=0x7f050003;

		public static final int extra_allapp=0x7f050004;

		public static final int keyguard_accessibility_service_config=0x7f050005;

		public static final int keyguard_password_content=0x7f050006;

		public static final int keyguard_wallpaper_content=0x7f050007;

		public static final int preferences_ds=0x7f050008;

		public static final int styles_setting=0x7f050009;

		public static final int update_workspace=0x7f05000a;

		public static final int upgrade_workspace=0x7f05000b;

		public static final int workspace_sub_0=0x7f05000c;

		public static final int workspace_sub_1=0x7f05000d;
	}
}

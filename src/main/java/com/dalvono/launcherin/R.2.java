package com.dalvono.launcherin;

public final class R {
    public static final class dimen {
        public static final int timeweather_4x2_widget_front_cityname_height=
                0x7f080205;
        public static final int timeweather_4x2_widget_front_cityname_marginright=
                0x7f080200;
        public static final int timeweather_4x2_widget_front_cityname_textsize=
                0x7f080204;
        public static final int timeweather_4x2_widget_front_date_and_weatherdescript_marginleft=
                0x7f08020b;
        public static final int timeweather_4x2_widget_front_date_textsize=
                0x7f080201;
        public static final int timeweather_4x2_widget_front_temperature_textsize=
                0x7f080203;
        public static final int timeweather_4x2_widget_front_time_am_pm_margintop=
                0x7f08020c;
        public static final int timeweather_4x2_widget_front_timelayout_paddingleft=
                0x7f08020a;
        public static final int timeweather_4x2_widget_front_weatherdescript_textsize=
                0x7f080202;
        public static final int timeweather_4x2_widget_height=0x7f0801ff;
        public static final int timeweather_changeskin_height=0x7f080241;
        public static final int timeweather_changeskin_width=0x7f080240;
        public static final int timeweather_city_textsize=0x7f0801f8;
        public static final int timeweather_citylist_columnwidth=0x7f08024f;
        public static final int timeweather_citylist_height=0x7f080250;
        public static final int timeweather_citylist_height_item=0x7f080251;
        public static final int timeweather_citylist_item_edittext_margin=0x7f0801fe;
        public static final int timeweather_date_textsize=0x7f08024d;
        public static final int timeweather_layer_height=0x7f0801fd;
        public static final int timeweather_margin_left=0x7f0801fa;
        public static final int timeweather_margin_right=0x7f0801f9;
        public static final int timeweather_margin_top=0x7f0801fb;
        public static final int timeweather_padding=0x7f0801fc;
        public static final int timeweather_searchcityhint_textsize=0x7f08024e;
        public static final int timeweather_skin_4x1_slice_AM_PM_margin_right_bg=
                0x7f080212;
        public static final int timeweather_skin_4x1_slice_back_back_marginbottom=
                0x7f080220;
        public static final int timeweather_skin_4x1_slice_back_back_marginleft=
                0x7f08021f;
        public static final int timeweather_skin_4x1_slice_back_bg_height=
                0x7f08021e;
        public static final int timeweather_skin_4x1_slice_back_date_margin_bottom=
                0x7f080224;
        public static final int timeweather_skin_4x1_slice_back_temperature_margin_left_right=
                0x7f080229;
        public static final int timeweather_skin_4x1_slice_back_weather_height=
                0x7f080223;
        public static final int timeweather_skin_4x1_slice_back_weather_margin_bottom=
                0x7f080221;
        public static final int timeweather_skin_4x1_slice_back_weather_margin_left_right=
                0x7f080228;
        public static final int timeweather_skin_4x1_slice_back_weather_width=
                0x7f080222;
        public static final int timeweather_skin_4x1_slice_bg_height=
                0x7f080211;
        public static final int timeweather_skin_4x1_slice_city_temperature_margin=
                0x7f080225;
        public static final int timeweather_skin_4x1_slice_city_width=
                0x7f080215;
        public static final int timeweather_skin_4x1_slice_date_margin_right_skin=
                0x7f08021c;
        public static final int timeweather_skin_4x1_slice_margin_left_right=
                0x7f08020e;
        public static final int timeweather_skin_4x1_slice_refresh_margin_bottom=
                0x7f08020f;
        public static final int timeweather_skin_4x1_slice_refresh_margin_right=
                0x7f080210;
        public static final int timeweather_skin_4x1_slice_skin_height=0x7f080227;
        public static final int timeweather_skin_4x1_slice_skin_width=0x7f080226;
        public static final int timeweather_skin_4x1_slice_temperature_city_margin_left_bg=
                0x7f080214;
        public static final int timeweather_skin_4x1_slice_time_margin_right_ampm=
                0x7f08021d;
        public static final int timeweather_skin_4x1_slice_time_textsize=
                0x7f080213;
        public static final int timeweather_skin_4x1_slice_weather_height=
                0x7f08021b;
        public static final int timeweather_skin_4x1_slice_weather_margin_bottom_bg=
                0x7f080218;
        public static final int timeweather_skin_4x1_slice_weather_margin_left=
                0x7f080219;
        public static final int timeweather_skin_4x1_slice_weather_width=
                0x7f08021a;
        public static final int timeweather_skin_4x1_slice_weatherdescription_margin_left_bg=
                0x7f080217;
        public static final int timeweather_skin_4x1_slice_weatherdescription_width=
                0x7f080216;
        public static final int timeweather_skin_4x2_slice_AM_PM_margin_right_bg=
                0x7f08022b;
        public static final int timeweather_skin_4x2_slice_back_back_margin_left_bg=
                0x7f080237;
        public static final int timeweather_skin_4x2_slice_back_city_margin_top=
                0x7f080238;
        public static final int timeweather_skin_4x2_slice_back_description_margin_bottom_bg=
                0x7f08023f;
        public static final int timeweather_skin_4x2_slice_back_temperature_margin_bottom_bg=
                0x7f08023e;
        public static final int timeweather_skin_4x2_slice_back_weather_height=
                0x7f08023a;
        public static final int timeweather_skin_4x2_slice_back_weather_margin_bottom=
                0x7f08023b;
        public static final int timeweather_skin_4x2_slice_back_weather_margin_left_right=
                0x7f08023c;
        public static final int timeweather_skin_4x2_slice_back_weather_margin_left_right_bg=
                0x7f08023d;
        public static final int timeweather_skin_4x2_slice_back_weather_width=
                0x7f080239;
        public static final int timeweather_skin_4x2_slice_background_margin_bottom=
                0x7f080245;
        public static final int timeweather_skin_4x2_slice_background_margin_left=
                0x7f080246;
        public static final int timeweather_skin_4x2_slice_background_margin_left_right=
                0x7f080252;
        public static final int timeweather_skin_4x2_slice_background_margin_right=
                0x7f080247;
        public static final int timeweather_skin_4x2_slice_background_margin_top=
                0x7f080244;
        public static final int timeweather_skin_4x2_slice_bg_height=0x7f080234;
        public static final int timeweather_skin_4x2_slice_bg_height_bottom=
                0x7f080236;
        public static final int timeweather_skin_4x2_slice_bg_height_top=
                0x7f080235;
        public static final int timeweather_skin_4x2_slice_bg_margin_bottom=
                0x7f080088;
        public static final int timeweather_skin_4x2_slice_date_margin_right_skin=
                0x7f08022f;
        public static final int timeweather_skin_4x2_slice_margin_left_right=
                0x7f080089;
        public static final int timeweather_skin_4x2_slice_outter_top_light_margin_top=
                0x7f080248;
        public static final int timeweather_skin_4x2_slice_refresh_margin_bottom=
                0x7f08008a;
        public static final int timeweather_skin_4x2_slice_refresh_margin_right=
                0x7f08008b;
        public static final int timeweather_skin_4x2_slice_skin_width=
                0x7f08022e;
        public static final int timeweather_skin_4x2_slice_temperature_city_margin_left_bg=
                0x7f080086;
        public static final int timeweather_skin_4x2_slice_time_margin_bg_half_above=
                0x7f080231;
        public static final int timeweather_skin_4x2_slice_time_textsize=
                0x7f08022c;
        public static final int timeweather_skin_4x2_slice_weather_height=
                0x7f080233;
        public static final int timeweather_skin_4x2_slice_weather_margin_bottom=
                0x7f080230;
        public static final int timeweather_skin_4x2_slice_weather_margin_left=
                0x7f080232;
        public static final int timeweather_skin_4x2_slice_weather_width=
                0x7f080087;
        public static final int timeweather_skin_4x2_slice_weatherdescription_margin_left_bg=
                0x7f08022d;
        public static final int timeweather_skin_4x2_slice_widget_height=
                0x7f08022a;
        public static final int timeweather_skin_height=0x7f08024a;
        public static final int timeweather_skin_padding_left=0x7f08024b;
        public static final int timeweather_skin_width=0x7f080249;
        public static final int timeweather_temperature_textsize=0x7f0801f6;
        public static final int timeweather_time_textsize=0x7f08024c;
        public static final int timeweather_timeimage_height=0x7f080253;
        public static final int timeweather_timeimage_height_4x1=0x7f080242;
        public static final int timeweather_timeimage_width=0x7f080083;
        public static final int timeweather_timeimage_width_4x1=0x7f080243;
        public static final int timeweather_weather_hint_textsize=0x7f0801f7;
        public static final int title_height=0x7f080027;
        public static final int toolbar_button_vertical_padding=0x7f0800ee;
        public static final int um_feedback_reply_common_padding=0x7f0801b5;
        public static final int um_feedback_reply_item_margin_bottom=0x7f0801b4;
        public static final int um_feedback_reply_max_width=0x7f0801b3;
        public static final int um_feedback_reply_padding=0x7f0801b2;
        public static final int um_feedback_reply_user_dialog_input_margin=0x7f0801b7;
        public static final int um_feedback_reply_user_dialog_min_height=0x7f0801b8;
        public static final int um_feedback_reply_user_input_margin=0x7f0801b6;
        public static final int user_feedback_common_margin=0x7f08014a;
        public static final int user_feedback_common_margin_2=0x7f08014c;
        public static final int user_feedback_delete_padding_bottom=0x7f08014d;
        public static final int user_feedback_edit_margin_right=0x7f08014b;
        public static final int user_feedback_mail_address_edit_height=0x7f08014e;
        public static final int user_feedback_title_drawble_padding=0x7f080150;
        public static final int user_feedback_title_margin_left=0x7f08014f;
        public static final int w1_dimen=0x7f080058;
        public static final int w1a_dimen=0x7f080059;
        public static final int w1b_dimen=0x7f08005a;
        public static final int w1c_dimen=0x7f08005b;
        public static final int w1d_dimen=0x7f08005c;
        public static final int w3_dimen=0x7f08005d;
        public static final int w4c_dimen=0x7f080080;
        public static final int w6_dimen=0x7f08005e;
        public static final int w6e_dimen=0x7f08005f;
        public static final int w6f_dimen=0x7f080060;
        public static final int wallpaper_app_icon_size=0x7f080039;
        public static final int wallpaper_gridview_margin=0x7f080019;
        public static final int wallpaper_item_margin=0x7f08001a;
        public static final int wallpaper_native__margin_leftright=0x7f080015;
        public static final int wallpaper_native__margin_top=0x7f080016;
        public static final int wallpaper_native_icon_margin_topbottom=0x7f080017;
        public static final int wallpaper_native_text_margin_icon=0x7f080018;
        public static final int weather_detail_change_btn_margin_left=0x7f0801eb;
        public static final int weather_detail_city_name_margin_right=0x7f0801ed;
        public static final int weather_detail_city_name_margin_top=0x7f0801ec;
        public static final int weather_detail_image_height=0x7f0801f2;
        public static final int weather_detail_image_width=0x7f0801f3;
        public static final int weather_detail_list_item_height=0x7f0801e8;
        public static final int weather_detail_weather_list_item_image_height=0x7f0801e9;
        public static final int weather_detail_weather_list_item_image_width=0x7f0801ea;
        public static final int weather_detial_loading_indeterminate_size=0x7f0801d4;
        public static final int weather_location_weathertext_margin_top=0x7f0801f1;
        public static final int weather_select_city_edit_text_height=0x7f0801e2;
        public static final int weather_select_city_edit_text_margin_bottom=0x7f0801e7;
        public static final int weather_select_city_edit_text_margin_hor=0x7f0801e3;
        public static final int weather_select_city_list_item_divider_padding_hor=0x7f0801e6;
        public static final int weather_select_city_list_item_height=0x7f0801e4;
        public static final int weather_select_city_list_item_padding_hor=0x7f0801e5;
        public static final int weather_widget_content_margin_top=0x7f0801f0;
        public static final int weather_widget_weather_img_height=0x7f0801ef;
        public static final int weather_widget_weather_img_width=0x7f0801ee;
        public static final int welcome_deco_margin_top=0x7f0800b2;
        public static final int welcome_enter_btn_height=0x7f08018b;
        public static final int welcome_enter_btn_width=0x7f08018a;
        public static final int welcome_intro_marginBottom=0x7f0800b3;
        public static final int welcome_news_background_height=0x7f080186;
        public static final int welcome_news_background_width=0x7f080185;
        public static final int welcome_news_bottom_indicator=0x7f0800ac;
        public static final int welcome_news_checkbox_margin_bottom=0x7f0800b8;
        public static final int welcome_news_enter_btn_margin_top=0x7f0800b7;
        public static final int welcome_news_enter_margin_top=0x7f0800ab;
        public static final int welcome_news_func_colourful_1_margin_bottom=0x7f0801e0;
        public static final int welcome_news_func_colourful_2_deco_cont_margin_bottom=0x7f0801d1;
        public static final int welcome_news_func_colourful_2_margin_bottom=0x7f0800b4;
        public static final int welcome_news_func_colourful_4_deco_margin_bottom=0x7f0801d2;
        public static final int welcome_news_func_colourful_5_margin_bottom=0x7f0800b6;
        public static final int welcome_news_func_margin_top=0x7f080187;
        public static final int welcome_news_func_min_height=0x7f0800b0;
        public static final int welcome_news_indicator_margin_bottom=0x7f0800b5;
        public static final int welcome_news_item_padding_left=0x7f080188;
        public static final int welcome_news_item_padding_right=0x7f080189;
        public static final int welcome_news_item_title_margin_top=0x7f0800ad;
        public static final int welcome_news_subtitle_margin_top=0x7f0801e1;
        public static final int welcome_sub_title_text_size=0x7f0800af;
        public static final int welcome_title_text_size=0x7f0800ae;
        public static final int welcome_whats_news_intro_margin_bottom=0x7f0800b1;
        public static final int whatsnew_button=0x7f08016f;
        public static final int whatsnew_top_margin=0x7f08016e;
        public static final int wheel_item_width=0x7f080154;
        public static final int wheel_item_width_smaller=0x7f080155;
        public static final int workspace_bottom_padding=0x7f0800d0;
        public static final int workspace_cell_height=0x7f0800d6;
        public static final int workspace_cell_width=0x7f0800d5;
        public static final int workspace_divider_padding_left=0x7f0800de;
        public static final int workspace_divider_padding_right=0x7f0800df;
        public static final int workspace_height_gap=0x7f0800d8;
        public static final int workspace_indicator_offset=0x7f0800fc;
        public static final int workspace_left_padding=0x7f0800cd;
        public static final int workspace_max_gap=0x7f0800d9;
        public static final int workspace_overscroll_drawable_padding=0x7f0800e2;
        public static final int workspace_padding_bottom=0x7f0800f5;
        public static final int workspace_page_spacing=0x7f0800e3;
        public static final int workspace_right_padding=0x7f0800ce;
        public static final int workspace_top_padding=0x7f0800cf;
        public static final int workspace_width_gap=0x7f0800d7;
        public static final int y1_dimen=0x7f080073;
        public static final int y3c_dimen=0x7f080074;
    }

    public static final class drawable {
        public static final int ab_transparent=0x7f020000;
        public static final int about_facebook_divider=0x7f020001;
        public static final int advanced_single_select_selected=0x7f020002;
        public static final int advanced_single_select_selector=0x7f020003;
        public static final int advanced_single_select_unselected=0x7f020004;
        public static final int all_apps_button_icon=0x7f020005;
        public static final int all_apps_dialog_button_left=0x7f020006;
        public static final int all_apps_dialog_button_left_pressed=0x7f020007;
        public static final int all_apps_dialog_button_right=0x7f020008;
        public static final int all_apps_dialog_button_right_pressed=0x7f020009;
        public static final int app_item_bg_normal=0x7f02000a;
        public static final int app_item_bg_press=0x7f02000b;
        public static final int app_notification_msg=0x7f02000c;
        public static final int app_ratingbar=0x7f02000d;
        public static final int application_chosen=0x7f02000e;
        public static final int applist_bg_index_texthint=0x7f02000f;
        public static final int applist_dashline=0x7f020010;
        public static final int applist_scrollbar_shadow=0x7f020011;
        public static final int apps_customize_bg=0x7f020012;
        public static final int appsearch_locate_selector=0x7f020013;
        public static final int auth_follow_cb_chd=0x7f020014;
        public static final int auth_follow_cb_unc=0x7f020015;
        public static final int auth_title_back=0x7f020016;
        public static final int banner_invite=0x7f020017;
        public static final int battery_widget_4x1=0x7f020018;
        public static final int bg_app_selector=0x7f020019;
        public static final int bg_appwidget_error=0x7f02001a;
        public static final int bg_biankuang=0x7f02001b;
        public static final int bg_btn_center_download_bottom=0x7f02001c;
        public static final int bg_btn_center_download_bottom_press=0x7f02001d;
        public static final int bg_btn_diy_delete_selector=0x7f02001e;
        public static final int bg_btn_download_bottom=0x7f02001f;
        public static final int bg_btn_download_bottom_delete=0x7f020020;
        public static final int bg_btn_download_normal=0x7f020021;
        public static final int bg_btn_download_press=0x7f020022;
        public static final int bg_btn_local_selector=0x7f020023;
        public static final int bg_btn_more_subject=0x7f020024;
        public static final int bg_btn_reflash_press=0x7f020025;
        public static final int bg_btn_reflash_selector=0x7f020026;
        public static final int bg_btn_search_content_delete=0x7f020027;
        public static final int bg_btn_search_history_delete=0x7f020028;
        public static final int bg_btn_search_hotword_refresh=0x7f020029;
        public static final int bg_btn_search_selector=0x7f02002a;
        public static final int bg_btn_subject_list_selector=0x7f02002b;
        public static final int bg_category_0_selector=0x7f02002c;
        public static final int bg_category_1_selector=0x7f02002d;
        public static final int bg_category_2_selector=0x7f02002e;
        public static final int bg_category_3_selector=0x7f02002f;
        public static final int bg_category_4_selector=0x7f020030;
        public static final int bg_category_5_selector=0x7f020031;
        public static final int bg_category_6_selector=0x7f020032;
        public static final int bg_category_7_selector=0x7f020033;
        public static final int bg_category_8_selector=0x7f020034;
        public static final int bg_category_9_selector=0x7f020035;
        public static final int bg_color_search_history_word_item=0x7f020036;
        public static final int bg_color_shape_0=0x7f020037;
        public static final int bg_color_shape_0_press=0x7f020038;
        public static final int bg_color_shape_1=0x7f020039;
        public static final int bg_color_shape_1_press=0x7f02003a;
        public static final int bg_color_shape_2=0x7f02003b;
        public static final int bg_color_shape_2_press=0x7f02003c;
        public static final int bg_color_shape_3=0x7f02003d;
        public static final int bg_color_shape_3_press=0x7f02003e;
        public static final int bg_color_shape_4=0x7f02003f;
        public static final int bg_color_shape_4_press=0x7f020040;
        public static final int bg_color_shape_5=0x7f020041;
        public static final int bg_color_shape_5_press=0x7f020042;
        public static final int bg_color_shape_6=0x7f020043;
        public static final int bg_color_shape_6_press=0x7f020044;
        public static final int bg_color_shape_7=0x7f020045;
        public static final int bg_color_shape_7_press=0x7f020046;
        public static final int bg_color_shape_8=0x7f020047;
        public static final int bg_color_shape_8_press=0x7f020048;
        public static final int bg_color_shape_9=0x7f020049;
        public static final int bg_color_shape_9_press=0x7f02004a;
        public static final int bg_country_list_mark_selector=0x7f02004b;
        public static final int bg_country_list_selector=0x7f02004c;
        public static final int bg_downloaditem_theme=0x7f02004d;
        public static final int bg_frame_pb_download_tottom=0x7f02004e;
        public static final int bg_grade_activity=0x7f02004f;
        public static final int bg_grade_feedback_negative_press=0x7f020050;
        public static final int bg_notification_download=0x7f020051;
        public static final int bg_password_input=0x7f020052;
        public static final int bg_password_key=0x7f020053;
        public static final int bg_password_key_normal=0x7f020054;
        public static final int bg_password_key_pressed=0x7f020055;
        public static final int bg_pg_notify_download=0x7f020056;
        public static final int bg_progressbar=0x7f020057;
        public static final int bg_progressbar_2=0x7f020058;
        public static final int bg_progressbar_blue_rank=0x7f020059;
        public static final int bg_progressbar_downloading=0x7f02005a;
        public static final int bg_progressbar_downloading_fill=0x7f02005b;
        public static final int bg_progressbar_downloading_layer=0x7f02005c;
        public static final int bg_progressbar_optimizcenter=0x7f02005d;
        public static final int bg_range_white=0x7f02005e;
        public static final int bg_subject_list_item_normal=0x7f02005f;
        public static final int bg_subject_list_item_press=0x7f020060;
        public static final int bg_tab_selected=0x7f020343;
        public static final int bg_theme_cover_selector=0x7f020061;
        public static final int bg_theme_download_btn_selector=0x7f020062;
        public static final int bg_theme_entrance=0x7f020063;
        public static final int bg_theme_entrance_press=0x7f020064;
        public static final int bg_theme_entrance_selector=0x7f020065;
        public static final int bg_theme_item=0x7f020066;
        public static final int bg_theme_item_normal=0x7f020067;
        public static final int bg_theme_item_pressed=0x7f020068;
        public static final int bg_tv_grade_feedback_confirm=0x7f020069;
        public static final int bg_tv_grade_feedback_negative=0x7f02006a;
        public static final int bg_wallpaper_native_goto_online_normal=0x7f02006b;
        public static final int bg_wallpaper_native_goto_online_press=0x7f02006c;
        public static final int bg_wallpaper_native_other_pic_normal=0x7f02006d;
        public static final int bg_wallpaper_native_other_pic_press=0x7f02006e;
        public static final int bg_wallpaper_title=0x7f02006f;
        public static final int blue_point=0x7f020070;
        public static final int btn_app_download=0x7f020071;
        public static final int btn_app_open=0x7f020072;
        public static final int btn_back_nor=0x7f020073;
        public static final int btn_delete_diy=0x7f020074;
        public static final int btn_disable=0x7f020075;
        public static final int btn_diy_delete_normal=0x7f020076;
        public static final int btn_diy_delete_press=0x7f020077;
        public static final int btn_download_normal=0x7f020078;
        public static final int btn_download_press=0x7f020079;
        public static final int btn_green=0x7f02007a;
        public static final int btn_productdetail_earn=0x7f02007b;
        public static final int btn_productdetail_invite=0x7f02007c;
        public static final int btn_red=0x7f02007d;
        public static final int btn_red_pressed=0x7f02007e;
        public static final int btn_theme_delete_selector=0x7f02007f;
        public static final int btn_theme_delte_normal=0x7f020080;
        public static final int btn_theme_delte_press=0x7f020081;
        public static final int btn_theme_download_selector=0x7f020082;
        public static final int btn_theme_share_normal=0x7f020083;
        public static final int btn_theme_share_pressed=0x7f020084;
        public static final int btn_theme_share_selector=0x7f020085;
        public static final int btn_yellow=0x7f020086;
        public static final int btn_yellow_pressed=0x7f020087;
        public static final int cancel_download_normal=0x7f020088;
        public static final int cancel_download_pressed=0x7f020089;
        public static final int category_bg=0x7f02008a;
        public static final int category_bg_press=0x7f02008b;
        public static final int category_default_icon=0x7f02008c;
        public static final int category_error_icon=0x7f02008d;
        public static final int checkbox_cheked=0x7f02008e;
    }
}

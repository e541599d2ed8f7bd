package com.huawei.android.hms.push;

public final class R {

	public static final class string {
		public static final int connect_server_fail_prompt_toast = 0x7f090017;
		public static final int getting_message_fail_prompt_toast = 0x7f090018;
		public static final int hms_abort = 0x7f090019;
		public static final int hms_abort_message = 0x7f09001a;
		public static final int hms_bindfaildlg_message = 0x7f09001b;
		public static final int hms_bindfaildlg_title = 0x7f0901e8;
		public static final int hms_cancel = 0x7f09001c;
		public static final int hms_check_failure = 0x7f09001d;
		public static final int hms_check_no_update = 0x7f09001e;
		public static final int hms_checking = 0x7f09001f;
		public static final int hms_confirm = 0x7f090020;
		public static final int hms_download_failure = 0x7f090021;
		public static final int hms_download_no_space = 0x7f090022;
		public static final int hms_download_retry = 0x7f090023;
		public static final int hms_downloading = 0x7f090024;
		public static final int hms_downloading_loading = 0x7f090025;
		public static final int hms_downloading_new = 0x7f090026;
		public static final int hms_gamebox_name = 0x7f090027;
		public static final int hms_install = 0x7f090028;
		public static final int hms_install_message = 0x7f090029;
		public static final int hms_push_channel = 0x7f09002a;
		public static final int hms_retry = 0x7f09002b;
		public static final int hms_update = 0x7f09002c;
		public static final int hms_update_message = 0x7f09002d;
		public static final int hms_update_message_new = 0x7f09002e;
		public static final int hms_update_title = 0x7f09002f;
		public static final int no_available_network_prompt_toast = 0x7f090030;
		public static final int third_app_dl_cancel_download_prompt_ex = 0x7f090031;
		public static final int third_app_dl_install_failed = 0x7f090032;
		public static final int third_app_dl_sure_cancel_download = 0x7f090033;
		public static final int upsdk_app_dl_installing = 0x7f090034;
		public static final int upsdk_app_download_info_new = 0x7f090035;
		public static final int upsdk_app_size = 0x7f090036;
		public static final int upsdk_app_version = 0x7f090037;
		public static final int upsdk_cancel = 0x7f090038;
		public static final int upsdk_checking_update_prompt = 0x7f090039;
		public static final int upsdk_choice_update = 0x7f09003a;
		public static final int upsdk_detail = 0x7f09003b;
		public static final int upsdk_install = 0x7f09003c;
		public static final int upsdk_ota_app_name = 0x7f09003d;
		public static final int upsdk_ota_cancel = 0x7f09003e;
		public static final int upsdk_ota_force_cancel_new = 0x7f09003f;
		public static final int upsdk_ota_notify_updatebtn = 0x7f090040;
		public static final int upsdk_ota_title = 0x7f090041;
		public static final int upsdk_update_check_no_new_version = 0x7f090042;
		public static final int upsdk_updating = 0x7f090043;
	}

	public static final class layout {
		public static final int hms_download_progress = 0x7f0400f5;
		public static final int hwpush_buttons_layout = 0x7f0400f6;
		public static final int hwpush_icons_layout = 0x7f0400f7;
		public static final int hwpush_layout2 = 0x7f0400f8;
		public static final int hwpush_layout4 = 0x7f0400f9;
		public static final int hwpush_layout7 = 0x7f0400fa;
		public static final int hwpush_layout8 = 0x7f0400fb;
		public static final int upsdk_app_dl_progress_dialog = 0x7f04016e;
		public static final int upsdk_ota_update_view = 0x7f04016f;
	}

	public static final class id {
		public static final int action = 0x7f1004b6;
		public static final int appsize_textview = 0x7f1004c0;
		public static final int cancel_imageview = 0x7f1004b9;
		public static final int content_layout = 0x7f1000bf;
		public static final int content_textview = 0x7f1004c1;
		public static final int divider = 0x7f1004bb;
		public static final int download_info_progress = 0x7f1003f4;
		public static final int hms_message_text = 0x7f1003f1;
		public static final int hms_progress_bar = 0x7f1003f3;
		public static final int hms_progress_text = 0x7f1003f2;
		public static final int icon = 0x7f100086;
		public static final int line1 = 0x7f10000e;
		public static final int line3 = 0x7f10000f;
		public static final int linear_buttons = 0x7f1003fa;
		public static final int name = 0x7f100274;
		public static final int name_layout = 0x7f10021c;
		public static final int name_textview = 0x7f1004bc;
		public static final int size = 0x7f1004c3;
		public static final int size_layout = 0x7f1004bf;
		public static final int small_btn = 0x7f1003f5;
		public static final int smallicon = 0x7f1003f6;
		public static final int status_bar_latest_event_content = 0x7f1003f7;
		public static final int right_btn = 0x7f1003f8;
		public static final int linear_icons = 0x7f1003f9;
		public static final int big_pic = 0x7f1003fb;
		public static final int text = 0x7f10001e;
		public static final int third_app_dl_progress_text = 0x7f1004b7;
		public static final int third_app_dl_progressbar = 0x7f1004ba;
		public static final int third_app_warn_text = 0x7f1004b8;
		public static final int title = 0x7f100022;
		public static final int version = 0x7f1004c2;
		public static final int version_layout = 0x7f1004bd;
		public static final int version_textview = 0x7f1004be;
	}

	public static final class dimen {
		public static final int upsdk_dialog_content_size = 0x7f0a00ff;
		public static final int upsdk_dialog_subtitle_size = 0x7f0a0100;
	}

	public static final class style {
		public static final int upsdkDlDialog = 0x7f0b01db;
	}

	public static final class color {
		public static final int upsdk_black = 0x7f0e010e;
		public static final int upsdk_blue_text_007dff = 0x7f0e010f;
		public static final int upsdk_category_button_select_pressed = 0x7f0e0110;
		public static final int upsdk_category_button_select_stroke = 0x7f0e0111;
		public static final int upsdk_white = 0x7f0e0112;
	}

	public static final class drawable {
		public static final int upsdk_btn_emphasis_normal_layer = 0x7f0201b7;
		public static final int upsdk_cancel_normal = 0x7f0201b8;
		public static final int upsdk_cancel_pressed = 0x7f0201b9;
		public static final int upsdk_third_download_bg = 0x7f0201ba;
		public static final int upsdk_update_all_button = 0x7f0201bb;
	}
}

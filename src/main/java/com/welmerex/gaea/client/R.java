package com.welmerex.gaea.client;

/**
 * Resource identifiers for styleable attributes and XML resources.
 */
public final class R {
	public static final class styleable {
		public static final int[] BubbleImageView = { 2130771977,
				2130771978, 2130771979,
				2130771980, 2130771981,
				2130771982 };
		public static final int BubbleImageView_bubble_angle = 4;
		public static final int BubbleImageView_bubble_arrowHeight = 2;
		public static final int BubbleImageView_bubble_arrowLocation = 5;
		public static final int BubbleImageView_bubble_arrowOffset = 3;
		public static final int BubbleImageView_bubble_arrowTop = 0;
		public static final int BubbleImageView_bubble_arrowWidth = 1;
		public static final int[] exmobi_mam_sdk_RoundCornerImageView = {
				2130771969, 2130771971 };

		public static final int exmobi_mam_sdk_RoundCornerImageView_exmobi_mam_sdk_borderRadius = 0;
		public static final int exmobi_mam_sdk_RoundCornerImageView_exmobi_mam_sdk_type = 1;
		public static final int[] exmobi_mam_html5_SwipeBackLayout = {
				2130772022,
				2130772023,
				2130772024,
				2130772025,
				2130772026 };
		public static final int exmobi_mam_html5_SwipeBackLayout_exmobi_mam_html5_edge_flag = 1;
		public static final int exmobi_mam_html5_SwipeBackLayout_exmobi_mam_html5_edge_size = 0;
		public static final int exmobi_mam_html5_SwipeBackLayout_exmobi_mam_html5_shadow_bottom = 4;
		public static final int exmobi_mam_html5_SwipeBackLayout_exmobi_mam_html5_shadow_left = 2;
		public static final int exmobi_mam_html5_SwipeBackLayout_exmobi_mam_html5_shadow_right = 3;
		public static final int[] implugin_video_call_control = new int[] { 2130772086 };
		public static final int implugin_video_call_control_implugin_video_call_direct = 0;
		public static final int[] GifView = { 2130771988, 2130771989 };
		public static final int GifView_gif = 0;
		public static final int GifView_paused = 1;
		public static final int[] exmobi_mam_sdk_HoloCircularProgressBar = {
				android.R.attr.gravity, 2130772043,
				2130772044,
				2130772045,
				2130772046,
				2130772047,
				2130772048,
				2130772049 };
		public static final int exmobi_mam_sdk_HoloCircularProgressBar_android_gravity = 0;
		public static final int exmobi_mam_sdk_HoloCircularProgressBar_exmobi_mam_sdk_marker_progress = 3;
		public static final int exmobi_mam_sdk_HoloCircularProgressBar_exmobi_mam_sdk_marker_visible = 7;
		public static final int exmobi_mam_sdk_HoloCircularProgressBar_exmobi_mam_sdk_progress = 2;
		public static final int exmobi_mam_sdk_HoloCircularProgressBar_exmobi_mam_sdk_progress_background_color = 5;
		public static final int exmobi_mam_sdk_HoloCircularProgressBar_exmobi_mam_sdk_progress_color = 4;
		public static final int exmobi_mam_sdk_HoloCircularProgressBar_exmobi_mam_sdk_stroke_width = 1;
		public static final int exmobi_mam_sdk_HoloCircularProgressBar_exmobi_mam_sdk_thumb_visible = 6;
		public static final int[] PullToRefresh = { 2130772003,
				2130772004, 2130772005,
				2130772006, 2130772007,
				2130772008, 2130772009,
				2130772010, 2130772011,
				2130772012, 2130772013,
				2130772014, 2130772015,
				2130772016,
				2130772017,
				2130772018, 2130772019,
				2130772020, 2130772021 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int[] MGWebImageView = { 2130771995, 2130771996 };
		public static final int MGWebImageView_cornerSize = 1;
		public static final int MGWebImageView_shape = 0;
		public static final int[] implugin_AppPanel = {
				2130772066, 2130772067 };
		public static final int implugin_AppPanel_implugin_dot_count = 0;
		public static final int implugin_AppPanel_implugin_dot_selected = 1;
		public static final int[] MGWebImageViewWithCover = { 2130771997 };
		public static final int MGWebImageViewWithCover_cover = 0;
		public static final int[] HorizontalScattered = { 2130771990,
				2130771991, 2130771992,
				2130771993, 2130771994 };
		public static final int HorizontalScattered_item_bottom_margin = 3;
		public static final int HorizontalScattered_item_left_margin = 0;
		public static final int HorizontalScattered_item_right_margin = 2;
		public static final int HorizontalScattered_item_top_margin = 1;
		public static final int HorizontalScattered_row_count_limited = 4;
		public static final int[] MQImageView = { android.R.attr.src, 2130771998,
				2130771999, 2130772000,
				2130772001, 2130772002 };
		public static final int MQImageView_android_src = 0;
		public static final int MQImageView_mq_iv_borderColor = 5;
		public static final int MQImageView_mq_iv_borderWidth = 4;
		public static final int MQImageView_mq_iv_cornerRadius = 2;
		public static final int MQImageView_mq_iv_isCircle = 1;
		public static final int MQImageView_mq_iv_isSquare = 3;
		public static final int[] exmobi_mam_sdk_CircularProgress = { 2130772042 };
		public static final int exmobi_mam_sdk_CircularProgress_exmobi_mam_sdk_borderWidth = 0;
		public static final int[] exmobi_mam_sdk_roundedimageview = {
				2130772054,
				2130772055,
				2130772056 };
		public static final int exmobi_mam_sdk_roundedimageview_exmobi_mam_sdk_border_inside_color = 2;
		public static final int exmobi_mam_sdk_roundedimageview_exmobi_mam_sdk_border_outside_color = 1;
		public static final int exmobi_mam_sdk_roundedimageview_exmobi_mam_sdk_border_thickness = 0;
		public static final int[] CustomTheme = { 2130771983 };
		public static final int CustomTheme_gifViewStyle = 0;
		public static final int[] implugin_MaskLayout = { 2130772073,
				2130772074, 2130772075,
				2130772076, 2130772077,
				2130772078 };
		public static final int implugin_MaskLayout_implugin_content_margin = 1;
		public static final int implugin_MaskLayout_implugin_content_marginBottom = 5;
		public static final int implugin_MaskLayout_implugin_content_marginLeft = 2;
		public static final int implugin_MaskLayout_implugin_content_marginRight = 3;
		public static final int implugin_MaskLayout_implugin_content_marginTop = 4;
		public static final int implugin_MaskLayout_implugin_foreground = 0;
		public static final int[] fhimplugin_RoundProgressBar = {
				2130772058,
				2130772059,
				2130772060, 2130772061,
				2130772062,
				2130772063, 2130772064, 2130772065 };
		public static final int fhimplugin_RoundProgressBar_max = 5;
		public static final int fhimplugin_RoundProgressBar_roundColor = 0;
		public static final int fhimplugin_RoundProgressBar_roundProgressColor = 1;
		public static final int fhimplugin_RoundProgressBar_roundWidth = 2;
		public static final int fhimplugin_RoundProgressBar_style = 7;
		public static final int fhimplugin_RoundProgressBar_textColor = 3;
		public static final int fhimplugin_RoundProgressBar_textIsDisplayable = 6;
		public static final int fhimplugin_RoundProgressBar_textSize = 4;
		public static final int[] exmobi_mam_sdk_ButtonBarContainerTheme = {
				2130772040,
				2130772041 };

		public static final int exmobi_mam_sdk_ButtonBarContainerTheme_exmobi_mam_sdk_metaButtonBarButtonStyle = 1;
		public static final int exmobi_mam_sdk_ButtonBarContainerTheme_exmobi_mam_sdk_metaButtonBarStyle = 0;
		public static final int[] implugin_form_input = {2130772079,
				2130772080, 2130772081};
		public static final int implugin_form_input_implugin_form_hint = 2;
		public static final int implugin_form_input_implugin_form_layout = 0;
		public static final int implugin_form_input_implugin_form_title = 1;
		public static final int[] implugin_CircularProgress = { 2130772068 };
		public static final int implugin_CircularProgress_implugin_borderWidth = 0;
		public static final int[] fhimplugin_CircularProgress = { 2130772057 };
		public static final int fhimplugin_CircularProgress_fhimplugin_borderWidth = 0;
		public static final int[] exmobi_mam_sdk_ActionSheet = {
				2130772027,
				2130772028,
				2130772029,
				2130772030,
				2130772031,
				2130772032,
				2130772033,
				2130772034,
				2130772035,
				2130772036,
				2130772037,
				2130772038 };
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_actionSheetBackground = 0;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_actionSheetPadding = 8;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_actionSheetTextSize = 11;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_cancelButtonBackground = 1;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_cancelButtonMarginTop = 10;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_cancelButtonTextColor = 6;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_otherButtonBottomBackground = 4;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_otherButtonMiddleBackground = 3;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_otherButtonSingleBackground = 5;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_otherButtonSpacing = 9;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_otherButtonTextColor = 7;
		public static final int exmobi_mam_sdk_ActionSheet_exmobi_mam_sdk_otherButtonTopBackground = 2;
		public static final int[] exmobi_mam_sdk_ActionSheets = { 2130772039 };
		public static final int exmobi_mam_sdk_ActionSheets_exmobi_mam_sdk_actionSheetStyle = 0;
		public static final int[] implugin_setting_info = { 2130772082,2130772083,2130772084,2130772085 };
		public static final int implugin_setting_info_implugin_item_accessoryType = 2;
		public static final int implugin_setting_info_implugin_item_detailText = 1;
		public static final int implugin_setting_info_implugin_item_showDivider = 3;
		public static final int implugin_setting_info_implugin_item_titleText = 0;


		public static final int[] implugin_Emojicon = { 2130772069,2130772070,2130772071,2130772072 };
		public static final int implugin_Emojicon_implugin_emojiconSize = 0;
		public static final int implugin_Emojicon_implugin_emojiconTextStart = 1;
		public static final int implugin_Emojicon_implugin_emojiconTextLength = 2;
		public static final int implugin_Emojicon_implugin_emojiconUseSystemDefault = 3;
	}

	public static final class xml {
		public static final int category = 0x7f060000;

		public static final int exmmobi_number = 0x7f060001;

		public static final int exmmobi_number_land = 0x7f060002;

		public static final int exmobi_english = 0x7f060003;

		public static final int exmobi_english_land = 0x7f060004;

		public static final int exmobi_symbols_shift = 0x7f060005;

		public static final int exmobi_symbols_shift_land = 0x7f060006;

		public static final int implugin_mimetypes = 0x7f060007;

		public static final int mdm_device_admin_list = 0x7f060008;

		public static final int setting_all = 0x7f060009;

		public static final int setting_nlu = 0x7f06000a;

		public static final int setting_offline = 0x7f06000b;

		public static final int setting_online = 0x7f06000c;
	}
}

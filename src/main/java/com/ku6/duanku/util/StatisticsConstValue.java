/*
 * Holds the event-name strings used for the app's statistics, grouped by comments into launch,
 * home, login, video making, preview, ordering, sharing and upload sections. Nearly every member
 * is a final String constant, and most values begin with btn_ or event_. Callers refer to the Java
 * names, so only the values tell events apart. Changing a value, including its exact case and
 * spellings such as "cancle" and "avtivety", changes the string every caller passes on.
 * ANDROID_VERSION and APP_VERSION are neither final nor initialized, so they stay null until
 * assigned.
 */
package com.ku6.duanku.util;

public class StatisticsConstValue {
	
	public static  String ANDROID_VERSION;
	//属性版本信息
	public static String APP_VERSION;
	public static final String ANDROID="android";
	
	//app时间统计各事件
	
	public static final String APP_ACTIVE = "app_active";//用户启动APP(等同于启动APP事件)
	public static final String DURATION_ACTIVITY = "duration_activity";//记录app当前activity的切换情况
	public static final String EVENT_CRASH_LOG = "event_crash_log"; //捕获的崩溃日志事件
	/**
	 * Shares the _log suffix with EVENT_CRASH_LOG and EVENT_UPLOAD_ERROR_LOG, and each of the
	 * three is a separate string.
	 */
	public static final String EVENT_NET_ERROR_LOG = "event_net_error_log";
	
	
	
	//首页
	public static final String BTN_SHARETOUPLOAD = "btn_shareToUpload";
	/**
	 * The home-screen share values use camelCase after btn_, as in "btn_shareToQZone". The
	 * share-page values further down use underscores, as in "btn_share_qzone", so the two sets
	 * never match each other.
	 */
	public static final String BTN_SHARETOQZONE = "btn_shareToQZone";
	public static final String BTN_SHARETOSINAWEIBO = "btn_shareToSinaWeibo";
	public static final String BTN_SHARETOWECHATFRIENDS = "btn_shareToWeChatFriends";
	public static final String BTN_SHARETOWECHATONEFRIEND = "btn_shareToWeChatOneFriend"; 
	public static final String BTN_CONTINUEPLAY = "btn_continuePlay";
	public static final String BTN_PLAYNETWORK = "btn_playNetwork";
	public static final String BTN_DELETELOCAL = "btn_deleteLocal";
	public static final String BTN_SHAREVIDEO = "btn_shareVideo";
	/**
	 * Ask and cancel values exist for both the local and the network delete, but the confirming
	 * BTN_DELETELOCAL has no network counterpart here.
	 */
	public static final String BTN_ASKDELETELOCAL = "btn_askDeleteLocal";
	public static final String BTN_ASKDELETENETWORK = "btn_askDeleteNetwork";
	public static final String BTN_CANCELDELETELOCAL = "btn_cancelDeleteLocal";
	public static final String BTN_CANCELDELETENETWORK = "btn_cancelDeleteNetwork";
	public static final String BTN_CANCELSHARE = "btn_cancelShare";
	
	public static final String DT="dt";
	//登录
	public static final String BTN_LOGIN = "btn_login";
	/**
	 * The Sina and QQ logins each have exactly three outcome values, success, fail and cancel,
	 * named event_login_<service>_<outcome>.
	 */
	public static final String EVENT_LOGIN_SINA_SUCCESS = "event_login_sina_success";
	public static final String EVENT_LOGIN_SINA_FAIL = "event_login_sina_fail";
	public static final String EVENT_LOGIN_SINA_CANCEL = "event_login_sina_cancel";
	public static final String EVENT_LOGIN_QQ_SUCCESS = "event_login_qq_success";
	public static final String EVENT_LOGIN_QQ_FAIL = "event_login_qq_fail";
	public static final String EVENT_LOGIN_QQ_CANCEL = "event_login_qq_cancel";

	

	
	//手机号登录和KU6帐号登录,事件跟踪数据
	public static final String BTN_LOGIN_PHONE = "btn_login_phone";
	/**
	 * Values are case-sensitive strings, so "btn_login_gotoP" and "btn_login_gotoSd" differ from
	 * their all-lowercase spellings.
	 */
	public static final String BTN_LOGIN_GOTOP = "btn_login_gotoP";
	public static final String BTN_LOGIN_SD = "btn_login_sd";
	public static final String BTN_LOGIN_GOTOSD = "btn_login_gotoSd";
	public static final String EVENT_LOGIN_SD_SUCCESS = "event_login_sd_success";
	/**
	 * The SD and phone login failures use the same three suffixes, _AddUser, _newku6 and _woa, so
	 * each failure suffix has one value per login path.
	 */
	public static final String EVENT_LOGIN_SD_FAIL_ADDUSER = "event_login_sd_fail_AddUser";
	public static final String EVENT_LOGIN_SD_FAIL_NEWKU6 = "event_login_sd_fail_newku6";
	public static final String EVENT_LOGIN_SD_FAIL_WOA = "event_login_sd_fail_woa";
	public static final String EVENT_LOGIN_PHONE_SUCCESS = "event_login_phone_success";
	public static final String EVENT_LOGIN_PHONE_FAIL_ADDUSER = "event_login_phone_fail_AddUser";
	public static final String EVENT_LOGIN_PHONE_FAIL_NEWKU6 = "event_login_phone_fail_newku6";
	public static final String EVENT_LOGIN_PHONE_FAIL_WOA = "event_login_phone_fail_woa";
	/**
	 * This value carries the btn_ prefix although its name ends in success, unlike the event_
	 * success values above it.
	 */
	public static final String BTN_LOGINSUCCESS = "btn_loginSuccess";
	
	
	//第三方登录成功后的数据跟踪
	public static final String EVENT_DETAILS_SUCCESS = "event_details_success";
	public static final String EVENT_LOGIN_SNS_KU6_SUCCESS = "event_login_sns_ku6_success";
	public static final String EVENT_LOGIN_SNS_KU6_FAIL = "event_login_sns_ku6_fail";

	
	//登录和登出事件同时记录
	public static final String BTN_LOGOUT = "btn_logout";
	
	//启动合成
	public static final String BTN_MAKEVIDEO = "btn_makeVideo";
	public static final String BTN_LOCALVIDEO = "btn_localVideo";
	public static final String BTN_SELECTMUSIC = "btn_selectMusic";
	/**
	 * Ends in an underscore, unlike the fixed "btn_selectMusic_number" further down. Any suffix a
	 * caller joins on therefore forms its own event name; for example, "btn_useMusic_" + 3 gives
	 * "btn_useMusic_3".
	 */
	public static final String BTN_USEMUSIC_NUMBER = "btn_useMusic_";
	
	public static final String BTN_SELECTFILTER = "btn_selectFilter";
	public static final String BTN_USEFILTER_NAME = "btn_useFilter_name";
	public static final String BTN_SELECTSORT = "btn_selectSort";
	public static final String BTN_SELECTSUBTITLE = "btn_selectSubtitle";
	public static final String BTN_SELECTTEMPLATE_NUMBER = "btn_selectTemplate_number";
	public static final String BTN_PLAYLOCAL = "btn_playLocal";
	public static final String BTN_GENERATEBTNCLICK = "btn_generateBtnClick";
	public static final String EVENT_GENERATE_SUCCESS = "event_generate_success";
	public static final String EVENT_GENERATE_FAIL = "event_generate_fail";
	/**
	 * The value spells "cancle" the same way as BTN_PREVIEWBACKCANCLE, and any change to it
	 * changes the event string.
	 */
	public static final String BTN_GENERATE_CANCLE = "btn_generate_cancle";

	
	/**
	 * Like BTN_USEMUSIC_NUMBER, the value stops at the underscore, so "btn_useTemplate_" + 2 gives
	 * "btn_useTemplate_2". BTN_SELECTTEMPLATE_NUMBER, by contrast, is a fixed value.
	 */
	public static final String BTN_USETEMPLATE_NUMBER = "btn_useTemplate_";
	public static final String BTN_STARTPREVIEW = "btn_startPreview"; 
	
	
	
	//合成开始前统计
	public static final String BTN_PHOTOCOUNT = "btn_photoCount";
	public static final String BTN_PHOTOORIENTATIONUP = "btn_photoOrientationUp";
	public static final String BTN_PHOTOORIENTATIONLEFT = "btn_photoOrientationLeft";

	//预览页面
	public static final String BTN_SAVETOPHOTOSALBUM = "btn_saveToPhotosAlbum";
	/**
	 * This is the only member with a lowercase name, and it must be referenced as btn_shareToSNS.
	 */
	public static final String btn_shareToSNS = "btn_shareToSNS";
	/**
	 * "btn_shareTo" is the leading part of home-screen values such as "btn_shareToQZone", though
	 * as a whole string it is distinct from them.
	 */
	public static final String BTN_SHARETO = "btn_shareTo";
	public static final String BTN_PREVIEWBACKABANDON = "btn_previewBackAbandon";
	public static final String BTN_PREVIEWBACKCANCLE = "btn_previewBackCancle";
	public static final String BTN_PREVIEWBACKCLICK = "btn_previewBackClick";
	/**
	 * These are fixed values, distinct from "btn_useFilter_name" and from the underscore-ended
	 * "btn_useMusic_".
	 */
	public static final String BTN_SELECTFILTER_NAME = "btn_selectFilter_name";
	public static final String BTN_SELECTMUSIC_NUMBER = "btn_selectMusic_number";
	
	
	//录制页面左右滚动
	public static final String BTN_ORDER_MOVE = "btn_order_move";
	/**
	 * All ordering actions share the btn_order_ prefix, and only addMoment uses camelCase after
	 * it.
	 */
	public static final String BTN_ORDER_ADD = "btn_order_add";
	public static final String BTN_ORDER_DELETE = "btn_order_delete";
	public static final String BTN_ORDER_ADDMOMENT = "btn_order_addMoment";
	public static final String BTN_ORDER_CANCEL = "btn_order_cancel";
	public static final String BTN_ORDER_DONE = "btn_order_done";
	
	//分享页面
	public static final String BTN_SHARE_SINAWEIBO = "btn_share_sinaWeibo";
	public static final String BTN_SHARE_WEIXIN = "btn_share_weixin";
	public static final String BTN_SHARE_WEIXINF = "btn_share_weixinF";
	public static final String BTN_SHARE_QZONE = "btn_share_qzone";
	public static final String BTN_CANCEL_SHARE = "btn_cancel_share";
	public static final String BTN_SHARE_GO = "btn_share_go";
	
	/**
	 * Only Sina Weibo and weixin have success and fail values. The qzone and weixinF share buttons
	 * have click values alone.
	 */
	public static final String EVENT_SHARE_SINAWEIBO_SUCCESS = "event_share_sinaweibo_success";
	public static final String EVENT_SHARE_SINAWEIBO_FAIL = "event_share_sinaweibo_fail";
	
	public static final String EVENT_SHARE_WEIXIN_SUCCESS = "event_share_weixin_success";
	public static final String EVENT_SHARE_WEIXIN_FAIL = "event_share_weixin_fail";
	

	
	//投稿页面
	public static final String BTN_MYVIDEOS = "btn_myVideos";
	public static final String BTN_UPLOAD = "btn_upload";
	public static final String EVENT_UPLOAD_SUCCESS = "event_upload_success";
	public static final String EVENT_UPLOAD_FAIL = "event_upload_fail";
	/**
	 * The video file and video info failures each have a _retry twin, while the thumbnail,
	 * faststart and thumbpath failures have none.
	 */
	public static final String EVENT_UPLOAD_VIDEOFILE_FAIL = "event_upload_videofile_fail";
	public static final String EVENT_UPLOAD_VIDEOFILE_FAIL_RETRY = "event_upload_videofile_fail_retry";
	public static final String EVENT_UPLOAD_VIDEOINFO_FAIL = "event_upload_videoinfo_fail";
	public static final String EVENT_UPLOAD_VIDEOINFO_FAIL_RETRY = "event_upload_videoinfo_fail_retry";
	public static final String EVENT_UPLOAD_THUMBNAIL_FAIL = "event_upload_thumbnail_fail";
	public static final String EVENT_UPLOAD_ERROR_LOG = "event_upload_error_log";
	public static final String EVENT_UPLOAD_FASTSTART_FAIL = "event_upload_faststart_fail";
	public static final String EVENT_UPLOAD_THUMBPATHFAIL = "event_upload_thumbpathfail";
	
	
	public static final String BTN_UPLOAD_BACK = "btn_upload_back";//第三方登录时，上传
	public static final String BTN_UPLOAD_SAVE = "btn_upload_save";//第三方登录时，上传

	
	/**
	 * Both the name and the value spell "avtivety", and the value ends in an underscore like
	 * BTN_USETEMPLATE_NUMBER.
	 */
	public static final String EVENT_UPLOAD_AVTIVETYID = "event_upload_avtivety_";
	
	public static final String BTN_UPLOAD_BACKTOPREVIEW = "btn_upload_backtopreview";
	public static final String BTN_DETAILS_UPLOAD = "btn_details_upload";//手机号登录用户，投稿
	public static final String BTN_DETAILS_SAVE = "btn_details_save";//手机号登录用户，不投稿
	public static final String BTN_DETAILS_GOTOVIDEO = "btn_details_gotoVideo";//第三方登录用户，去查看视频
	public static final String BTN_DETAILS_PRIVATE = "btn_details_private";//第三方登录用户，私密分享
	public static final String BTN_DETAILS_UPLOADA = "btn_details_uploada";//第三方登录用户，投稿
	public static final String BTN_DETAILS_UPLOADB = "btn_details_uploadb";//第三方登录用户，私密分享

}

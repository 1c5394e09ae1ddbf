/*
 * Holds the request settings for each server endpoint the client calls, one static nested class
 * per endpoint. Most classes pair an integer ACTIONID and a URL with string constants for the
 * query keys and a static param map whose double-brace initializer preloads defaults. Each
 * ACTIONID value in this file is distinct. The maps are built once, when their nested class is
 * first initialized, and are shared and mutable. Final only fixes the reference, so a put from any
 * caller changes the defaults that every later user of that map sees. HashMap keeps no insertion
 * order, so iterating a map does not give its keys in the order of the puts.
 */
package com.ku6.client.net;

import com.ku6.client.data.ConstValue;

import java.util.HashMap;
import java.util.Map;

public class NetConfig {

    /**
     * Carries only a URL, with no ACTIONID, key constants or param map.
     */
    public static final class Banner {
        public static final String BANNER_LOADURI = "http://m.videoservice.example/app/banner.php";
    }

    public static final class FeedBack{
        public static final int ACTIONID = 32;
        public static final String URL = "http://fb.videoservice.example/fbs4m.g";
        public static final String FROM = "from";
        public static final String CATEGORY = "category";
        public static final String TYPE = "type";
        public static final String SUGGESTION = "suggestion";
        public static final String USERID = "userid";
        public static final String USERNAME = "username";

        /**
         * An anonymous HashMap subclass whose instance initializer runs the puts; it sits in a
         * static context, so it captures no outer instance. Only FROM has a preset value, and the
         * five other keys start as empty strings until something replaces them.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(FROM, "707");
                put(CATEGORY, "");
                put(TYPE, "");
                put(SUGGESTION, "");
                put(USERID, "");
                put(USERNAME, "");
            }
        };
    }

    public static final class  SearchKeyword{
        public static final int ACTIONID = 31;
        public static final String URL = "http://sug.videoservice.example/su";
        public static final String cb = "cb";
        public static final String wd = "wd";
        /**
         * The body adds nothing, so this map starts with no entries even though the keys cb and wd
         * are declared above.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
        };
    }

    public static final class NotifyPlayFail{
        public static final int ACTIONID = 30;
        public static final String URL = "http://m.videoservice.example/reportPlayFail.do";
        public static final String VID = "vid";
        public static final String UID = "uid";
        public static final String KSID = "KSID";

        /**
         * This nested class, and with it this map, is initialized on the first access to param.
         * Reading ACTIONID, URL or the key strings does not trigger it, because those are
         * compile-time constants copied into the code that uses them.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(VID, "");
                put(UID, "");
                // ConstValue.ksid is read once, at class initialization, so a later change to that
                // field does not reach this map. The key here is upper-case KSID, and map keys are
                // case-sensitive, so it is a different entry from the lower-case ksid used by
                // NotifyServerEncode.
                put(KSID, ConstValue.ksid);
            }
        };
    }

    /**
     * 统计播放数据接口
     */
    public static final class NotifyPlay {
        public static final int ACTIONID = 29;

        public static final String URL = "http://m.videoservice.example/statis.do";

        public static final String data = "data";
        public static final String videoPlay = "videoPlay";
        public static final String ct = "ct";
        public static final String ksid = "ksid";
        public static final String categoryid = "categoryid";
        public static final String plLen = "plLen";
        public static final String ttLen = "ttLen";
        public static final String plPer = "plPer";
        public static final String isBeg = "isBeg";
        public static final String clientName = "clientName";
        public static final String channelId = "channelId";
        public static final String isOL = "isOL";
        public static final String logTime = "logTime";
        public static final String vid = "vid";

        /**
         * Starts empty although fourteen key names are declared above, so every entry, ksid and
         * vid included, has to be put in from outside this class.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
        };
    }
    /**
     * 点赞点踩回调play_count接口
     */
    public static final class VideoLikeDislikePlayCount {
        public static final int ACTIONID = 28;

        public static final String URL = "";

        public static final String method = "method";
        public static final String n = "n";
        public static final String cp = "cp";
        public static final String v = "v";

        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                // The keys method and n carry fixed text, and v starts empty.
                put(method, "getVideoPlayCount");
                put(n, "App.RunTime.OPlayCounter0.response");
                // This is the four-letter text null, not a Java null reference, so the key is
                // always present and carries that text.
                put(cp, "null");
                put(v, "");

            }
        };

    }

    /**
     * 统计渠道信息
     */
    public static class ReportChannelStat {
        public static final int ACTIONID = 25;

        public static final String URL = "http://m.videoservice.example/reportChannelStat.do";

        public static final String deviceId = "deviceId";
        public static final String channelId = "channelId";
        public static final String clientName = "clientName";

        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(deviceId, "");
                // CHANNELID and CLIENTNAME are copied from ConstValue when this class is
                // initialized; deviceId starts empty.
                put(channelId, ConstValue.CHANNELID);
                put(clientName, ConstValue.CLIENTNAME);

            }
        };
    }

    /**
     * 更新接口
     */
    public static final class UpdateVersionColumn {
        public static final int ACTIONID = 24;

        public static final String URL = "http://my.videoservice.example/android/indexnew";

        public static final String APPNAME = "appName";
        public static final String CHANNEL = "channel";
        public static final String VERSIONNAME = "version";

        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                // appName and channel come from ConstValue at class initialization. The version
                // entry is keyed by the string version, although its constant is named
                // VERSIONNAME, and it starts empty.
                put(APPNAME, ConstValue.CLIENTNAME);
                put(CHANNEL, ConstValue.CHANNELNAME);
                put(VERSIONNAME, "");
            }
        };
    }

    /**
     * 获取视频缩略图封面路径
     */
    public static class GetVideoThumbPath {
        public static final int ACTIONID = 100;

        public static final String URL = "http://vi.src.videoimg.example:1975/donotdelete/p_stats.txt";

        /**
         * Starts empty; no key constants are declared for this endpoint.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
        };
    }

    /**
     * 上传缩略图封面
     */
    public static class VideoThumbUpload {
        public static final int ACTIONID = 101;

        /**
         * Shares host and port with GetVideoThumbPath's URL but has no path and no param map.
         */
        public static final String URL = "http://vi.src.videoimg.example:1975";
    }

    /**
     * 添加信息到短视频
     */
    public static class AddDuankuVideoInfo {
        public static final int ACTIONID = 102;

        public static final String URL = "http://mapi.videoservice.example/dk/video/add";

        public static final String UID = "uid";
        public static final String TITLE = "title";
        public static final String DESC = "desc";
        public static final String PIC = "pic";
        public static final String VID = "vid";
        public static final String VTIME = "vtime";
        public static final String PRI = "pri";
        public static final String ACTID = "actid";

        /**
         * ACTID is declared but given no default entry, so the map lacks that key unless it is
         * added later. PRI is the only entry preset, to "0".
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(UID, "");
                put(TITLE, "");
                put(DESC, "");
                put(PIC, "");
                put(VID, "");
                put(VTIME, "");
                put(PRI, "0");
            }
        };
    }

    /**
     * 获取上传ip
     */
    public static class GetUploadServer {
        public static final int ACTIONID = 17;

        public static final String URL = "http://utcc.videoservice.example/ut.cc";

        public static final String UID = "uid";
        public static final String CMD = "cmd";
        public static final String CFROM = "cfrom";
        public static final String THUMBNAILFLAG = "thumbnailflag";
        public static final String FLAG = "flag";
        public static final String THUMBNAILADDR = "thumbnailaddr";
        public static final String ISBYPASSENCODING = "isBypassEncoding";
        public static final String ISNEEDAUDIT = "isNeedAudit";
        public static final String ISCUTIMG = "isCutImg";
        public static final String ISSEGMENT = "isSegment";
        public static final String MEDIASRC = "mediasrc";

        public static final String TITLE = "title";
        public static final String DESC = "desc";
        public static final String TAG = "tag";
        public static final String AUTH = "auth";
        public static final String CATEGORY = "category";
        public static final String UPLOADTYPE = "uploadType";
        public static final String VOUCH = "vouch";

        /**
         * Twelve entries, among them command, source, flags, upload type, uid and media source,
         * carry fixed values, while category, title, desc, tag and thumbnailaddr start empty.
         * VOUCH is declared without an entry. Numeric-looking values are stored as strings because
         * the map is typed String to String.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(CMD, "upload_video");
                put(CFROM, "duanku_android");
                put(FLAG, "0");
                put(UPLOADTYPE, "1");
                put(CATEGORY, "");
                put(UID, "10863035");
                put(TITLE, "");
                put(DESC, "");
                put(TAG, "");
                put(AUTH, "0");
                put(THUMBNAILFLAG, "1");
                put(THUMBNAILADDR, "");
                put(ISBYPASSENCODING, "1");
                put(ISNEEDAUDIT, "1");
                put(ISCUTIMG, "1");
                put(ISSEGMENT, "0");
                put(MEDIASRC, "23");
            }
        };
    }

    /**
     * 告知服务器已编码
     */
    public static class NotifyServerEncode {
        public static final int ACTIONID = 19;

        public static final String URL = "http://m.videoservice.example/wapinfo2.0/clientRequestV2.htm";

        public static final String METHOD = "method";
        public static final String ENCODEVID = "encodedVid";
        public static final String UID = "uid";
        public static final String CLIENT = "client";
        public static final String KSID = "ksid";
        public static final String clientName = "clientName";

        public static final Map<String, String> param = new HashMap<String, String>() {

            {
                // METHOD, ENCODEVID and CLIENT are fixed, ksid and clientName are copied from
                // ConstValue at class initialization, and only uid starts empty.
                put(METHOD, "notifyUpload");
                put(ENCODEVID, "web");
                put(UID, "");
                put(CLIENT, "1");
                put(KSID, ConstValue.ksid);
                put(clientName, ConstValue.CLIENTNAME);
            }
        };

    }

    /**
     * 短视频搜索接口
     */
    public static class SearchColumn {
        public static final int ACTIONID = 16;
        public static final String URL = "http://search.videoservice.example/api/search.htm";

        public static final String Q = "q";
        public static final String OFFSET = "offset";
        public static final String SIZE = "size";
        public static final String SORT = "sort";
        public static final String TIME = "time";
        public static final String TT = "tt";
        public static final String CID = "cid";
        public static final String RESOLUTION = "resolution";
        public static final String SR = "sr";

        /**
         * Q alone starts empty. Offset, size, sort and the filter keys time, tt, cid, resolution
         * and sr all have preset values, with every filter at "0".
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(Q, "");
                put(OFFSET, "0");
                put(SIZE, "20");
                put(SORT, "relevance");
                put(TIME, "0");
                put(TT, "0");
                put(CID, "0");
                put(RESOLUTION, "0");
                put(SR, "0");
            }
        };
    }

    /**
     * 评论接口回调
     *
     */
    public static class SendComment {
        public static final int ACTIONID = 15;

        public static final String URL = "http://m.videoservice.example/wapinfo2.0/comment.htm";

        public static final String METHOD = "method";
        public static final String COMMENTTOPPICID = "commentTopicid";
        public static final String COMMENTCONTENT = "commentContent";
        public static final String COMMENTIP = "commentIp";
        public static final String COMMENTAUTHOR = "commentAuthor";
        public static final String COMMENTAUTHORID = "commentAuthorId";
        public static final String COMMENTISREGISTER = "commentIsregister";
        public static final String COMMENTREPLYID = "commentReplyid";
        public static final String COMMENTVIDEOID = "commentVideoid";

        public static final Map<String, String> param = new HashMap<String, String>() {

            {
                // METHOD is fixed, COMMENTAUTHOR has a preset non-empty value, and the author id,
                // register flag and reply id default to "0". Topic id, content, ip and video id
                // start empty, and the constant COMMENTTOPPICID holds the key string
                // commentTopicid.
                put(METHOD, "addComment");
                put(COMMENTTOPPICID, "");
                put(COMMENTCONTENT, "");
                put(COMMENTIP, "");
                put(COMMENTAUTHOR, "\u5a13\u7a3f\ue179");
                put(COMMENTAUTHORID, "0");
                put(COMMENTISREGISTER, "0");
                put(COMMENTREPLYID, "0");
                put(COMMENTVIDEOID, "");
            }
        };
    }

    /**
     * 视频点赞回调
     */
    public static class LikeVideo {

        public static final int ACTIONID = 14;

        public static final String URL = "";

        public static final String METHOD = "method";
        public static final String O = "o";
        public static final String V = "v";

        /**
         * Same keys as DisLikeVideo, with only the method value differing. Each class owns its own
         * map object, so filling v or o here does not fill them there.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(METHOD, "setVideoUp");
                put(V, "");
                put(O, "");
            }
        };
    }

    /**
     * 视频点踩回调
     */
    public static class DisLikeVideo {

        public static final int ACTIONID = 13;

        public static final String URL = "";

        public static final String METHOD = "method";
        public static final String O = "o";
        public static final String V = "v";

        /**
         * Mirrors LikeVideo except that METHOD is setVideoDown.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(METHOD, "setVideoDown");
                put(V, "");
                put(O, "");
            }
        };
    }

    /**
     * 评论信息接口
     */
    public static class CommentColumn {
        public static final int ACTIONID = 4;

        public static final String URL = "http://m.videoservice.example/wapinfo2.0/comment.htm";

        /**
         * Keys are written as literals here instead of constants. pn starts at "1" and rn at "10",
         * whereas HotMusics and NetMusics start pn at "0".
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put("method", "getComment");
                put("vid", "");
                put("pn", "1");
                put("rn", "10");
            }
        };
    }

    /**
     * 统计接口回调
     *
     */
    public static class Statistic {
        /**
         * NetServerTask hands only the id to Parse and the callback, so no other endpoint may share
         * ACTIONID 18.
         */
        public static final int ACTIONID = 18;

        /**
         * The URL already carries a query string with appid and token. The map below starts empty
         * even though five key names are declared.
         */
        public static final String URL = "http://track.videoservice.example/?appid=YOUR_APP_ID&token=YOUR_TRACK_TOKEN";

        public static final String appid = "appid";
        public static final String dt = "dt";
        public static final String d = "d";
        public static final String guid = "guid";
        public static final String token = "token";

        public static final Map<String, String> param = new HashMap<String, String>() {

        };
    }

    /**
     * qqauthologin
     */
    public static class QQAuthoLogin {
        public static final int ACTIONID = 123;

        public static final String URL = "https://graph.qq.com/oauth2.0/me";

        public static final String ACCESS_TOKEN = "access_token";

        /**
         * The only key, ACCESS_TOKEN, starts empty.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(ACCESS_TOKEN, "");
            }
        };
    }

    /**
     * phone login
     */
    public static class Ku6PhoneLogin {
        public static final int ACTIONID = 120;

        public static final String URL = "https://passport.videoservice.example/v3-mobileLogin.htm";

        public static final String LOGINNAMEPAR = "loginNamePar";
        public static final String PASSWORDPAR = "passwordPar";
        public static final String TOKEN = "token";

        /**
         * Every entry starts empty. The loginNamePar and token keys also appear in
         * SnsUserMobilecodePar and SnsUserRegister, but each class has its own map, so filling one
         * leaves the others untouched.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(LOGINNAMEPAR, "");
                put(PASSWORDPAR, "");
                put(TOKEN, "");
            }
        };
    }

    /**
     * snsUserMobilecodePar
     */
    public static class SnsUserMobilecodePar {
        public static final int ACTIONID = 112;

        public static final String URL = "https://passport.videoservice.example/v3-mobilePostCode.htm";

        public static final String LOGINNAMEPAR = "loginNamePar";
        public static final String TOKEN = "token";

        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(LOGINNAMEPAR, "");
                put(TOKEN, "");
            }
        };
    }

    /**
     * snsUserRegister
     */
    public static class SnsUserRegister {
        public static final int ACTIONID = 111;

        public static final String URL = "https://passport.videoservice.example/v3-mobileRegister.htm";

        public static final String LOGINNAMEPAR = "loginNamePar";
        public static final String PASSWORDPAR = "passwordPar";
        public static final String CONFIRMPASSWORDPAR = "confirmPasswordPar";
        public static final String MOBILECODEPAR = "mobilecodePar";
        public static final String TOKEN = "token";

        /**
         * Password and confirmation are separate keys with separate empty defaults; nothing in
         * this class compares them.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(LOGINNAMEPAR, "");
                put(PASSWORDPAR, "");
                put(CONFIRMPASSWORDPAR, "");
                put(MOBILECODEPAR, "");
                put(TOKEN, "");
            }
        };
    }

    public static class SnsUserLogin {
        public static final int ACTIONID = 110;

        public static final String URL = "https://mapi.videoservice.example/dk/user/login";

        public static final String TYPE = "type";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String PARTNERID = "partnerid";
        public static final String NICK = "nick";
        public static final String EXPIRES_IN = "expires_in";
        public static final String MOBILE = "mobile";

        /**
         * MOBILE is declared without an entry, so the map starts with five empty keys and lacks
         * mobile until it is added.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(TYPE, "");
                put(ACCESS_TOKEN, "");
                put(PARTNERID, "");
                put(NICK, "");
                put(EXPIRES_IN, "");
            }
        };
    }

    /**
     * login
     */
    public static class UserLogin {
        public static final int ACTIONID = 1;
        public static final String URL = "https://new.videoservice.example/mobile/ios/loginforwoa";
        public static final String SESSIONID = "sessionid";
        public static final String TYPE = "type";

        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                // SESSIONID starts empty, while TYPE is preset.
                put(SESSIONID, "");
                put(TYPE, "dk");
            }
        };
    }

    public static final class HotMusics {
        public static final int ACTIONID = 41;
        public static final String URL = "http://new.videoservice.example/service/song/hot";
        public static final String PN = "pn";
        public static final String RN = "rn";

        /**
         * pn starts at "0" and rn at "20". NetMusics uses the same two paging keys plus Q, which
         * starts empty.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(PN, "0");
                put(RN, "20");
            }
        };
    }

    public static final class NetMusics {
        public static final int ACTIONID = 40;
        public static final String URL = "http://new.videoservice.example/service/song/search";
        public static final String Q = "q";
        public static final String PN = "pn";
        public static final String RN = "rn";

        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(PN, "0");
                put(RN, "20");
                put(Q, "");

            }
        };
    }

    /**
     * 统计登陆接口
     */
    public static final class LoginGetToken {
        public static final int ACTIONID = 37;

        public static final String URL = "https://passport.videoservice.example/v3-mobileGetToken.htm";

        public static final String APPID = "appid";
        public static final String APPKEY = "appkey";

        /**
         * Both entries carry preset values rather than empty strings.
         */
        public static final Map<String, String> param = new HashMap<String, String>() {
            {
                put(APPID, "YOUR_APP_ID");
                put(APPKEY, "YOUR_APP_KEY");
            }
        };
    }
}

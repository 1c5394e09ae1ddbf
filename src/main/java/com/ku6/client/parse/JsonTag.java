/*
 * Holds the JSON key names the client uses to build requests and read replies, grouped by
 * interface in nested constant classes. The handlers look these keys up with org.json, which
 * matches them case-sensitively, so a constant's value must match the server's spelling exactly.
 * Several groups repeat the same words ("result", "data", "time") as separate constants so that
 * each group stands alone.
 */
package com.ku6.client.parse;

public class JsonTag {
	/**
	 * 登陆接口中使用的参数
	 */
	public static class LoginTag {
		/**
		 * Request parameter names for login, not keys read from a reply.
		 */
		public static final String PASSWORD = "password";
		public static final String USERNAME = "username";
	}

	/**
	 * 登陆接口得到的数据
	 */
	public static final class LoginEntityTag {
		/**
		 * LoginEntityHandler reads these same spellings as string literals rather than through
		 * these constants, so changing a value here does not change what it parses.
		 */
		public static final String GENDER = "gender";
		public static final String ICON = "icon";
		public static final String MAP = "map";
		public static final String MSGINFO = "msgInfo";
		public static final String NICKNAME = "nickname";
		public static final String STATUS = "status";
		public static final String SYSTEMPPCLOGINUSER = "systemPPCLoginUser";
		public static final String USERID = "userid";
		public static final String SYSTEMPPCLOGINUSERSECURE = "systemPPCLoginUserSecure";
	}

	/**
	 * 发送string回复的字符串
	 */
	public static final class EntityTag {
		/**
		 * Generic reply envelope: a result flag, a message, a server time and a data payload.
		 */
		public static final String DATA = "data";
		public static final String MSG = "msg";
		public static final String TIME = "time";
		public static final String RESULT = "result";
	}

	/**
	 * 订阅接口中得到的数据
	 */
	public static final class SubscribeUserTag {
		public static final String DATA = "data";
		public static final String RESULT = "result";
	}

	/**
	 * 检查更新接口中得到的数据
	 */
	public static final class VersionTag {
		/**
		 * The outer result/data pair and the inner version fields share this one group.
		 */
		public static final String DATA = "data";
		public static final String RESULT = "result";
		public static final String DOWNLOADURL = "downloadUrl";
		public static final String VERSIONNAME = "versionName";
		/**
		 * The constant name and its value differ: the key read is "build".
		 */
		public static final String VERSIONBUILD = "build";

		public static final String LOG = "log";
		public static final String UPGRADELEVEL = "upgradeLevel";
	}

	/**
	 * Category list keys; the name starts in lower case and is used as it stands.
	 */
	public static final class categorysTag {
		public static final String INDEX = "index";
		public static final String MUSIC = "music";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String RANDOM = "random";
		public static final String RESULT = "result";
		public static final String CODE = "code";
		public static final String DATA = "data";
		public static final String MOVIE = "movie";
	}

	/**
	 * 视频的评论的字段
	 */
	public static final class CommentTag {
		/**
		 * Per-comment fields.
		 */
		public static final String COMMENTCTIME = "commentCtime";
		public static final String COMMENTCONTENT = "commentContent";
		public static final String STATUS = "status";
		public static final String USERPIC = "userpic";
		public static final String PHOTO = "photo";
		public static final String RESULT = "result";
		public static final String MSGTEXT = "msgText";
		public static final String ID = "id";
		public static final String COMMENTAUTHOR = "commentAuthor";
		public static final String COMMENTIP = "commentIp";
	}

	/**
	 * 视频评论列表的字段
	 */
	public static final class VideoCommentTag {
		/**
		 * Paging and query fields of the comment list, such as page, size and count.
		 */
		public static final String MODE = "mode";
		public static final String STATUS = "status";
		public static final String SIZE = "size";
		public static final String TYPE = "type";
		public static final String PAGE = "page";
		public static final String COUNT = "count";
		public static final String LIST = "list";
		public static final String TIME = "time";
		public static final String ID = "id";
		public static final String TOPICID = "topicid";
		public static final String VTYPE = "vtype";

	}

	public static final class UserInfoTag {
		/**
		 * NICKNAME ("nickname") and NICK ("nick") are both kept; UserLoginHandler reads NICK from
		 * the data object.
		 */
		public static final String NICKNAME = "nickname";
		public static final String GENDER = "gender";
		public static final String BIRTHDAY = "birthday";
		public static final String TOKEN = "token";
		public static final String NICK = "nick";
		public static final String RESULT = "result";
		public static final String UID = "uid";
		/**
		 * MSG and MSGTEXT are different keys; UserLoginHandler reads both into the same message
		 * field.
		 */
		public static final String MSG = "msg";
		public static final String DATA = "data";
		/**
		 * 关注
		 */
		public static final String FOLLOWINGS = "followings";
		/**
		 * 粉丝
		 */
		public static final String FOLLOWERS = "followers";
		/**
		 * 视频
		 */
		public static final String UPLOADS = "uploads";
		/**
		 * 频道
		 */
		public static final String CHANNELVIEWED = "channelviewed";
		/**
		 * 时间
		 */
		public static final String TIME = "time";
		public static final String ICON = "icon";
		public static final String MSGTEXT = "msgText";
		/**
		 * RESULTCODE reads the key "code"; UserLoginHandler stores it as the result code, apart
		 * from RESULT.
		 */
		public static final String RESULTCODE = "code";
	}

	public static final class VideosTag {
		public static final String RESULT = "result";
		public static final String TIME = "time";
		public static final String DATA = "data";

	}

	/**
	 * 在搜索界面中需要解析的字段
	 */
	public static final class SearchTag {
		/**
		 * Search result fields; LIST holds the array of hits.
		 */
		public static final String LIST = "list";

		public static final String DESC = "desc";

		public static final String ID = "id";

		public static final String PICPATH = "picpath";

		public static final String TITLE = "title";

		public static final String UPLOADTIME = "uploadtime";

		public static final String USERID = "userid";

		public static final String VID = "vid";

		public static final String VIDEOTIME = "videotime";

		public static final String PLAYCOUNT = "playcount";

		public static final String CATEGORYID = "categoryid";

		public static final String TAG = "tag";

		public static final String COMMENTCOUNT = "commentcount";

		public static final String VIDEORANK = "videorank";

		/**
		 * Mixed case ("nickName") unlike the lower-case keys around it, and since key lookup is
		 * case-sensitive it cannot be swapped for UserInfoTag.NICKNAME.
		 */
		public static final String NICKNAME = "nickName";

		public static final String USERURL = "userUrl";

		public static final String SRCTYPE = "srctype";

	}

	/**
	 * Video detail fields; many share their spelling with SearchTag, but each group keeps its own
	 * copy.
	 */
	public static final class VideoTag {

		public static final String DESC = "desc";

		/**
		 * Lower-case "picpath"; a reply using "picPath" would not match this key.
		 */
		public static final String PICPATH = "picpath";

		public static final String TITLE = "title";

		public static final String UPLOADTIME = "uploadtime";

		public static final String USERID = "userid";

		public static final String VID = "vid";

		public static final String VIDEOSIZE = "videosize";

		public static final String VIDEOTIME = "videotime";

		public static final String VIEWED = "viewed";
		public static final String CATENAME = "catename";

		public static final String CATEGORYID = "categoryid";

		public static final String STATUS = "status";

		public static final String TAG = "tag";

		public static final String NICK = "nick";

		public static final String LIKED = "liked";
		public static final String DISLIKED = "disliked";
		public static final String ISNEW = "isnew";
		public static final String COMMENTS = "comments";

		/**
		 * 视频上传来源
		 */
		public static final String FROMTYPE = "fromtype";
		/**
		 * 最后更新时间
		 */
		public static final String LASTMODIFIED = "lastmodified";

		/**
		 * 文件类型
		 */
		public final static String SRCTYPE = "srctype";

	}

	/**
	 * 发送视频统计数据时返回的信息
	 */
	public static final class StatisticDataTag {
		/**
		 * Lower-case constant names, used as they stand by StatisticDataHandler.
		 */
		public static final String status = "status";
		/**
		 * The key names of the statistics reply.
		 */
		public static final String msg = "msg";
	}

}

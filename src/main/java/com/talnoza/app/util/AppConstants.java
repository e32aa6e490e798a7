/*
 * Holds string constants in nested interfaces: two small key sets and, in APIUris, the server
 * addresses the app calls. Most endpoint fields are built once, when APIUris is first initialized,
 * by formatting a relative path into the single placeholder of SERVER_URI. Changing that template
 * therefore moves every derived endpoint together. Fields of nested interfaces are implicitly
 * public, static and final, so callers reference them as AppConstants.APIUris.NAME and cannot
 * reassign them.
 */
package com.talnoza.app.util;

/**
 * AppConstants has no members of its own beyond the nested interfaces, so it is only used as a
 * namespace.
 */
public class AppConstants {

    /**
     * Callers should use these constants rather than repeating the literals, so that every reader
     * and writer of a key agrees on the exact string.
     */
    public interface PK {
        String AUTO_LOGIN = "auto_login";
        String IS_LOGIN = "is_login";
    }

    public interface PARAM {
        /**
         * Values are case-sensitive, so "DATA" here and a lowercase "data" elsewhere would be
         * different keys.
         */
        String DATA = "DATA";
        String ID = "id";
        String SELECT_USER_STATUS = "select_user_status";
    }

    /**
     * SERVER_URI, IMG_SERVER_URI, FILE_UPLOAD and SECRET are literals; every other field in this
     * interface is derived from SERVER_URI with String.format.
     */
    public interface APIUris {
              /**
               * A format template with one %s after the host and port. String.format copies the
               * argument in verbatim, so a path that itself contains %s keeps those markers. The
               * SMS captcha endpoint further down ends up with three %s still to be filled by a
               * later format call.
               */
              public static final String SERVER_URI = "http://test.api.example:8080/%s";
        /**
         * Has no placeholder and is never passed through String.format here, so it is used as a
         * plain prefix ending in a slash.
         */
        public static final String IMG_SERVER_URI = "http://img.example/repo/";
        /**
         * A complete address that does not depend on SERVER_URI, so changing the API host leaves
         * it unchanged.
         */
        public static final String FILE_UPLOAD = "http://img.example/upload.php";
        public static final String SECRET = "YOUR_SECRET_HERE";
        /**
         * String.format results are not compile-time constants, so these fields are computed when
         * APIUris is initialized instead of being inlined into callers as SERVER_URI is.
         */
        public static final String COLLECT_USER_WEIGHT = String.format(SERVER_URI, "/add/weight.json");
        public static final String COLLECT_USER_BELLY_SIZE = String.format(SERVER_URI, "/add/abCircumferenc.json");
        public static final String USER_LECTURE_SUBSCRIBE = String.format(SERVER_URI, "/app/lecture/join.json");
        /**
         * The request path comes only from the literal argument, so renaming a field never changes
         * which address is called.
         */
        public static final String USER_REGISTER = String.format(SERVER_URI, "/app/user/register.json");
        public static final String APP_ADS = String.format(SERVER_URI, "/app/ad.json");
        public static final String QUERY_NOTE_MODULE = String.format(SERVER_URI, "/app/note_modules_index.json");
        public static final String CHECK_USER_LECTURE_SUBSCRIPTION = String.format(SERVER_URI, "/app/user/entrance.json");
        public static final String MAIN_PAGE_LECTURES = String.format(SERVER_URI, "/app/start/lecture.json");
        public static final String NOTE_REPLAY = String.format(SERVER_URI, "/app/note/res.json");
        public static final String USER_COLLECT_KNOWLEDGE = String.format(SERVER_URI, "/app/collection/create.json");
        /**
         * Like every derived field, this holds a finished absolute address with no placeholder
         * left, ready to hand to a request.
         */
        public static final String QUERY_APP_VERSION = String.format(SERVER_URI, "/app/new/appVersion.json");
        public static final String QUERY_BABY = String.format(SERVER_URI, "/app/query/baby.json");
        public static final String QUERY_MUSIC_CATEGORY = String.format(SERVER_URI, "/app/user/music_catagory.json");
        public static final String QUERY_DOCTORS = String.format(SERVER_URI, "/app/doctor.json");

        /**
         * 胎教仪
         */
        public static final String TODAY_DATA = String.format(SERVER_URI,"/app/user/eqiupment.json");
        public static final String URL_PREGNANT_EVENT = String.format(SERVER_URI,"/app/user/day.json");
        /**
         * Every EQUIPMENT_ field shares this same path prefix, which differs from the app prefix
         * used above. Moving that prefix on the server therefore means editing each of them.
         */
        public static final String EQUIPMENT_EAR_TEMPERATURE = String.format(SERVER_URI,"/dev/xy/ear_temperature.json");
        public static final String EQUIPMENT_FETAL_HEART = String.format(SERVER_URI,"/dev/xy/fetal_hart.json");
        /**
         * Not under the device prefix despite sitting among the EQUIPMENT_ fields; it shares the
         * app prefix.
         */
        public static final String KNOWLEDGE_KEYWORDS = String.format(SERVER_URI,"/app/config.json");
        public static final String EQUIPMENT_BLOOD_PRESSURE = String.format(SERVER_URI,"/dev/xy/blood_pressure.json");
        public static final String EQUIPMENT_BLOOD_OXYGEN = String.format(SERVER_URI,"/dev/xy/blood_oxygen.json");
        public static final String EQUIPMENT_BLOOD_GLUCOSE = String.format(SERVER_URI,"/dev/xy/blood_sugar.json");
        /**
         * URL_GAME_SYN and URL_GAME_PLAY share one path segment while URL_GAME_RANK uses another,
         * so moving game routes means checking all three lines.
         */
        public static final String URL_GAME_RANK = String.format(SERVER_URI, "/app/game.json");
        public static final String URL_GAME_SYN = String.format(SERVER_URI, "/app/baby/update.json");
        public static final String URL_GAME_PLAY = String.format(SERVER_URI, "/app/baby/play.json");
        /**
         * Alarm create and delete sit under different path segments, so they cannot be built from
         * one shared alarm prefix.
         */
        public static final String URL_ALARM_CREATE = String.format(SERVER_URI, "/app/alarm/create.json");
        public static final String URL_ALARM_DEL = String.format(SERVER_URI, "/app/user/del/alarm.json");
        //拉取指定（微课）的聊天记录
        public static final String URL_LECTURE_MSG_HIS = String.format(SERVER_URI,"/lecon/his.json");
        //拉取最新的消息
        public static final String URL_LECTURE_PULL_MSG = String.format(SERVER_URI,"/conversation/getUserNewMessage.json");
        //发表留言
        public static final String URL_LECTURE_SEND_MSG = String.format(SERVER_URI,"/lecon/send.json");
        //获取每日任务列表
        public static final String URL_DAILY_TASKS = String.format(SERVER_URI,"/app/user/tasks.json");
        //任务完成
        public static final String URL_TASK_DONE = String.format(SERVER_URI,"/app/task/finish.json");
        //更新用户信息
        public static final String URL_USER_UPDATE = String.format(SERVER_URI,"/app/user/update.json");
        //设备预约提醒List
        public static final String URL_MY_ALARMS = String.format(SERVER_URI,"/app/user/my_alarms.json");
        //登录
        public static final String URL_LOGIN = String.format(SERVER_URI,"/app/user/login.json");
        //发送验证码
        public static final String URL_SEND_SMS_CAPTCHA = String.format(SERVER_URI,"/sms/captcha/%s/%s/%s.json");
        //密码找回／修改
        public static final String URL_PASSWORD_RESET = String.format(SERVER_URI,"/app/user/password.json");
        //个人中心
        public static final String ADDRESS_APP_PERSONAL_CENTER = String.format(SERVER_URI, "/app/user/center.json");
        //我的帖子
        public static final String ADDRESS_APP_MY_POST = String.format(SERVER_URI, "/app/user/my_notes.json");
        //我想发帖
        public static final String ADDRESS_APP_I_WANT_TO_POST = String.format(SERVER_URI, "/app/note/create.json");
        //我的回复
        public static final String ADDRESS_APP_MY_REPLY = String.format(SERVER_URI, "/app/user/my_responsenotes.json");
        //查询论坛模块
        public static final String ADDRESS_APP_QUERY_FORUM_MODULE = String.format(SERVER_URI, "/app/notemodule.json");
        //知识库
        public static final String URL_QUERY_REPOSITORY = String.format(SERVER_URI, "/app/knowledge.json");
        //我的申请
        public static final String ADDRESS_APP_MY_APPLICATION = String.format(SERVER_URI, "/app/user/sign_up_lectures.json");
        //我的订单
        public static final String ADDRESS_APP_MY_ORDER = String.format(SERVER_URI, "/app/user/my_orders.json");
        //我的收藏
        public static final String ADDRESS_APP_MY_COLLECTION = String.format(SERVER_URI, "/app/user/my_collections.json");
        //我的收藏详情
        public static final String COLLECTION_DETAILS = String.format(SERVER_URI, "/app/user/collection/detail.json");
        //个人信息
        public static final String ADDRESS_APP_MY_INFORMATION = String.format(SERVER_URI, "/app/user/info.json");
        //问答帖子列表
        public static final String ADDRESS_APP_QUESTION_ANSWER = String.format(SERVER_URI, "/app/lectures.json");
        //最热帖子
        public static final String ADDRESS_APP_HOTTEST_POST = String.format(SERVER_URI, "/app/hostnote.json");
        //最新帖子
        public static final String ADDRESS_APP_LATEST_POST = String.format(SERVER_URI, "/app/newnote.json");
        //最新回复
        public static final String ADDRESS_APP_LATEST_REPLY = String.format(SERVER_URI, "/app/note/new_response.json");
        //最早回复
        public static final String ADDRESS_APP_THE_EARLIEST_REPLY = String.format(SERVER_URI, "/app/note/new_response_ago.json");
        //只看楼主
        public static final String ADDRESS_APP_THE_LANDLORD = String.format(SERVER_URI, "/app/user/only/note.json");

        //我的日记显示
    		public static final String URL_MY_DIARYS = String.format(SERVER_URI, "/app/user/my_diarys.json");
    		//我的日记新建
    		public static final String URL_NEW_DIARYS = String.format(SERVER_URI, "/app/diary/create.json");
    		//我的日记更新
    		public static final String URL_UPDATE_DIARYS = String.format(SERVER_URI, "/app/diary/update.json");
    		//我的日记删除
    		public static final String URL_DEL_DIARYS = String.format(SERVER_URI, "/app/diary/diary_del.json");
    		//知识库收藏详情
    		public static final String ZHISHIKU_DETAIL = String.format(SERVER_URI, "/app/user/collection/detail.json");
    		//查询所有音乐
    		public static final String CHECK_ALL_MUSIC = String.format(SERVER_URI, "/app/music.json");
    		//私人问答列表
    		public static final String PRIVATE_ASK_ANSWER = String.format(SERVER_URI, "/app/answer/response.json");
    		//私人问答追问回复
    		public static final String PRIVATE_ASK_CONTINUE = String.format(SERVER_URI, "/app/answer/res.json");
    		//我的问诊
    		public static final String PRIVATE_INQUIRY = String.format(SERVER_URI, "/app/user/my_privateAnswer.json");
    		//私人问题发布
    		public static final String PRIVATE_QUESTION = String.format(SERVER_URI, "/app/answer/create.json");
    }
}

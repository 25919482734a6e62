/*
 * Collects app-wide settings in static fields: server base addresses and relative endpoint paths,
 * user-facing messages, log switches, the database name, path and version, timeouts, upload
 * folders and the anti-cheat thresholds read by App.addPoint. The endpoint and folder constants
 * hold only paths, with no host. The one piece of behaviour is the in-motion flag, whose setter
 * calls App.reset when a run begins, so App.onCreate must already have set the instance.
 */
package velravo.vhs.healthrun.app;

import android.os.Environment;

/**
 * Many fields are not final, among them the message strings, log switches, timeouts, NOW_TIME,
 * SPORT_TYPE, SPORT_MEASUREMENT and ACTION_MODE, so any code can reassign them at runtime and
 * every reader sees the change. CHEAT_POINT_SIZE (50) sets the window length in App.addPoint, and
 * CHEAT_PERSENT (0.6) is the share of window distance that the effective distance must reach, or a
 * window moving faster than 5 ends the run. POINT_ACQUISITION_INTERVAL is in seconds, while
 * TIME_OUT and TIME_OUT_SHORT are in milliseconds.
 */
public class Constant {
    // ----------------------------------------ROOT_ADDRESS-------------------------------------

    //开发环境标志
    public final static Boolean DEVELOP_FLG = false;
    // 线上正式机地址
    public static final String URL_RELEASE = "http://release.example/";
    // 测试服务器地址
    public static final String URL_TEST = "http://192.168.2.114:8080/VHS-RUN/";

    // 天气界面
    public static final String GET_WEATHER_INFO = "http://webapi.weather.com.cn/data/";
    // 版本更新地址
    public static final String UPDATE_ADDRESS = "http://update.example/vhealth";

    // ------------------------------------------END--------------------------------------------

    //是否处于运动中
    private static boolean InMotion = false;

    /**
     * Setting true zeroes App's run data through reset before a run starts; false only records the
     * flag, leaving the last run's values readable.
     */
    public static void setInMotion(boolean inMotion) {
        InMotion = inMotion;

        // Reached on every call with true, even when already in motion, so a repeated start clears
        // the data gathered so far; getIns must return a created instance here.
        if (InMotion) {
            App.getIns().reset();
        }
    }

    /**
     * Reports only this flag; App.isServiceRun checks separately whether SportService is running.
     */
    public static boolean getInMotion() {
        return InMotion;
    }

    // 运动服务Action
    public static final String SPORT_SERVICE_ACTION = "velravo.vhs.vhealth.SPORT_SERVICE";

    // ------------------------------------------Log INFO--------------------------------------------
    // 日志开关
    public static boolean Log_isShow = true;
    // 是否是VHS跑步项目
    public static boolean IS_VHS = false;
    // 日志开启级别
    public static int Log_level = 2;
    // 控制日志级别
    public static boolean MODIFY_LEVEL = false;
    // 日志TAG
    public static String Log_appName = "VHealth";

    // ------------------------------------------END-------------------------------------------

    // 数据库
    public static final String USER_DATABASE_NAME = "VHealthUser.db";
    // 本地数据库存放路径
    public static final String DATABASE_PATH = Environment.getDataDirectory()
            + "/data/velravo.vhs.vhealth/databases/";
    /**
     * DATABASE_PATH resolves under Environment.getDataDirectory(), which returns /data, to
     * /data/data/velravo.vhs.vhealth/databases/, where USER_DATABASE_NAME is kept at this schema
     * version.
     */
    public static final int DATABASE_VERSION = 2;

    // 运动类型
    public static int SPORT_TYPE = 0; // 1是挑战，2是路跑任务，3是健身训练，4是公里任务，
    // 5是卡路里任务，6是跟跑；
    public static int SPORT_MEASUREMENT = 0;

    /**
     * Uses its own codes, 0 for running and 1 for auto-pause, which differ from App.action_mode,
     * whose values from 0 to 3 describe the movement checks.
     */
    public static int ACTION_MODE = 0; // 0 运动模式 1自动暂停模式

    /**
     * Relative folders under the server's VHS-RUN uploads tree for company images, member
     * portraits, action photos and chat voice files; like the endpoint paths they carry no host.
     */
    public static final String DIC_PHOTO_COMPANY = "VHS-RUN/uploads/company/";
    public static final String DIC_PHOTO_PORTRAIT = "VHS-RUN/uploads/member/";
    public static final String DIC_PHOTO_DOWNLOAD = "VHS-RUN/uploads/action/";
    public static final String DIC_VOICE_DOWNLOAD = "VHS-RUN/uploads/chat/";

    // ----------------------------------------ABOUT HESSIAN-----------------------------------

    // 出现错误时的拨打电话号码
    public static String HEALTHCALL = "4000000000";
    // 检查网络连接
    public static String CHECK_NETCONNECTION = "请检查网络连接";
    // 网络不好,请重试
    public static String NETWORK_BAD = "当前网络状况不佳，请重试";
    // 网络支持
    public static String MISSION_NETWORK_BAD = "选择已参加的活动需网络支持";
    // 请打开GPS
    public static String OPEN_GPS = "请打开GPS";
    // GPS定位成功
    public static String GPS_LOCATION_SUCCESS = "GPS定位成功";
    // GPS无法定位
    public static String GPS_LOCATION_FAILED = "GPS无法定位";
    // 未检测到加速度传感器
    public static String NOSENSOR = "您的手机没有加速度传感器";
    // 下载失败
    public static String DOWNLOAD_FAIL = "下载失败";
    // SD卡存储空间已满，请先清理SD卡
    public static String DOWNLOAD_SD_FULL_FAIL = "SD卡存储空间已满，请先清理SD卡";
    // SD卡不存在
    public static String DOWNLOAD_NO_SD = "SD卡不存在";
    // 上传，下载成功
    public static String UPLOAD_DOWNLOAD_SUCCESS = "同步成功";
    // 上传，下载失败
    public static String UPLOAD_DOWNLOAD_FAILED = "同步失败";
    // 邮箱格式不正确
    public static String EMAIL_ADDRESS_INCORRECT = "邮箱格式不正确";
    // 邮箱账号已注册
    public static String EMAIL_ADDRESS_USED = "该邮箱已注册";
    // 手机账号已注册
    public static String PHONE_NUMBER_USED = "该手机已注册";
    // 昵称不能为空
    public static String NO_NICKNAME = "昵称不能为空";
    // 昵称格式不正确
    public static String NICKNAME_WRONG_FORMAT = "昵称格式不正确";
    // 昵称已注册
    public static String NICKNAME_USED = "该昵称已注册";
    // 密码至少6位
    public static String PASSWORD_SHORT = "密码至少6位";
    // 密码格式不正确
    public static String PASSWORD_INCORRECT = "密码格式不正确";
    // 确认密码不能为空
    public static String ENTER_PASSWORD_AGAIN = "确认密码不能为空";
    // 两次输入的密码不一致
    public static String TWO_PASSWORD_NOT_SAME = "两次输入的密码不一致";
    // 注册成功
    public static String REGIST_SUCCESS = "注册成功";
    // 注册失败，请重试
    public static String REGIST_FAIL = "注册失败，请重试";
    // 层级不能为空
    public static String CHECK_LEVEL_INFO = "层级不能为空!";
    // 账号不能为空
    public static String NO_USERNAME = "账号不能为空";
    // 密码不能为空
    public static String NO_PASSWORD = "密码不能为空";
    // 该账号不存在
    public static String WRONG_USERNAME = "该账号不存在";
    // 密码不正确
    public static String WRONG_PASSWORD = "密码不正确";
    // 没有权限
    public static String NO_JURISDICTION = "没有权限";
    // 登录验证失败，请重试
    public static String LOGIN_FALL = "登录验证失败，请重试";
    // 登录成功
    public static String LOGIN_SUCCESS = "登录成功";

    // 跑步点采集时间间隔
    public static final int POINT_ACQUISITION_INTERVAL = 20; // 秒

    //连接服务器超时毫秒数
    public static int TIME_OUT = 15000;
    //短时间连接服务器超时毫秒数
    public static int TIME_OUT_SHORT = 8000;
    //运动数据上传超时时长
    public static int UPLOAD_TIME_OUT = 120000;
    //全局提醒时间
    public static int TIME_TOP_PROMPT = 3000;
    //两次获取服务器接口时间间隔
    public static long TIME_BETWEEN = 15000;
    //当前时间
    public static long NOW_TIME = 0;

    // 选择存储record时，手机电量不足
    public static String SAVE_HIT = "亲，因您的手机电量不足，上一次运动数据系统已帮您自动保存了哦！";
    // 车内运动提示
    public static String CHEAT_HIT = "本系统不支持车内运动，请在户外进行锻炼！";
    // 计时超时跳出提示
    public static String TIME_OUT_HIT = "亲，为了您的身体健康，每次运动不要超过三个小时哦！";
    // 退出提示
    public static String LOOUT_HINT = "您确定要退出V健康吗？";
    // 反馈未录入
    public static String FEEDBACK_NO = "请输入反馈内容";
    // 当前已是最新版本
    public static String NEWVERSION_NOW = "当前已是最新版本";
    // 当前不是最新版本，请下载更新
    public static String NOT_NEWVERSION = "当前不是最新版本，请下载更新";

    // 作弊时采样点数量
    public static final int CHEAT_POINT_SIZE = 50; // 点
    // 作弊时用户实际平均速度与手机传算出的时间速度的误差最高上限
    public static final float CHEAT_MISTACK = 10.0f;
    // 作弊时上传所占总距离百分比例的下限
    public static final float CHEAT_PERSENT = 0.6f;

    // ----------------------------------------END-------------------------------------------

    // ----------------------------------------赛事相关--------------------------------------------
    // 发起跟跑请求

    public static final String Create_RunningRequest = "index.php?m=Interface&a=createRunningRequest";
    // 响应跟跑
    public static final String ReplyGreetRequest = "index.php?m=Interface&a=replyGreetRequest";
    // 发送消息
    public static final String GET_SendMessage = "index.php?m=Interface&a=sendMessage";
    // 获取招待赛轮播图
    public static final String GET_CompanyBanner = "index.php?m=Interface&a=getCompanyBanner";

    // 获取公司结构
    public static final String GET_CompanyArchitecture = "index.php?m=Interface&a=getCompanyArchitecture";

    // 获取排行榜榜单列表
    public static final String GET_RankingLst = "index.php?m=Interface&a=getRankList";
    // 获取跑者信息详情
    public static final String GET_RunnerDetail_Info = "index.php?m=Interface&a=getRunnerDetail";
    // 获取新小伙/同事
    public static final String GET_NearBoyOr_Colleague = "index.php?m=Interface&a=getNearBoyOrColleague";
    /**
     * 新增协议
     */

    // 跟跑未读消息请求
    public static final String GET_GreetRequest = "index.php?m=Interface&a=getGreetRequest";
    // 系统消息
    public static final String GET_SYSTEM_MESSAGE = "index.php?m=Interface&a=getSystemMessageList";
    // 公司公告、任务信息
    public static final String GET_COMPANY_MESSAGE = "index.php?m=Interface&a=getCompanyMessageList";
    // 聊天列表
    public static final String GET_CONTACTLIST = "index.php?m=Interface&a=getContactList";
    // 聊天详情
    public static final String GET_ChatDetail_msg = "index.php?m=Interface&a=getChatDetail";
    // 待接收的新消息
    public static final String GET_NewChatRecord_msg = "index.php?m=Interface&a=getNewChatRecord";


    /**
     * 新增接口
     */
    // 初次登录时返回用户可以参加的赛事
    public static final String GET_JoiningEventLst = "index.php?m=Interface&a=getJoiningEventLst";


    //----------------------------- 服务器数据接口-------------------------

    /** 带返回值的接口 **/

    // 修改用户信息
    public static final String MODIFYINFORMATION = "index.php?m=Interface&a=modifyInformation";

    // 检查账号下载进度
    public static final String CHECKISDOWNLOAD = "index.php?m=Interface&a=checkIsDownload";

    // 下载云端数据
    public static final String DOWNLOADCLOUDDATA = "index.php?m=Interface&a=downloadCloudData";

    // 上传运动数据
    public static final String UPLOADSPORTDATA = "index.php?m=Interface&a=uploadSportData";

    // 获取报纸列表
    public static final String GET_PaperLst = "index.php?m=Interface&a=getPaperLst";

    // 获取报纸详情
    public static final String GETPAPERDETAIL = "index.php?m=Interface&a=getPaperDetail";

    // 修改密码
    public static final String CHANGEPASSWORD = "index.php?m=Interface&a=changePassword";

    // 登录验证
    public static final String VERTIFYLOGIN = "index.php?m=Interface&a=vertifyLogin";

    // 版本检测
    public static final String DETECTVERSION = "index.php?m=Interface&a=detectVersion";

    // 更新GPS定位
    public static final String UPDATEGPS = "index.php?m=Interface&a=updateGPS";

    // 注册用户
    public static final String REGISTER_USER = "index.php?m=Interface&a=registerUser";

    // 发送意见反馈
    public static final String SENDADVICE = "index.php?m=Interface&a=sendAdvice";

    // 忘记密码
    public static final String FORGETPASSWORD = "index.php?m=Interface&a=forgetPassword";

    // 获取报纸分类
    public static final String GET_PaperCategory = "index.php?m=Interface&a=getPaperCategory";

    // 获取当前已参加的活动
    public static final String GET_JOINED_EVENT_LST = "index.php?m=Interface&a=getJoinedEventLst";

    // 获取已经上传的路跑数据id
    public static final String GET_ALREADY_UPLOAD = "index.php?m=Interface&a=getUploadedActionId";

    // 获取赛事详情
    public static final String GETEVENTDETAIL = "index.php?m=Interface&a=getEventDetail";

}

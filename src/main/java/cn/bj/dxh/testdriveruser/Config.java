/*
 * Holds the app's fixed server endpoints and on-device storage paths as static string constants.
 * Endpoint strings join a base host with a path, and many carry placeholders #1, #2 and so on that
 * callers must replace with real values before sending a request; the number of a placeholder does
 * not always follow its position in the string. The storage paths chain down from the external
 * storage root, each directory ending in a slash. Some login, SMS and version strings call Utils,
 * and Environment is read for the file root, so those values are fixed once, when the class is
 * first initialized.
 */
package cn.bj.dxh.testdriveruser;

import android.os.Environment;

import cn.bj.dxh.testdriveruser.utils.Utils;

public class Config {
    // 服务器地址
    public static final String BASE_HOST = "http://app.testdrive.example/";// 正式
    /**
     * Root of the JSON API; most request URLs below are built on it.
     */
    public static final String BASE_URL = BASE_HOST + "userapp/json/";// 正式

    /**
     * Same value as BASE_WX_HOST but a separate constant: ABOUT_US_URL uses this one while the
     * web-page URLs use BASE_WX_HOST, so changing one host does not move the other.
     */
    public static final String DOMAIN = "http://wx.testdrive.example/";// wx域名
    /**
     * Base for the in-app web pages near the end of the class and for BASE_MESSAGE.
     */
    public static final String BASE_WX_HOST = "http://wx.testdrive.example/";// 微信跳转正式地址
    /**
     * Built on BASE_WX_HOST, so it moves with that host and not with DOMAIN.
     */
    public static final String BASE_MESSAGE = BASE_WX_HOST + "wechat/web/";// 消息

    // 文件创建的路径设置
    public static final String BASE_FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/testdriver/";
    /**
     * BASE_FILE_DIR is the external storage absolute path plus the app folder, read when the class
     * loads; the subfolders below inherit that value.
     */
    public static final String PATHIMAGE = BASE_FILE_DIR + "image/";// 图片目录
    /**
     * Voice files sit beside the image and file folders under the same root.
     */
    public static final String PATHSOUND = BASE_FILE_DIR + "sound/";// 语音目录
    /**
     * Folder only; PATHAPK below names a file inside it.
     */
    public static final String PATHFILE = BASE_FILE_DIR + "file/";// 文件目录

    // 修改图片的名称
    public static final String HEADTESTIMAGENAME = "testhead.png";// 试驾人照片
    /**
     * Name constants hold bare file names and the folder constants end in a slash, so joining
     * works directly, e.g. HEADIMAGE + HEADIMAGENAME gives the app root plus
     * image/headImage/head.png.
     */
    public static final String HEADIMAGENAME = "head.png";// 头像名称
    /**
     * Front and back of the ID card use different names, so both can sit in IDIMAGEPATH together.
     */
    public static final String IDPOSITIVEIMAGENAME = "positiveImage.png";// 身份证正面
    public static final String IDOTHERSIDEIMAGENAME = "othersSideImage.png";// 身份证反面
    public static final String DRIVERIMAGENAME = "driverImage.png";// 驾驶证图片
    /**
     * Meant to be joined with MYQRIMAGE.
     */
    public static final String MYQRIMAGENAME = "qr.png";// 二维码
    /**
     * Meant to be joined with SHARE_IMAGE_PATH.
     */
    public static final String SHAREIMAGE = "share.png";// 分享图片

    // 图片类型文件的存储位置
    public static final String HEADIMAGE = PATHIMAGE + "headImage/";// 头像
    /**
     * Subfolder of PATHIMAGE, like the other image folders.
     */
    public static final String MYQRIMAGE = PATHIMAGE + "myQRCodeImage/";// 二维码
    public static final String SHARE_IMAGE_PATH = PATHIMAGE + "shareImage/";// 分享

    /**
     * Kept apart from IDIMAGEPATH.
     */
    public static final String DRIVERIMAGEPATH = PATHIMAGE + "driverImage/";// 驾照
    public static final String IDIMAGEPATH = PATHIMAGE + "IDImage/";// 身份证

    /**
     * A full file path, not a folder, unlike its parent PATHFILE.
     */
    public static final String PATHAPK = PATHFILE + "TestDriverUser.apk";// 更新软件
    /**
     * Log folder directly under the app root, not under PATHFILE.
     */
    public static final String LOG_FILE_DRI = BASE_FILE_DIR + "log/";// 日志目录
    /**
     * Full path of the general log file inside LOG_FILE_DRI.
     */
    public static final String LOG_FILE_NAME = LOG_FILE_DRI + "testLog.txt";// 日志
    /**
     * Errors go to a second file in the same folder.
     */
    public static final String LOG_ERROR_FILE_NAME = LOG_FILE_DRI + "err_log.txt";// 错误日志

    // 更新地址
    public static final String UPDATE_SERVER_URL = "";

    // 关于我们的访问连接地址
    public static final String ABOUT_US_URL = DOMAIN + "wechat/web/testdrivetypes";

    // url
    // 广告
    public static final String AD_URL_GET = BASE_HOST + "userapp/json/ads";
    public static final String AD_URL_IMG = BASE_HOST + "userapp/json//adimage/#1";// #1=imgid

    // 登陆：手机号 密码 类型 手机型号 系统版本号 经纬度
    public static final String URL_LOGIN_GET = BASE_URL + "leaguer/check/#1/#2?"
            + "pwdtype=#3&appid=101002001&apptype=1&phonemodel=" + Utils.getPhoneModel() + "&osversion="
            + Utils.getSysVersion() + "&userlat=#4&userlon=#5";

    // 验证码：手机号 验证码类型
    public static final String URL_SMS_GET = BASE_URL + "leaguercode?phonenum=#1&requesttype=#2&appid=101002001&apptype=1&phonemodel=" + Utils.getPhoneModel();

    // 重置密码 修改密码 注册：phonenum password validcode headiconid
    public static final String URL_RESET_PWD = BASE_URL + "leaguer";

    // 版本号 : osversion phonemodel
    public static final String URL_VERSION_CHECK_GET = BASE_URL + "editionupgrading?appid=101002001&apptype=1&phonemodel="
            + Utils.getPhoneModel() + "&osversion=" + Utils.getSysVersion();

    // token 有效期
    public static final String URL_TOKEN_DELAY_GET = BASE_URL + "tokenexpire?token=#1";

    // 品牌车型获得适合未登录状态时的列表 apptype=&appid=
    public static final String URL_BRANDS_GET = BASE_URL + "brands?appId=101002001&appType=1";
    // 车型获得适合未登录状态时的列表 apptype=&appid=
    public static final String URL_CAR_MODEL_GET = BASE_URL + "testdrivetypes?appId=101002001&appType=1";
    // 城市获得适合未登录状态时的列表 appid=&apptype=&isshow=1
    public static final String URL_CITY_GET = BASE_URL + "areas?appId=101002001&appType=1&isshow=#1";
    // 定位经纬度对应城市
    public static final String URL_GPS_CITY_GET = BASE_URL + "geocoding?longitude=#1&latitude=#2";

    // 热门同款获得相关车型列表 apptype=&appid=&ids=&cityid=
    public static final String URL_MODEL_HOT_GET = BASE_URL + "testdriverstatss?appId=101002001&appType=1&ids=#1&cityid=#2";

    // 获得车型参数信息（不带sub）列表 token=&typeid=（车型【id】）&cityid=
    public static final String URL_CAR_INFO_GET = BASE_URL + "carreserveinfo?token=#1&typeid=#2&cityid=#3";
    // 获得指定车型的信息页:#1:testdrivetypeid===#2:appid===#3:路径===#4:cityid
    public static final String URL_CAR_MODEL_INFO = BASE_WX_HOST + "wechat/web/cartype/#3?" + "testdrivetypeid=#1&cityid=#4&appid=#2";
    // ===请求到的车型有幾個試駕點===valid
    public static final String URL_CITY_VALID_GET = BASE_URL + "reinfo?token=#1&carmodelid=#2&userlon=#3&userlat=#4&userip=#5&cityid=#6";
    // 指定城市的营业地列表
    public static final String URL_EATERYS_GET = BASE_URL + "resinfos?groupid=null&status=true&isdelete=false" + "&provinceid=null&cityid=#1&pageindex=0&pagesize=30";

    // 获得指定车型颜色或者动力的列表 token=&carmodelid==&requesttype===&cityid==&powerid=
    public static final String URL_COLOR_POWER_GET = BASE_URL + "colorsorpowers?token=#1&carmodelid=#2&requesttype=#3&cityid=#4&powerid=#5";
    // 试驾车:carid====token
    public static final String URL_ID_CAR_GET = BASE_URL + "car?carid=#1&token=#2";
    // 排队信息:token=&carid=&selectdate=
    public static final String URL_TIME_USED_GET = BASE_URL + "usertestdriveinfos?token=#1&carid=#2&selectdate=#3&pageindex=&pagesize=";

    // 获得指定车型可预约的日期列表 token=&carid=（车【id】）
    public static final String URL_VALID_DATE_GET = BASE_URL + "cartimes?token=#1&carid=#2";
    // 获得订阅标签列表 token=
    public static final String URL_SUBSCRIP_TARGET_GET = BASE_URL + "tstags?token=#1";

    // 获取个人信息token===
    public static final String URL_USER_INFO_GET = BASE_URL + "leaguer?token=#1";
    // 获取详细信息：token===
    public static final String URL_USER_DETAIL_GET = BASE_URL + "leaguerdetail?token=#1";

    // 获取用户图片:id===size===token
    public static final String URL_USER_IMG_GET = BASE_URL + "userresource/#1?size=#2&token=#3";
    // 获取用户头像图片:id===token
    public static final String URL_USER_HEAD_IMG_GET = BASE_URL + "userresource/#1?token=#2";
    // 获取用户个人二维码信息ercode===token
    public static final String URL_USER_ERCODE_GET = BASE_URL + "leaguerqrcode?token=#1";
    // 订单提交
    public static final String URL_USER_ORDER_SUBMIT = BASE_URL + "usertestdriverinfo";
    // 订单短信验证:手机号 验证码
    public static final String URL_USER_ORDER_SMS_CHECK = BASE_URL + "agentinfo?phonenum=#1&smscode=#2";
    // 名称
    public static final String URL_USER_ID_VERIFY = BASE_URL + "leaguername";
    // 头像
    public static final String URL_USER_HEAD = BASE_URL + "dstxs";

    // 资料上传
    public static final String URL_VAILD_IMG_UPLOAD = BASE_URL + "leaguerimg";
    /**
     * No placeholders; used as written.
     */
    public static final String URL_VOICE_FILE_UPLOAD = BASE_URL + "audiofile";
    // 请求开始微信预订接口
    public static final String URL_WX_PREPAY = BASE_URL + "usertestdriveinfo/ds/#1?token=#2&totalfee=#3";

    // 修改信息
    public static final String URL_INFO_UPDATE = BASE_URL + "leaguer";
    // 上传头像
    public static final String URL_ICON_UPLOAD = BASE_URL + "leaguerhead";
    // 推送绑定
    public static final String URL_PUSH_BIND = BASE_URL + "appuserbindinfo";

    // 注册账号
    public static final String URL_REGISTER = BASE_URL + "registerleaguer";

    // 错误日志提交
    public static final String URL_LOG_UPLOAD = BASE_URL + "filelog";

    // 首页热门
    public static final String URL_HOT = BASE_URL + "testdriverstats";
    // 首页不预约的列表
    public static final String URL_UNBOOKINGHOT = BASE_URL + "votereserve?token=#1";
    // 摇一摇activity
    public static final String URL_SHAKE = BASE_URL + "ckisexistluckjoyevent?appId=101002001&token=#1";
    // 摇摇图
    public static final String URL_SHAK = BASE_URL + "event/#1/shake";
    // 更多活动
    public static final String URL_EVENT_GET = BASE_URL + "..................";
    // 微信页面
    public static final String URL_MESSAGES = BASE_WX_HOST + "wechat/web/usermessages?token=#1&appid=#2";// 获取消息列表
    /**
     * The appid is fixed inside the string, so only #1, the token, needs filling.
     */
    public static final String URL_PARTNER_SHOW_INDEX = BASE_WX_HOST + "wechat/index?appid=101002001&token=#1";// 合作商首页
    /**
     * Only #1, the city id, is filled; status, delete flag and paging are fixed, so this always
     * asks for the first page of 10.
     */
    public static final String URL_PARTNER_SHOW = BASE_WX_HOST + "wechat/web/resinfos?cityid=#1&status=1"
            + "&isdelete=0&pageindex=0&pagesize=10&appid=101002001";// 合作商首页信息
    /**
     * #1 is the token and #2 the appid.
     */
    public static final String URL_PERSON_DRIVER = BASE_WX_HOST + "wechat/web/usertestdriveinfos?token=#1&appid=#2";// 个人中心试驾
    /**
     * Same path and paging as URL_PERSON_CHIPS, but here #1 is the token and #2 the appid; callers
     * must pass values in this order.
     */
    public static final String URL_PERSON_ACTIVITY = BASE_WX_HOST + "wechat/web/exhibitions?pageindex=0"
            + "&pagesize=10&token=#1&appid=#2";
    /**
     * Placeholder order is the reverse of URL_PERSON_ACTIVITY: #1 is the appid and #2 the token,
     * so a replace by number must follow this order.
     */
    public static final String URL_PERSON_CHIPS = BASE_WX_HOST + "wechat/web/exhibitions?pageindex=0"
            + "&pagesize=10&appid=#1&token=#2";// 优惠
    /**
     * Only the token is filled; no appid is sent.
     */
    public static final String URL_PERSON_WELFARE = BASE_WX_HOST + "wechat/web/usercoupons?token=#1";// 优惠券
    /**
     * #1 is the appid and #2 the token, the same order as URL_PERSON_CHIPS.
     */
    public static final String URL_PERSON_TICKET = BASE_WX_HOST + "wechat/web/winner?appid=#1&token=#2";
    /**
     * Only the appid; no token is sent, so it does not depend on a logged-in user.
     */
    public static final String URL_PERSON_OPTION = BASE_WX_HOST + "wechat/web/userfeedback?appid=#1";
    /**
     * A static page with no placeholders and no token.
     */
    public static final String URL_PERSON_AGREEMENT = BASE_WX_HOST + "wechat/static/jsp/xieyi.jsp";// 用户协议

}

/*
 * Collects the app's shared values in one holder class. These include the page size, request and
 * result codes for screens opened for a result, and string codes exchanged with the server for
 * SMS, membership, page, booking, review, query and image types. It also holds share texts and
 * upload message codes. Most fields are static final primitives or strings set from constant
 * expressions, so they are compile-time constants copied into every class that reads them, and
 * changing one means rebuilding those readers. The ERROR_TIP map is filled once by the static
 * initializer when the class is loaded, and maps server result codes to user-facing text.
 */
package cn.bj.dxh.testdriveruser;

import java.util.HashMap;

public class Constant {

    /**
     * With 10 items per page, 35 items fill four pages, and the last page holds 5.
     */
    public static final int PAGE_SIZE = 10; // 数据每页个数

    /**
     * location
     */
    public static final int startPlaceRequestCode = 100;
    /**
     * The result code 101 is one above its request code 100, while endPlaceRequestCode 102 has no
     * matching result code declared beside it.
     */
    public static final int startPlaceResultCode = 101;
    public static final int endPlaceRequestCode = 102;

    // 发送验证码类型，0为注册验证码，1为动态密码验证码
    public static final String SMS_REGISTER = "0";
    public static final String SMS_DYNAMIC = "1";

    // 会员状态
    public static final String REGISTRATION = "0"; // 未注册
    public static final String RIDE = "1"; // 正式会员

    // HTML类型
    public static final String HTML_START = "1";
    public static final String HTML_END = "2";
    public static final String HTML_CARS = "3";
    public static final String HTML_FOODS = "4";
    public static final String HTML_SHARE = "5";//分享链接
    public static final String HTML_EVENT_SHARE = "6";//活动分享
    public static final String HTML_MEMBER = "7";//会员
    public static final String HTML_SHAKE = "9";
    /**
     * HTML_DRIVER and HTML_IDCARD reuse the digits 1 and 2 already held by HTML_START and
     * HTML_END, and HTML_MESSAGE_SUCC and HTML_MESSAGE_FAILD reuse 3 and 4, so a value alone does
     * not show which of these constants it came from.
     */
    public static final String HTML_DRIVER = "1";// 获取驾驶证页面
    public static final String HTML_IDCARD = "2";// 获取身份证页面
    public static final String HTML_REWARD = "y";// 获取明天有礼页面
    public static final String HTML_MESSAGE_FAILD = "4";
    public static final String HTML_MESSAGE_SUCC = "3";
    public static final String HTML_CLOSE = "8";
    public static final String HTML_LOGIN = "z";

    //预约 类型， 0： 无预约， 1： 我的预约（取消）， 2： 我的预约(只读)
    public static final String BOOKINGOTHER = "0";
    public static final String BOOKINGOWN = "1";
    public static final String BOOKINGABLE = "2";

    /**
     * The review status codes run from 1 to 4: unsubmitted 1, unchecked 2, not passed 3 and OK 4.
     * The last two are declared first.
     */
    public static final String CHECK_NOT_PASS = "3";

    public static final String CHECK_OK = "4";
    /**
     * 认证与预约结果
     */

    public static final String CHECK_UN_SUBMIT = "1";

    public static final String CHECK_UN_CHECK = "2";


    // 修改密码类型，0为登录时忘记密码获取验证码，1为动态密码登录获取设置新密码的验证码
    public static final String PWD_TYPE_PWD = "0";
    public static final String PWD_TYPE_SMS = "1";

    // 系统类型及版本等
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String APP_TYPE = "1"; // 1为ios,2为andriod
    public static final String DEVICE_TYPE = "3"; // 1为普通手机客户端2为中青年手机客户端3为PAD客户端
    public static final String APP_ID = "101002001";
    public static final String JUMP_WEB_VIEW = "100"; // 默认跳转h5

    /**
     * 升级
     */

    public static final String UPGRADE_FORCE = "0"; // 0: 强制升级,1: 提示升级,2: 不升级


    public static final String CITY_ALL = "0"; // 0未开通城市筛选显示方式
    public static final String CITY_CAR = "1"; // 1能约车的城市筛选显示方式

    //判断是否有美食
    public static final String ISFOOD = "1";

    public static final String VOICE_TYPE = ".mp3";

    /**
     * share content
     */
    public static final String SHARE_BOOKING = "我刚刚通过题轮胎成功预约了“车型”上门试车服务，快来一起体验拿好礼吧。";//预约分享内容
    public static final String SHARE_CONTENT = " 踢轮胎分享";//分享内容
    public static final String SHARE_FRIEND = " 一起免费来试车";//分享内容
    public static final String SHARE_SHOW = "重庆车展现场火爆体验中，现场礼品大赠送，免费上门试车随即启动，小伙伴们来试试！";//展车分享
    /**
     * The literal token #1 stays in the text as written, and nothing in this class replaces it.
     */
    public static final String SHARE_TEST_SUCCESS = "我刚刚体验了题轮胎提供的#1上门试车服务，感觉棒棒哒！";//分享
    public static final String SHARE_MEMBER = "成为踢轮胎会员，享九大福利，小伙伴们来看看！";//分享
    public static final String SHARE_YH_MODLES = "翼虎免费上门试车，小伙伴们来试试！";//翼虎车型免费分享
    public static final String SHARE_RJ_MODLES = "锐界免费上门试车，小伙伴们来试试！";//锐界车型免费分享
    public static final String SHARE_MDO_MODLES = "蒙迪欧免费上门试车，小伙伴们来试试！";//蒙迪欧车型免费分享
    public static final String SHARE_VOTE = "小伙伴们快来一起参与吧，这样我们就能体验一款新车了。";//活动
    public static final String SHARE_ALL_CHIPS = "集聚众人之力，体验新款车型，小伙伴们来试试！";//活动

    /**
     * These reuse 100, 101 and 102 from the location codes above, so a result handler that
     * receives one of these numbers cannot tell the two groups apart by the number alone.
     */
    public static final int INDEX_CITY_REQ_CODE = 100;
    public static final int INDEX_CITY_RES_CODE = 101;
    public static final int INDEX_BRAND_RES_CODE = 102;

    /**
     * jump array
     */
    public final static String JUMP_WELFARE = "welfare";//福利
    public final static String JUMP_SHAKE = "shake";//摇一摇
    public static final String JUMPACTIVITIES = "activities";//活动
    public static final String JUMP_MESSAGE = "message";// 消息
    public static final String JUMP_EVENT = "event";// 上门试车
    public static final String JUMP_AGREEMENT = "agreement";// 服务协议
    public static final String JUMP_TICKET = "ticket";// 优惠券
    public static final String JUMP_PARTNER = "partner";// 拼车
    public static final String JUMP_OPINION = "opinion";// 意见反馈
    public static final String JUMP_TESTDRIVE = "testDrive";// 试驾

    /**
     * These personal-area tab codes are the strings 1 to 3, unlike the JUMP_ values above, which
     * are words.
     */
    public static final String JUMP_MY_TEST_DRIVE = "1";// 我的试驾
    public static final String JUMP_MY_WELFARE = "2";// 我的福利
    public static final String JUMP_MY_ACTIVITIES = "3";// 我的活动

    /**
     * 查询
     */
    public static final String QUERY_COLOR = "0"; // 车辆颜色
    public static final String QUERY_POWER = "1"; // 车辆动力

    // 登录
    public static final String URL_TYPE_QUESTION = "1"; // 从登陆页跳转
    public static final String URL_TYPE_DEIVER_RECORED = "2"; // 驾驶证 我的福利进入
    public static final String URL_TYPE_APPIONT_RECORED = "3"; // 预约记录 我的邀约进入
    public static final String URL_TYPE_ACTIVITY_RECORED = "4"; // 活动记录 我的活动
    public static final String URL_TYPE_DEIVER_REMARK = "5"; // 认证说明
    public static final String URL_TYPE_SUGGEST = "6";// 反馈建议
    public static final String URL_TYPE_EVENT = "7";// "我要预约"
    /**
     * 短信
     */
    public static final String SMS = "踢轮胎";
    /**
     * requestCode
     */
    public static final int WXPAYSUCCESS = 0; //支付成功
    /**
     * Success is 0, and both non-success outcomes are negative: fail is -1 and cancel is -2. A
     * check for code < 0 therefore catches either one.
     */
    public static final int WXPAYFAIL = -1; //支付失败
    public static final int WXPAYCANCLE = -2; //支付取消

    /**
     * Across the seven photo codes, each value from 201 to 207 appears exactly once, so none of
     * them collide with one another.
     */
    public static final int POSITIVE_CODE = 205; // 正面拍照
    public static final int POSITIVE_LOCAL_CODE = 202; // 正面拍照
    public static final int POSITIVE_PHOTO_CODE = 201; // 正面拍照
    public static final int SIDE_LOCAL_CODE = 204; // 侧面拍照
    public static final int SIDE_CODE = 206; // 侧面拍照
    public static final int SIDE_PHOTO_CODE = 203; // 侧面拍照
    public static final int POSITIVE_CROP_SUCCESS = 207;
    /**
     * Each request code is paired with the result code one above it.
     */
    public static final int FORWHOREQCode = 103; //所有坐骑的请求码
    public static final int FORWHORESCode = 104; //所有坐骑的结果码
    public static final int USEREQCODE = 111; //使用类型的请求码
    public static final int USERESCODE = 112; //使用类型的结果码
    public static final int CARCOLORREQCODE = 105; //颜色的请求码
    public static final int CARCOLORRESCODE = 106; //颜色的结果码
    public static final int POWERREQCODE = 107; // 车辆动力
    public static final int POWERRESCODE = 108; // 车辆动力
    public static final int RISDREQCODE = 109; // 驾照类型
    public static final int RISDRESCODE = 110; // 驾照类型
    /**
     * This continues the request-code numbering right after USERESCODE 112.
     */
    public static final int START_BOOK_CODE = 113;

    /**
     * upload to
     */
    public static final int TO_UPLOAD_FILE = 0x01;
    /**
     * These message codes are 1, 2, 3 and 6. They are written in hex but are small ints like any
     * other.
     */
    public static final int UPLOAD_FILE_DONE = 0x02; // 上传成功
    public static final int TO_UPLOAD_FAIL = 0x03;
    public static final int TO_UPLOAD_SIDE_FILE = 0x06;

    /**
     * 二维码
     */
    public static final String QRCODE_CAR = "car";
    public static final String QRCODE_EVENT = "event";
    public static final String QRCODE_ITEM = "item";
    public static final String QRCODE_MUMBER = "mumber";
    public static final String QRCODE_OTHER = "other";

    // 性别 1相当于M 2相当于F
    public static final String SEX_MAIE = "1";
    public static final String SEX_FEMALE = "2";

    // 图片对应的TYPE类型
    public static final String IMG_TYPE_1 = "2"; // 身份证正面
    public static final String IMG_TYPE_2 = "3"; // 身份证侧面
    public static final String IMG_TYPE_DRIVER = "4"; // 驾驶证正面
    public static final String IMG_TYPE_HEAD = "5";

    //微信支付
    public static final String WXPAY_APP_ID = "YOUR_WXPAY_APP_ID";// 应用的APP_ID

    public static final String MCH_ID = "YOUR_MCH_ID"; //微信支付的商户号

    public static final String CITY = "1";
    public static final String BRAND = "2";

    //BD推送
    public static String BDPUSH_SUCCESS = "000000";//请求成功
    public static String BDPUSH_FAILD = "999999";//请求失败

    // 处理error给出的提示信息
    public static HashMap<String, String> ERROR_TIP = new HashMap<String, String>();

        static {
        // Runs once during class initialization, before any outside code can read the map. Each
        // key is put only once, so no later line overwrites an earlier message. The line order,
        // such as 1003011 placed between 1001005 and 1001006, has no effect on a HashMap.
        ERROR_TIP.put("", "数据请求失败，请重试");
        ERROR_TIP.put("0000000", "没有新数据");
        ERROR_TIP.put("1000001", "请求成功");
        ERROR_TIP.put("1000002", "请求失败");
        ERROR_TIP.put("1000003", "服务器忙，请稍后");
        ERROR_TIP.put("1000004", "登录过期,请重新登录");
        ERROR_TIP.put("1000006", "验证码错误");
        ERROR_TIP.put("1001003", "密码错误");
        ERROR_TIP.put("1001004", "用户未登录或登录已过期，请到个人中心重新登录");
        ERROR_TIP.put("1001005", "车辆当天已约满");
        ERROR_TIP.put("1003011", "当前时间不可约");
        ERROR_TIP.put("1001006", "账号不能重复注册");
        ERROR_TIP.put("1003001", "所在城市尚未开通该车型体验服务，请选择其他车型！");
        ERROR_TIP.put("1003002", "您所在城市正在筹划开通试车服务，敬请关注！");
        ERROR_TIP.put("1003003", "未查询到该动力的车辆");
        ERROR_TIP.put("1003004", "未查询到该颜色的车辆");
        ERROR_TIP.put("1003005", "未查询到车型的车辆");
        ERROR_TIP.put("1003006", "未查询到品牌的车辆");
        ERROR_TIP.put("1000009", "验证码过期");
        ERROR_TIP.put("1000011", "用户验证失败，请重新登录");
        ERROR_TIP.put("1003007", "您有尚未完成的订单，不能重复申请。");
        ERROR_TIP.put("1003008", "您已成功提交订单，具体时间会有客服与您沟通。");
        ERROR_TIP.put("1006001", "恭喜您，中奖啦！");
        ERROR_TIP.put("1006002", "奖品已抽完，请留意下次摇奖。");
        ERROR_TIP.put("1006003", "很遗憾，再接再厉。");
        ERROR_TIP.put("1006004", "活动未开放。");
        ERROR_TIP.put("1004011", "活动人数已报满。");
        ERROR_TIP.put("1004012", "您已报名。");
        ERROR_TIP.put("1005001", "当天获得验证码的次数已达最大");
        ERROR_TIP.put("1005002", "获取短信验证码的时间间隔小于1分钟");
        ERROR_TIP.put("1003009", "用户约车总次数已满，不能再进行预约");
        ERROR_TIP.put("1003010", "该车型预约次数已满，请选择其他车型进行预约");
        ERROR_TIP.put("1008002", "用户消费券创建失败");
        ERROR_TIP.put("1003012", "约车时间冲突，请重新选择");
        ERROR_TIP.put("1003013", "本次当天可约次数已满，请选择其他时间预约。");
    }

    //TestNet
    public static final String TEST_NET_URL = "http://sniff.gslb.ipass.com";
    /**
     * This expected probe response and the timeout below are mutable statics, so a change made at
     * runtime affects every later reader.
     */
    public static String TEST_NET_RESOPNSE = "57656C636F6D6520746F206950617373";//成功Response
    /**
     * The expression 15 * 1000 evaluates to 15000.
     */
    public static int HTTP_CONN_TIMEOUT = 15 * 1000;

}

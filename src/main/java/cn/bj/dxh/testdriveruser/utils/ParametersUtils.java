/*
 * Builds the lists of HTTP form parameters the app sends with each server request, one static
 * factory per request kind. Each method creates a fresh ArrayList of BasicNameValuePair entries in
 * a fixed insertion order and returns it, with no state shared between calls. Several methods add
 * the same fixed appId value and appType "1". The register and push builders also draw on Utils
 * and JsonUtils. Key spelling differs between methods (for example "phonenum" in registration but
 * "phoneNum" in login), so each key must match what its own endpoint expects rather than a common
 * convention.
 */
package cn.bj.dxh.testdriveruser.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParametersUtils {

    /**
     * Packs the user name, request id and token into three pairs in that order. BasicNameValuePair
     * requires a non-null name but accepts a null value, so a null argument is passed along as a
     * null value rather than rejected here.
     */
    public static ArrayList<NameValuePair> getWebUrl(String userName, String requestId, String token) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("requestId", requestId));
        params.add(new BasicNameValuePair("token", token));
        return params;
    }

    /**
     * Registration uses all-lowercase keys ("appid", "phonenum", "smscode"), unlike the camelCase
     * keys in the login builder below, so the two cannot share key constants.
     */
    public static ArrayList<NameValuePair> getRegisterParam(String phoneNum, String password, String smsCode, String cityId) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appid", "101002001"));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("phonenum", phoneNum));
        params.add(new BasicNameValuePair("apptype", "1"));
        // Spaces are stripped from the device model, so a model string such as "Pixel 5" is sent
        // as "Pixel5".
        params.add(new BasicNameValuePair("phonemodel", Utils.getPhoneModel().replace(" ", "")));
        params.add(new BasicNameValuePair("smscode", smsCode));
        params.add(new BasicNameValuePair("cityid", cityId));
        // Concatenating with "" turns whatever Utils.getSysVersion returns into its string form,
        // because the pair value must be a String.
        params.add(new BasicNameValuePair("osversion", Utils.getSysVersion() + ""));
        return params;
    }

    /**
     * The single "passWord" pair carries either a password or an SMS code, and pwdType tells the
     * server which one it is. All ten arguments are Strings, so swapping two of them at a call
     * site compiles and silently sends the wrong values.
     */
    public static ArrayList<NameValuePair> getLoginParam(String phone, String pwdOrSmsCode, String phoneModel, String osVersion, String pwdType, String appVersion, String userLon, String userLat) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", "101002001"));
        params.add(new BasicNameValuePair("passWord", pwdOrSmsCode));//密码或验证码
        params.add(new BasicNameValuePair("phoneNum", phone));
        params.add(new BasicNameValuePair("appType", "1"));
        params.add(new BasicNameValuePair("phoneModel", phoneModel));
        params.add(new BasicNameValuePair("pwdType", pwdType));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        params.add(new BasicNameValuePair("appVersion", appVersion));
        params.add(new BasicNameValuePair("userLon", userLon));
        params.add(new BasicNameValuePair("userLat", userLat));
        return params;
    }

    /**
     * Requests an SMS code. The device id is sent under the same "phoneModel" key as in login, and
     * the SMS type under "pwdType".
     */
    public static ArrayList<NameValuePair> getDynamicParam(String phoneNum, String deviceID, String smsType) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", "101002001"));
        params.add(new BasicNameValuePair("phoneNum", phoneNum));
        params.add(new BasicNameValuePair("appType", "1"));
        params.add(new BasicNameValuePair("phoneModel", deviceID));
        params.add(new BasicNameValuePair("pwdType", smsType));
        return params;
    }

    /**
     * Sends the session token together with the new password under the key "newPwd".
     */
    public static ArrayList<NameValuePair> getSetPwdParam(String token, String newpassword) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("newPwd", newpassword));
        return params;
    }

    /**
     * Builds a one-entry list holding only the token, for requests that need nothing but the
     * user's identity.
     */
    public static ArrayList<NameValuePair> getTokenParam(String personToken) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", personToken));
        return params;
    }

    /**
     * Puts the token before the nickname. Order matters only if the receiver reads the pairs by
     * position rather than by name.
     */
    public static ArrayList<NameValuePair> getModifyPersonInfoParam(String nickName, String token) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("nickname", nickName));
        return params;
    }

    /**
     * Sends the app's current version along with the device model and OS version, so the server
     * can decide whether an update is available.
     */
    public static ArrayList<NameValuePair> getCheckVersionParam(String phoneModel, String currentVersion, String osVersion) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", "101002001"));
        params.add(new BasicNameValuePair("currentVersion", currentVersion));
        params.add(new BasicNameValuePair("appType", "1"));
        params.add(new BasicNameValuePair("phoneModel", phoneModel));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        return params;
    }

    /**
     * Holds only the two fixed app identifiers, so every call returns an equal list.
     */
    public static ArrayList<NameValuePair> getCityOrBrandParam() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", "101002001"));
        params.add(new BasicNameValuePair("appType", "1"));
        return params;
    }

    /**
     * The city id is sent under the plain key "id", not "cityId" as in the other builders.
     */
    public static ArrayList<NameValuePair> getCityByIdParam(String cityId) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", cityId));
        return params;
    }

    /**
     * Coordinates are passed as strings and forwarded unchanged. Any formatting or precision is
     * decided by the caller.
     */
    public static ArrayList<NameValuePair> getGpsCityParam(String userLon, String userLat) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", "101002001"));
        params.add(new BasicNameValuePair("userLon", userLon));
        params.add(new BasicNameValuePair("appType", "1"));
        params.add(new BasicNameValuePair("userLat", userLat));
        return params;
    }

    /**
     * Paging values are strings here, so a caller turns page 1 of size 10 into "1" and "10" before
     * calling.
     */
    public static ArrayList<NameValuePair> getCareModelParam(String pageNum, String pageSize) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("appId", "101002001"));
        params.add(new BasicNameValuePair("pageNum", pageNum));
        params.add(new BasicNameValuePair("appType", "1"));
        params.add(new BasicNameValuePair("pageSize", pageSize));
        return params;
    }

    /**
     * Adds the token and then the car model id under "carModelId".
     */
    public static ArrayList<NameValuePair> getCarInfoParam(String modelId, String token) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("carModelId", modelId));
        return params;
    }

    /**
     * Sends the token, model id, position, client IP and city id, six pairs in total.
     */
    public static ArrayList<NameValuePair> getPreVerifyParam(String modelId, String token, String userLon, String userLat, String userIp, String cityId) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("carModelId", modelId));
        params.add(new BasicNameValuePair("userLon", userLon));
        params.add(new BasicNameValuePair("userLat", userLat));
        params.add(new BasicNameValuePair("userIp", userIp));
        params.add(new BasicNameValuePair("cityId", cityId));
        return params;
    }

    /**
     * Adds the three selection ids (power, colour, city) after the token and model id.
     */
    public static ArrayList<NameValuePair> getCarStatusParam(String modelId, String token, String powerId, String colorId, String cityId) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("carModelId", modelId));
        params.add(new BasicNameValuePair("powerId", powerId));
        params.add(new BasicNameValuePair("colorId", colorId));
        params.add(new BasicNameValuePair("cityId", cityId));
        return params;
    }

    /**
     * The type argument is sent as-is under "type". Which values it accepts is decided by the
     * server, not by this method.
     */
    public static ArrayList<NameValuePair> getColorOrPowerParam(String cityId, String modelId, String token, String type) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("carModelId", modelId));
        params.add(new BasicNameValuePair("cityId", cityId));
        params.add(new BasicNameValuePair("type", type));
        return params;
    }

    /**
     * Builds the 25-pair booking request, with all keys in lowercase, including those taken from
     * the camelCase Agent* arguments. Every argument is a String and the list is long, so keeping
     * the call-site argument order aligned with this signature is the main risk when editing.
     */
    public static ArrayList<NameValuePair> getOrderParam(String token,
                                                         String begintime, String startaddress, String endaddress,
                                                         String isdriver, String startlon, String startlat,
                                                         String endlon, String endlat, String currentlon,
                                                         String currentlat, String remark, String carid,
                                                         String audioFileId, String isagentappoint, String AgentName,
                                                         String AgentPhone, String AgentIdCode, String AgentSMSCode,
                                                         String purpose, String userId, String testdrivetypeid, String ordertype, String eateryid, String foodpersons) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("begintime", begintime));
        params.add(new BasicNameValuePair("startaddress", startaddress));
        params.add(new BasicNameValuePair("endaddress", endaddress));
        params.add(new BasicNameValuePair("isdriver", isdriver));
        params.add(new BasicNameValuePair("startlon", startlon));
        params.add(new BasicNameValuePair("startlat", startlat));
        params.add(new BasicNameValuePair("endlon", endlon));
        params.add(new BasicNameValuePair("endlat", endlat));
        params.add(new BasicNameValuePair("currentlon", currentlon));
        params.add(new BasicNameValuePair("currentlat", currentlat));
        params.add(new BasicNameValuePair("remark", remark));
        params.add(new BasicNameValuePair("carid", carid));
        params.add(new BasicNameValuePair("audioFileId", audioFileId));
        params.add(new BasicNameValuePair("isagentappoint", isagentappoint));
        params.add(new BasicNameValuePair("agentname", AgentName));
        params.add(new BasicNameValuePair("agentphone", AgentPhone));
        params.add(new BasicNameValuePair("agentidcode", AgentIdCode));
        params.add(new BasicNameValuePair("agentsmscode", AgentSMSCode));
        params.add(new BasicNameValuePair("purpose", purpose));
        params.add(new BasicNameValuePair("userid", userId));
        params.add(new BasicNameValuePair("testdrivetypeid", testdrivetypeid));
        params.add(new BasicNameValuePair("ordertype", ordertype));
        params.add(new BasicNameValuePair("eateryid", eateryid));
        params.add(new BasicNameValuePair("foodpersons", foodpersons));
        return params;
    }

    public static ArrayList<NameValuePair> getUploadVoiceFileParam(String dir, String personToken) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", personToken));
        params.add(new BasicNameValuePair("carId", dir));
        return params;
    }

    public static ArrayList<NameValuePair> getUploadImgParam(String carId, String personToken, String selectDate) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", personToken));
        params.add(new BasicNameValuePair("carId", carId));
        return params;
    }

    /**
     * Sends the token and the car id under "carId".
     */
    public static ArrayList<NameValuePair> getCarInfoFromIdParam(String carId, String personToken) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", personToken));
        params.add(new BasicNameValuePair("carId", carId));
        return params;
    }

    public static ArrayList<NameValuePair> getImgScanParam(String uploadImgKey, String sessiontoken) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", sessiontoken));
        params.add(new BasicNameValuePair("carId", uploadImgKey));
        return params;
    }

    /**
     * Sends the token, the id code and the person's name for identity verification.
     */
    public static ArrayList<NameValuePair> getIdVerifyParam(String personname, String sessiontoken, String idcode) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", sessiontoken));
        params.add(new BasicNameValuePair("idcode", idcode));
        params.add(new BasicNameValuePair("personname", personname));
        return params;
    }

    /**
     * Unlike getSetPwdParam, this builder uses the key "password" rather than "newPwd".
     */
    public static ArrayList<NameValuePair> getPWDRsetParam(String sessiontoken, String password) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", sessiontoken));
        params.add(new BasicNameValuePair("password", password));
        return params;
    }

    /**
     * Builds a push-binding request as a single "body" pair. JsonUtils builds a JSON object from
     * the tag, the fixed "3", the phone number, the push user id, the channel id and the app id.
     * That JSON is turned into a string and then URL-encoded as UTF-8.
     */
    public static ArrayList<NameValuePair> getPushParam(String bduserid,
                                                        String channelid, String phonenum, String tag) {
        ArrayList<NameValuePair> params = new ArrayList<>();

        try {
            // Every Java platform supports UTF-8, so the exception is not expected in practice. If
            // it were thrown, the list would come back empty with no "body" entry.
            params.add(new BasicNameValuePair("body", URLEncoder.encode(JsonUtils.getBDBindJson(tag, "3", phonenum, bduserid, channelid, "101002001").toString(), "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * This one-argument overload sends the type under the short key "tsdrtpid", while the
     * three-argument overload uses "testDriverTypeId". The two are not interchangeable for the
     * same endpoint.
     */
    public static ArrayList<NameValuePair> getHotParam(String testdrivetypeid) {
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tsdrtpid", testdrivetypeid));
        return params;
    }

    /**
     * Sends the test-drive type, the city and the car model, the last under the key "carTypeId".
     */
    public static ArrayList<NameValuePair> getHotParam(String testdrivetypeid, String cityidString, String carmodelidString) {
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("testDriverTypeId", testdrivetypeid));
        params.add(new BasicNameValuePair("cityId", cityidString));
        params.add(new BasicNameValuePair("carTypeId", carmodelidString));
        return params;
    }

}

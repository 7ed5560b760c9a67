package cn.bj.dxh.testdriveruser.utils;

import cn.bj.dxh.testdriveruser.bean.Brand;
import cn.bj.dxh.testdriveruser.bean.CarModel;
import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.bean.Eatery;
import cn.bj.dxh.testdriveruser.bean.Event;
import cn.bj.dxh.testdriveruser.bean.JsonBaseBean;
import cn.bj.dxh.testdriveruser.bean.ModelHot;
import cn.bj.dxh.testdriveruser.bean.ParamBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的json串：{"code":"1000001","data":...}
 */
public class JsonUtils {

    /**
     * 返回码，解析失败时为""
     */
    public static String getCode(String json) {
        try {
            // optString gives "" when "code" is absent, so a missing code and a parse failure both
            // return "".
            return JsonBaseBean.getJsonObj(json).optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * data的字符串内容，没有时为""
     */
    public static String getData(String json) {
        try {
            // data is returned as text even when it is an object or array.
            return JsonBaseBean.getJsonObj(json).optString(JsonBaseBean.SERVER_RESULT_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // data数组，没有时为空数组
    private static JSONArray getDataArray(String json) {
        try {
            // A null array and a JSONException both become an empty array, so the list parsers
            // return an empty list, never null.
            JSONArray array = JsonBaseBean.getJsonArray(json, JsonBaseBean.SERVER_RESULT_NAME);
            if (array != null) {
                return array;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * One CarModel per element of data. A non-object element gives optJSONObject null, which is
     * passed to the constructor as is.
     */
    public static List<CarModel> getCarModels(String json) {
        List<CarModel> list = new ArrayList<CarModel>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new CarModel(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * 每个车型一项，格式为 "热度;是否可预约"
     */
    public static List<String> getModelHot(String json) {
        List<String> list = new ArrayList<String>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new ModelHot(array.optJSONObject(i)).getHot());
        }
        return list;
    }

    public static List<City> getCitys(String json) {
        List<City> list = new ArrayList<City>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new City(array.optJSONObject(i)));
        }
        return list;
    }

    public static List<Brand> getBrands(String json) {
        List<Brand> list = new ArrayList<Brand>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new Brand(array.optJSONObject(i)));
        }
        return list;
    }

    public static List<Event> getAds(String json) {
        List<Event> list = new ArrayList<Event>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new Event(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * 颜色、动力、用途标签
     */
    public static List<ParamBean> getParams(String json) {
        List<ParamBean> list = new ArrayList<ParamBean>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new ParamBean(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * 可预约日期 yyyy-MM-dd
     */
    public static List<String> getVaildDates(String json) {
        List<String> list = new ArrayList<String>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            // Each element is turned into text, not skipped, so the list has one entry per
            // element.
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * 已被占用的时间段，startTime和endTime为 HH:mm
     */
    public static List<Map<String, String>> getInvaildTimes(String json) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Non-object entries are skipped here, so this list can be shorter than data.
            if (obj != null) {
                Map<String, String> map = new HashMap<String, String>();
                // A missing startTime or endTime becomes "".
                map.put("startTime", obj.optString("startTime"));
                map.put("endTime", obj.optString("endTime"));
                list.add(map);
            }
        }
        return list;
    }

    public static ArrayList<Eatery> getEaterys(String json) {
        ArrayList<Eatery> list = new ArrayList<Eatery>();
        JSONArray array = getDataArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(new Eatery(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * 百度推送绑定信息
     */
    public static JSONObject getBDBindJson(String tag, String deviceType, String phoneNum, String bdUserId,
            String channelId, String appId) {
        // A null argument leaves its key out, since put with a null value removes the mapping.
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            json.put("devicetype", deviceType);
            json.put("phonenum", phoneNum);
            json.put("bduserid", bdUserId);
            json.put("channelid", channelId);
            json.put("appid", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

/*
 * Wraps the app's HTTP endpoints in static methods that each build a request URL, send it through
 * the shared HttpController singleton, and turn the response text into a result for the caller's
 * ServerCallBack. Most methods fill a URL template by replacing "#1", "#2" and so on with
 * String.replace, so a null argument for a placeholder throws NullPointerException before any
 * request is sent. On a network failure, every method passes the error text to onFail unchanged.
 * Parse failures differ by method: some report onFail with an empty string, some deliver null or
 * "" through onSuccess, and others leave parsing to JsonUtils or bean constructors. Several
 * methods return without sending anything, and without calling either callback, when a required
 * argument is null or empty.
 */
package cn.bj.dxh.testdriveruser.controler;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.bean.Car;
import cn.bj.dxh.testdriveruser.bean.JsonBaseBean;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.bean.UserDetail;
import cn.bj.dxh.testdriveruser.bean.Version;
import cn.bj.dxh.testdriveruser.net.HttpCallBack;
import cn.bj.dxh.testdriveruser.net.HttpController;
import cn.bj.dxh.testdriveruser.utils.JsonUtils;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.ParametersUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDataControler
{
	/**
	 * 获取车型
	 * 
	 * @param brandId
	 * @param callBack
	 */
	public static void getCarModels(String brandId, final int pageNum,
			final ServerCallBack callBack)
	{
		// Pages are fixed at 10 rows, and pageNum goes in as given. For example, pageNum 2 with
		// brandId "5" gives "...pageNum=2&pageSize=10&brandId=5".
		String url = "http://app.testdrive.example/userapp/json/testdrivetypes?appId=101002001&appType=1&pageNum="
				+ pageNum + "&pageSize=10";
		// A null or empty brandId leaves out the brand filter entirely, so the request covers
		// every brand.
		if (!TextUtils.isEmpty(brandId))
		{
			url += ("&brandId=" + brandId);
		}
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
			public void onSuccess(String json)
			{
				callBack.onSuccess(JsonUtils.getCarModels(json));
			}

			public void onFail(String error)
			{
				callBack.onFail(error);
			}
		});
	}
	
	
	
	public static void getCityByGPS(String lon,String lat,final ServerCallBack callBack){
		// If either coordinate is missing, the method returns before any request, and the callback
		// is never called in either direction.
		if(TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)){
			return ;
		}
		// The coordinates are put into the URL exactly as passed, with longitude filling #1 and
		// latitude filling #2.
		String url="http://app.testdrive.example/userapp/json/geocoding?longitude=#1&latitude=#2".replace("#1", lon).replace("#2", lat);
		HttpController.getInstance().exeGet(url, new HttpCallBack(){

			@Override
			public void onSuccess(String json) {
				JSONObject city=null;
				try {
					// The server returns "data" as a quoted JSON string, and these three replaces
					// turn it back into a nested object. For example, {"data":"{\"a\":1}"} becomes
					// {"data":{"a":1}}. Removing every backslash also strips any escaped character
					// elsewhere in the body.
					JSONObject beanBase=JsonBaseBean.getJsonObj(json.replace("\"{", "{").replace("}\"", "}").replace("\\", ""));
					 city=beanBase.getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// When parsing throws, city is still null, so the caller gets onSuccess(null)
				// rather than onFail.
				callBack.onSuccess(city);
			}

			@Override
			public void onFail(String error) {
				callBack.onFail(error);
			}
			
		});
	}
	
	/**
	 * 获取热门车型
	 * @param ids
	 * @param cityid
	 * @param callBack
	 */
	public static void getModelHotByIds(String ids,String cityid,final ServerCallBack callBack){
		Log.i("==", "ids=="+ids);
		// An empty or null ids value sends nothing and never calls back. A null cityid would throw
		// in the replace below.
		if(!TextUtils.isEmpty(ids)){
			String url ="http://app.testdrive.example/userapp/json/testdriverstatss?appId=101002001&appType=1&ids=#1&cityid=#2".replace("#1", ids).replace("#2", cityid);
			HttpController.getInstance().exeGet(url, new HttpCallBack(){

				@Override
				public void onSuccess(String json) {
					callBack.onSuccess(JsonUtils.getModelHot(json));
				}

				@Override
				public void onFail(String error) {
					callBack.onFail(error);
				}
				
			});
		}
		
	}
	
	/**
	 * 获取所有城市列表
	 * 
	 * @param url
	 * @param callBack
	 */
	public static void getAllCity(String url, final ServerCallBack callBack)
	{

		// The caller supplies the complete URL, and the body is parsed into cities by
		// JsonUtils.getCitys.
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
			@Override
			public void onSuccess(String json)
			{
				Log.i("ServerDataControler", "HttpCallBack:" + json);
				callBack.onSuccess(JsonUtils.getCitys(json));
			}

			@Override
			public void onFail(String error)
			{

				callBack.onFail(error);

			}
		});
	}
	
	/**
	 * 提交推荐码
	 * 
	 * @param code
	 * @param callBack
	 */
	public static void submitRecommendedCode(String code, final ServerCallBack callBack)
	{
		// The code goes into the query as passed, and the raw response body is handed back to the
		// caller without parsing.
		String url = "http://app.testdrive.example/userapp/json/code?recommendedcode=#1".replace("#1", code);
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
			@Override
			public void onSuccess(String json)
			{
				Log.i("ServerDataControler", "HttpCallBack:" + json);
				callBack.onSuccess(json);
			}

			@Override
			public void onFail(String error)
			{
				callBack.onFail(error);
			}
		});
	}
	
	/**
	 * 获取品牌列表
	 * @param callBack
	 */
	public static void getBrands(final ServerCallBack callBack)
	{

		String url="http://app.testdrive.example/userapp/json/brands?appId=101002001&appType=1";
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
			public void onSuccess(String json)
			{
				callBack.onSuccess(JsonUtils.getBrands(json));
			}

			public void onFail(String error)
			{
				callBack.onFail(error);

			}
		});
	}
	
	/**
	 * Returns the entries of the "data" array as a list of strings for the given car.
	 */
	public static void getUserImageUrlForCarId(String token,String carId,final ServerCallBack callBack){
		String url="http://app.testdrive.example/userapp/json/dstxs?carid=#1&token=#2".replace("#1", carId).replace("#2", token);
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
			public void onSuccess(String json)
			{
				
				try
				{
					List<String> urlList=new ArrayList<String>();
					
					JSONArray array=JsonBaseBean.getJsonArray(json, "data");
					
					// A null or zero-length array produces an empty list, which is still delivered
					// through onSuccess.
					if(array!=null&&array.length()>0){
						for(int i=0;i<array.length();i++){
							urlList.add(array.getString(i));
						}
					}
					callBack.onSuccess(urlList);
				} catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onFail("");
				}
			}

			public void onFail(String error)
			{
				callBack.onFail(error);

			}
		});
	}
	
	/**
	 * 获取预付款订单的id
	 * @param carId
	 * @param userId
	 * @param money
	 * @param callBack
	 */
	public static void getPrepayId(String carId,String userId,String money,final ServerCallBack callBack){
		// carId becomes a path segment, userId fills the token parameter, and money fills
		// totalfee, all unencoded.
		String  url="http://app.testdrive.example/userapp/json/usertestdriveinfo/ds/#1?token=#2&totalfee=#3".replace("#1", carId)
				.replace("#2", userId).replace("#3", money);
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
			public void onSuccess(String json)
			{
				try
				{
					// The response is unwrapped the same way as in getCityByGPS. The "data" object
					// must contain "prepay_id", and its value is passed on as whatever type the
					// JSON holds.
					JSONObject obj=JsonBaseBean.getJsonObj(json.replace("\"{", "{").replace("}\"", "}").replace("\\", "")).getJSONObject("data");
					callBack.onSuccess(obj.get("prepay_id"));
				} catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onFail("");
				}
			}

			public void onFail(String error)
			{
				callBack.onFail(error);

			}
		});
	}
	
	/**
	 * 获取短信验证码
	 * 
	 * @param phoneNum
	 * @param type
	 * @param callBack
	 */
	public static void getSMSCode(String phoneNum, String type,
			final ServerCallBack callBack)
	{
		// The template comes from Config, with the phone number filling #1 and the type filling
		// #2. The raw body is returned unparsed.
		String url = Config.URL_SMS_GET.replace("#1", phoneNum).replace("#2",
				type);

		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
			public void onSuccess(String json)
			{
				callBack.onSuccess(json);
			}

			public void onFail(String error)
			{
				callBack.onFail(error);
			}
		});
	}
	
	/**
	 *短信验证码检查，返回用户id
	 * 
	 * @param phonenumber
	 * @param smscode
	 * @param callBack
	 */
	public static void checkSMS(String phonenumber, String smscode,final ServerCallBack callBack)
	{
		String url = "http://app.testdrive.example/userapp/json/agentinfo?phonenum=#1&smscode=#2".replace("#1", phonenumber)
				.replace("#2", smscode);
				
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
		
			public void onSuccess(String json)
			{
				try
				{
					// Here "data" holds a JSON string, so it is read as text and parsed a second
					// time to reach "userid". A missing key at either level ends up in onFail("").
					String userId=JsonBaseBean.getJsonObj(json).getString("data");
					userId=JsonBaseBean.getJsonObj(userId).getString("userid");
					callBack.onSuccess(userId);
				} catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onFail("");
				}
			}

			public void onFail(String error)
			{
				callBack.onFail(error);
			}
		});
	}

	/**
	 * 登陆
	 * 
	 * @param phoneNum
	 * @param passWord
	 * @param pwdType
	 * @param lat
	 * @param lon
	 * @param callBack
	 */
	public static void userLogin(String phoneNum, String passWord,
			String pwdType, String lat, String lon,
			final ServerCallBack callBack)
	{
		// Only the password is escaped with Uri.encode. The phone number and pwdType go in
		// verbatim.
		String url = Config.URL_LOGIN_GET.replace("#1", phoneNum)
				.replace("#2", Uri.encode(passWord)).replace("#3", pwdType);
		// A null latitude or longitude becomes an empty value, so the placeholder never stays in
		// the URL. An empty string passes through as empty as well.
		if (lat != null)
			url = url.replace("#4", lat);
		else
			url = url.replace("#4", "");

		if (lon != null)
			url = url.replace("#5", lon);
		else
			url = url.replace("#5", "");
		
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{

			@Override
			public void onSuccess(String body)
			{
				try
				{
					JSONObject beanBase=JsonBaseBean.getJsonObj(body.replace("\"{", "{").replace("}\"", "}").replace("\\", ""));
					JSONObject json=beanBase.getJSONObject("data");
					callBack.onSuccess(new User(json));
				} catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onFail("");
				}
			}

			@Override
			public void onFail(String json)
			{
				callBack.onFail(json);
			}
		});

	}
	
	/**
	 * 注册
	 * @param phoneNum
	 * @param passWord
	 * @param smsCode
	 * @param cityid
	 * @param callBack
	 */
	public static void userRegister(String phoneNum, String passWord,
			String smsCode, String cityid, final ServerCallBack callBack)
	{

		// Unlike the GET calls, registration sends the fields as a POST form, and ParametersUtils
		// builds the field list.
		ArrayList<NameValuePair> list = ParametersUtils.getRegisterParam(
				phoneNum, passWord, smsCode, cityid);
		// 提交表单
		HttpController.getInstance().exePost(list,
				"http://app.testdrive.example/userapp/json/registerleaguer",
				new HttpCallBack()
				{
					@Override
					public void onSuccess(String body)
					{
						User user =null;
						try
						{
							// The unwrapped "data" object is used to build a User.
							JSONObject beanBase=JsonBaseBean.getJsonObj(body.replace("\"{", "{").replace("}\"", "}").replace("\\", ""));
							JSONObject json=beanBase.getJSONObject("data");
							user= new User(json);
							
						} catch (JSONException e)
						{
							e.printStackTrace();
							callBack.onFail("");
							// Returning here makes sure that a parse failure calls only onFail and
							// never goes on to onSuccess.
							return;
						}
						callBack.onSuccess(user);
					}

					@Override
					public void onFail(String json)
					{
						callBack.onFail(json);

					}
				});

	}
	
	
	/********************用户相关***********************/
	
	
	/**
	 * 根据用户token获取用户信息
	 * 
	 * @param url
	 * @param token
	 * @param callBack
	 */
	public static void getUserInfo(String url, String token,
			final ServerCallBack callBack)
	{
		// The URL template comes from the caller and must contain #1 for the token.
		String s = url.replace("#1", token);
		HttpController.getInstance().exeGet(s, new HttpCallBack()
		{

			@Override
			public void onSuccess(String body)
			{
				User user = null;
				try
				{
					JSONObject beanBase=JsonBaseBean.getJsonObj(body.replace("\"{", "{").replace("}\"", "}").replace("\\", ""));
					JSONObject json=beanBase.getJSONObject("data");
					user = new User(json);
				} catch (JSONException e)
				{
					// The exception is only logged, so a malformed body still reaches onSuccess
					// with a null User, and callers need to check for it.
					e.printStackTrace();
				}
				callBack.onSuccess(user);
			}

			@Override
			public void onFail(String json)
			{
				callBack.onFail(json);
			}

		});

	}
	
	
	public static void getUserDetailInfo(String token,final ServerCallBack callBack){
		// A null token means no request and no callback. An empty token is still sent.
		if(token!=null){
			String url = "http://app.testdrive.example/userapp/json/leaguerdetail?token=#1".replace("#1",
					token);
			HttpController.getInstance().exeGet(url, new HttpCallBack() {
				@Override
				public void onSuccess(String body) {
					
					UserDetail user=null;
					try
					{
						// The body is unwrapped as in userLogin and mapped into a UserDetail.
						JSONObject beanBase=JsonBaseBean.getJsonObj(body.replace("\"{", "{").replace("}\"", "}").replace("\\", ""));
						JSONObject json=beanBase.getJSONObject("data");
						user=new UserDetail(json);
					} catch (JSONException e)
					{
						e.printStackTrace();
						callBack.onFail("");
						return;
					}
					callBack.onSuccess(user);
				}

				@Override
				public void onFail(String json) {
					callBack.onFail(json);

				}
			});
		}
	}
	
	/**
	 * 获取用户二维码url
	 * @param token
	 * @param callBack
	 */
	public static void getLeaguerqrcordUrl(String token,final ServerCallBack callBack){
		String  url ="http://app.testdrive.example/userapp/json/leaguerqrcode?token=#1".replace("#1", token);
		HttpController.getInstance().exeGet(url, new HttpCallBack() {
			@Override
			public void onSuccess(String body) {
				// Starts empty so that any exception from JsonUtils.getData still delivers ""
				// through onSuccess rather than failing.
				String url="";
				try {
					url=JsonUtils.getData(body);
				} catch (Exception e) {
					e.printStackTrace();
				}
				callBack.onSuccess(url);
			}
			@Override
			public void onFail(String json) {
				callBack.onFail(json);
			}
		});
	}
	
	public static void getUserImgUrl(String resourceId,String size,String token,final ServerCallBack callBack){
		// Only resourceId is guarded against null. A null size or token throws in the replace
		// chain.
		if(resourceId!=null){
			// resourceId is a path segment, while size and token are query values.
			String url = "http://app.testdrive.example/userapp/json/userresource/#1?size=#2&token=#3".replace("#1",
					resourceId).replace("#2", size).replace("#3", token);
			HttpController.getInstance().exeGet(url, new HttpCallBack() {
				@Override
				public void onSuccess(String body) {
					String url="";
					try
					{
						// As with the QR code URL, a parse error leaves url as "" and still counts
						// as success.
						url=JsonUtils.getData(body);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					callBack.onSuccess(url);
				}
				@Override
				public void onFail(String json) {
					callBack.onFail(json);
				}
			});
		}
	}
	
	
	public static void tokenExprise(String token,final ServerCallBack callBack){
		// Returns the raw body. How expiry is signalled is left to the caller.
		if(token!=null){
			String url = "http://app.testdrive.example/userapp/json/tokenexpire?token=#1".replace("#1",
					token);
			HttpController.getInstance().exeGet(url, new HttpCallBack() {
				@Override
				public void onSuccess(String body) {
					callBack.onSuccess(body);
				}

				@Override
				public void onFail(String json) {
					callBack.onFail(json);
				}

			});
		}
	}
	/*****************************************试乘试驾*****************************************/
	
	/**
	 * 检查城市和车型的有效性
	 * @param context
	 * @param token
	 * @param cityId
	 * @param carModelId
	 * @param lat
	 * @param lon
	 * @param callBack
	 */
	public static void validCityAndCarModel(Context context,String token,String cityId,String carModelId,final String lat,final String lon,
			final ServerCallBack callBack){
		String lati=lat;
		String longi=lon;
		// If only one coordinate is present, both are blanked, so the server never gets half a
		// location.
		if (TextUtils.isEmpty(lat)||TextUtils.isEmpty(lon)) {
			lati="";
			longi="";
		}
		// The device's IP address is read from the context and sent as userip together with the
		// location.
		String ip=NetUtils.getIpAddress(context);
		String url="http://app.testdrive.example/userapp/json/reinfo?token=#1&carmodelid=#2&userlon=#3&userlat=#4&userip=#5&cityid=#6".replace("#1", token).replace("#2", carModelId)
						.replace("#3", longi).replace("#4", lati).replace("#5", ip).replace("#6", cityId);
		 HttpController.getInstance().exeGet(url, new HttpCallBack() {
			
			@Override
			public void onSuccess(String body) {
				callBack.onSuccess(body);
			}
			
			@Override
			public void onFail(String json) {
				callBack.onFail(json);
			}
		});
	}

	
	public static void getColorOrPower(String token,String cityId,String carModelId,String requestType,String powerId,
			final ServerCallBack callback){
		// requestType selects what the endpoint returns, and powerId is always sent, so it must
		// not be null.
		String url="http://app.testdrive.example/userapp/json/colorsorpowers?token=#1&carmodelid=#2&requesttype=#3&cityid=#4&powerid=#5".replace("#1", token).replace("#2", carModelId)
				.replace("#3", requestType).replace("#4", cityId).replace("#5", powerId);
		
		 HttpController.getInstance().exeGet(url, new HttpCallBack() {
				
				@Override
				public void onSuccess(String body) {
					callback.onSuccess(JsonUtils.getParams(body));
				}
				
				@Override
				public void onFail(String json) {
					callback.onFail(json);
				}
			});
	}
	
	/**
	 * 获取标签
	 * @param token
	 * @param callback
	 */
	public static void getSubscripUse(String token,final ServerCallBack callback){
		if(token!=null){
			String url = "http://app.testdrive.example/userapp/json/tstags?token=#1".replace("#1",
					token);
			HttpController.getInstance().exeGet(url, new HttpCallBack() {
				@Override
				public void onSuccess(String body) {
					// Tags are parsed with the same JsonUtils.getParams used for colors and
					// powers.
					callback.onSuccess(JsonUtils.getParams(body));
				}

				@Override
				public void onFail(String json) {
					callback.onFail(json);
				}

			});
		}
	}
	
	/**
	 * 获取预约试驾日期
	 * @param token
	 * @param carId
	 * @param callback
	 */
	public static void getValidDate(String token,String carId,final ServerCallBack callback){
		String url="http://app.testdrive.example/userapp/json/cartimes?token=#1&carid=#2".replace("#1", token).replace("#2", carId);
		HttpController.getInstance().exeGet(url, new HttpCallBack() {
			@Override
			public void onSuccess(String body) {
				// The body is turned into bookable dates by JsonUtils.getVaildDates.
				callback.onSuccess(JsonUtils.getVaildDates(body));
			}

			@Override
			public void onFail(String json) {
				callback.onFail(json);
			}

		});
	}
	
	/**
	 * 获取预约试驾的无效时间段
	 * @param token
	 * @param carId
	 * @param selectdate
	 * @param callback
	 */
	public static void getInvalidTime(String token,String carId,String selectdate,final ServerCallBack callback){
		// All three arguments must be non-empty. Otherwise nothing is sent and the callback stays
		// silent.
		if(!TextUtils.isEmpty(token)&&!TextUtils.isEmpty(carId)&&!TextUtils.isEmpty(selectdate)){
			// pageindex and pagesize are sent with no values, and selectdate is passed in the
			// caller's format.
			String url="http://app.testdrive.example/userapp/json/usertestdriveinfos?token=#1&carid=#2&selectdate=#3&pageindex=&pagesize=".replace("#1", token).replace("#2", carId).replace("#3", selectdate);
			HttpController.getInstance().exeGet(url, new HttpCallBack() {
				@Override
				public void onSuccess(String body) {
					callback.onSuccess(JsonUtils.getInvaildTimes(body));
				}

				@Override
				public void onFail(String json) {
					callback.onFail(json);
				}

			});
		}
	}
	
	
	/**
	 * 获取车的信息
	 * @param token
	 * @param carModelId
	 * @param powerId
	 * @param colorId
	 * @param cityId
	 * @param callback
	 */
	public static void getCarInfo(String token,String carModelId,String powerId,String colorId,String cityId,
			final ServerCallBack callback){
		String url="http://app.testdrive.example/userapp/json/carreserveinfo?token=#1&typeid=#2&cityid=#3".replace("#1", token).replace("#2", carModelId)
				.replace("#3", cityId);
		// powerId and colorId are optional filters that are added only when non-empty. For
		// example, a colorId of "3" with no powerId adds only "&colorid=3".
		if (!TextUtils.isEmpty(powerId)) {
			url+=("&powerid="+powerId);
		}
		
		if (!TextUtils.isEmpty(colorId)) {
			url+=("&colorid="+colorId);
		}
		HttpController.getInstance().exeGet(url, new HttpCallBack(){

			@Override
			public void onSuccess(String body) {
				// The whole raw body goes to the Car constructor, which does its own parsing.
				callback.onSuccess(new Car(body));
			}

			@Override
			public void onFail(String json) {
				callback.onFail(json);
			}
			
		});
	}


	public static void getCarById(String carId,String tocken,final ServerCallBack callBack){
		// An empty carId or token skips the request with no callback.
		if(!TextUtils.isEmpty(carId)&&!TextUtils.isEmpty(tocken)){
			String url="http://app.testdrive.example/userapp/json/car?carid=#1&token=#2".replace("#1", carId).replace("#2", tocken);
			HttpController.getInstance().exeGet(url, new HttpCallBack(){

				@Override
				public void onSuccess(String body) {
					callBack.onSuccess(new Car(body));
				}

				@Override
				public void onFail(String json) {
					callBack.onFail(json);
				}
				
			});
		}
	}

	public static void getTestDriverTypeId(String carId,String tocken,final ServerCallBack callBack){
		if(!TextUtils.isEmpty(carId)&&!TextUtils.isEmpty(tocken)){
			// Sends the same request and builds the same Car as getCarById.
			String url="http://app.testdrive.example/userapp/json/car?carid=#1&token=#2".replace("#1", carId).replace("#2", tocken);
			HttpController.getInstance().exeGet(url, new HttpCallBack(){

				@Override
				public void onSuccess(String body) {
					callBack.onSuccess(new Car(body));
				}

				@Override
				public void onFail(String json) {
					callBack.onFail(json);
				}
				
			});
		}
	}
	
	
	
	
	public static void getVersion(String url,final ServerCallBack callBack){
		HttpController.getInstance().exeGet(url, new HttpCallBack()
		{
			public void onSuccess(String json)
			{
				// The URL comes from the caller, and the raw body is parsed by the Version
				// constructor.
				callBack.onSuccess(new Version(json));
			}

			public void onFail(String error)
			{
				callBack.onFail(error);

			}
		});
	}
	
	
	/**************************抽奖***************************/
	/**
	 * 摇一摇 获取中奖信息/预览
	 * @param token
	 */
	public static void shakUrl(String token,String type,final ServerCallBack callBack){
		// By default the token is a path segment of the shake endpoint. A type of "pre" switches
		// to the preview check, which puts the token in the query instead. A null type throws
		// before any request.
		String url="http://app.testdrive.example/userapp/json/event/#1/shake".replace("#1", token);
		if (type.equals("pre")) 
			url="http://app.testdrive.example/userapp/json/ckisexistluckjoyevent?appId=101002001&token=#1".replace("#1", token);
		HttpController.getInstance().exeGet(url, new HttpCallBack() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject beanBase=JsonBaseBean.getJsonObj(body);
					// Both endpoints answer with a plain string in "data", which is passed on as
					// is.
					String url=beanBase.getString("data");
					callBack.onSuccess(url);
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onFail("");
				}
			}
			@Override
			public void onFail(String json) {
				callBack.onFail(json);
			}
		});
	}
	
	
	public static void getEventImg(final ServerCallBack callBack){
		String url="http://app.testdrive.example/userapp/json/ads";
		HttpController.getInstance().exeGet(url, new HttpCallBack() {
			@Override
			public void onSuccess(String body)
			{
				try
				{
					// getAds runs inside a broad catch, so any parse exception becomes onFail("")
					// instead of escaping the callback.
					callBack.onSuccess(JsonUtils.getAds(body));
				}catch (Exception e)
				{
					e.printStackTrace();
					callBack.onFail("");
				}
			}
			@Override
			public void onFail(String json) {
				callBack.onFail(json);
			}
		});
	}
	
	/**
	 * A general-purpose POST that hands the raw body back for callers whose endpoints have no
	 * wrapper here.
	 */
	public static void postRequest(String url,ArrayList<NameValuePair> parameters,final ServerCallBack callBack){
		HttpController.getInstance().exePost(parameters,url, new HttpCallBack() {
			@Override
			public void onSuccess(String body) {
				callBack.onSuccess(body);
			}
			@Override
			public void onFail(String json) {
				callBack.onFail(json);
			}
		});
	}
	
	/**
	 * 获取餐厅列表
	 * @param token
	 * @param cityId
	 * @param callback
	 */
	public static void getEaterys(String token,String cityId,final ServerCallBack callback){
		// The page is fixed at index 0 with 30 rows, and only cityId is filled in.
		String url ="http://app.testdrive.example/userapp/json/resinfos?groupid=null&status=true&isdelete=false&provinceid=null&cityid=#1&pageindex=0&pagesize=30".replace("#1", cityId).replace("#2", token);
		
		HttpController.getInstance().exeGet(url, new HttpCallBack(){

			@Override
			public void onSuccess(String body) {
				callback.onSuccess(JsonUtils.getEaterys(body));
			}

			@Override
			public void onFail(String json) {
				callback.onFail(json);
			}
			
		});
	}
}

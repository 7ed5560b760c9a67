/*
 * Holds process-wide state that screens reach through getApplication(): an exit flag, the user's
 * chosen City and an Eatery picked in a web page. onCreate also starts the image loader, map
 * search SDK and push registration, once per process.
 */
package cn.bj.dxh.testdriveruser;

import android.app.Application;

import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.bean.Eatery;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：退出标记、选择的城市和营业地；启动时初始化图片加载、地图和推送
 */
public class TDriverApplication extends Application {

	private boolean exit = false;// 返回首页时是否退出
	private City changeCity;// 用户选择的城市
	private Eatery eatery;// 网页中选择的营业地

	@Override
	public void onCreate() {
		// The base class runs first, and the three SDK setups follow, so they are ready before any
		// activity is created.
		super.onCreate();
		// 初始化图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 初始化地图检索
		SDKInitializer.initialize(getApplicationContext());
		// 启动推送，绑定结果在 TestDriverPushMessageReceiver.onBind
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, Constant.API_KEY);
	}

	public boolean getExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

	/**
	 * Stays null until some screen calls setChangeCity, and MapActivity then falls back to the
	 * locally stored city.
	 */
	public City getChangeCity() {
		return changeCity;
	}

	public void setChangeCity(City changeCity) {
		this.changeCity = changeCity;
	}

	public Eatery getEatery() {
		return eatery;
	}

	public void setEatery(Eatery eatery) {
		this.eatery = eatery;
	}
}

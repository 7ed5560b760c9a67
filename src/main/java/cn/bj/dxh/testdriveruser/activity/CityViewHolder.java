package cn.bj.dxh.testdriveruser.activity;

import android.widget.TextView;

/**
 * Holder for the TextView of a city row.
 */
class CityViewHolder{
	/**
	 * The adapter sets this once when it inflates a row. Reused rows read it back through getTag.
	 */
	TextView tv;
}

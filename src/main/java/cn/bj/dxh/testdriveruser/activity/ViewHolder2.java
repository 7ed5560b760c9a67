package cn.bj.dxh.testdriveruser.activity;

import android.widget.TextView;

/**
 * Holder for a single TextView in a list row.
 */
class ViewHolder2{
	TextView tv;
}

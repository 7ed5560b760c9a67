package cn.bj.dxh.testdriveruser.activity;

import android.widget.TextView;

/**
 * Holder for the TextView of a letter row.
 */
class LetterViewHolder{
	/**
	 * This is a plain field with no accessors. It stays null until assigned.
	 */
	TextView tv;
}

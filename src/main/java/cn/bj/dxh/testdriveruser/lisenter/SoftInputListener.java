/*
 * Callback pair for the soft keyboard being shown and hidden.
 */
package cn.bj.dxh.testdriveruser.lisenter;

public interface SoftInputListener {
	void onShow();
	void onHide();
}

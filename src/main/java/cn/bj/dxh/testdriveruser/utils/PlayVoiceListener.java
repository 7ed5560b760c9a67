/*
 * Callback interface for notifying a listener when recording starts and stops.
 */
package cn.bj.dxh.testdriveruser.utils;

public interface PlayVoiceListener {
    void startRecord();

    void stopRecord();
}

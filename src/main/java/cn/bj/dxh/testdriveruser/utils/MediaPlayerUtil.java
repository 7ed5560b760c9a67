package cn.bj.dxh.testdriveruser.utils;

import android.media.MediaPlayer;

import cn.bj.dxh.testdriveruser.Log;

import java.io.IOException;

/**
 * 播放录音的工具类；准备好后开始播放并回调startRecord，播放结束回调stopRecord
 */
public class MediaPlayerUtil {

    private static final String TAG = "MediaPlayerUtil";
    private MediaPlayer mediaPlayer;
    private PlayVoiceListener mPlayVoiceListener;

    /**
     * 播放指定路径的录音；正在播放的录音先停止
     */
    public void SetRecordPath(String path) {
        // Any earlier player is released first, which fires stopRecord for it before the new one
        // starts.
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (mPlayVoiceListener != null) {
                    mPlayVoiceListener.startRecord();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion releases the player, so a finished player is never reused.
                stop();
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // 异步准备，监听可在调用之后设置
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "播放失败：" + e.getMessage());
            // A bad path releases the new player and fires stopRecord without any startRecord.
            stop();
        }
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the player makes a second stop() do nothing, so stopRecord fires at most
            // once per player.
            mediaPlayer = null;
            if (mPlayVoiceListener != null) {
                mPlayVoiceListener.stopRecord();
            }
        }
    }

    public void setmPlayVoiceListener(PlayVoiceListener mPlayVoiceListener) {
        this.mPlayVoiceListener = mPlayVoiceListener;
    }
}

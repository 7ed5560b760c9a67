/*
 * Records mono 16-bit PCM from the microphone into a raw file on a background thread, tracking
 * peak amplitude as it goes. Stopping waits for that thread, then encodes the raw file into MP3 on
 * the caller's thread. The caller owns both files and removes them with cleanFile; close releases
 * the recorder.
 */
package cn.bj.dxh.testdriveruser.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.bj.dxh.testdriveruser.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 录音工具类：用AudioRecord录制PCM到原始文件，停止后用jump3r转换成MP3
 */
public class AudioRecorder2Mp3Util {

    private static final String TAG = "AudioRecorder2Mp3Util";
    private static final int SAMPLE_RATE = 8000;// 采样率
    private static final int BIT_RATE = 32;// MP3码率(kbps)
    public static final int RAW = 1;// 原始文件
    public static final int MP3 = 2;// MP3文件

    private String rawPath;
    private String mp3Path;
    private AudioRecord audioRecord;
    private int bufferSize;
    private Thread recordThread;
    /**
     * Both flags are volatile because the recording thread reads isRecording and writes volume,
     * while other threads do the reverse.
     */
    private volatile boolean isRecording = false;
    private volatile int volume = 0;// 最近一段录音的最大振幅

    /**
     * activity 未使用，调用方可传null
     */
    public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    /**
     * 开始录音，PCM数据写入原始文件
     */
    public void startRecording() {
        // A second start while recording is ignored, so only one writer thread exists.
        if (isRecording) {
            return;
        }
        // The recorder is reused across start/stop cycles and only rebuilt after close set it to
        // null.
        if (audioRecord == null) {
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        audioRecord.startRecording();
        isRecording = true;
        recordThread = new Thread(new Runnable() {

            @Override
            public void run() {
                writeRawFile();
            }
        });
        recordThread.start();
    }

    private void writeRawFile() {
        byte[] buffer = new byte[bufferSize];
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(rawPath);
            // The loop ends when stopRecordingAndConvertFile or close clears the flag. The stream
            // is then closed in finally, truncating any earlier file at rawPath on each new start.
            while (isRecording) {
                int len = audioRecord.read(buffer, 0, buffer.length);
                if (len > 0) {
                    out.write(buffer, 0, len);
                    // 16位小端采样，取最大振幅作为音量
                    int max = 0;
                    // Bytes are joined as a little-endian 16-bit sample. For example 0x10, 0xFF
                    // gives short -240, so an amplitude of 240. An odd trailing byte is skipped.
                    for (int i = 0; i + 1 < len; i += 2) {
                        int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                        if (sample > max) {
                            max = sample;
                        }
                    }
                    volume = max;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "录音写入失败：" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止录音并把原始文件转换成MP3
     */
    public void stopRecordingAndConvertFile() {
        if (!isRecording) {
            return;
        }
        // The join waits until the writer has left its loop and closed the raw file, so the
        // encoder reads complete data.
        isRecording = false;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The recorder is stopped but not released, so a later start can reuse it.
        audioRecord.stop();
        volume = 0;
        convertToMp3();
    }

    private void convertToMp3() {
        // The input format matches the recording: 8000 Hz, 16-bit, mono, signed, little-endian.
        // The output bitrate is 32 kbps.
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(rawPath);
            out = new FileOutputStream(mp3Path);
            int len;
            // Each chunk of PCM may yield zero or more MP3 bytes, and only the count returned is
            // written.
            while ((len = in.read(pcm)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, len, mp3));
            }
            // encodeFinish writes the frames still buffered inside the encoder. Without it the end
            // of the audio would be lost.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException e) {
            Log.e(TAG, "MP3转换失败：" + e.getMessage());
        } finally {
            encoder.close();
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件：RAW(1)原始文件，MP3(2)MP3文件，可相加
     */
    public void cleanFile(int type) {
        // The type is a bit mask. For example 3 (RAW | MP3) deletes both files.
        if ((type & RAW) != 0) {
            new File(rawPath).delete();
        }
        if ((type & MP3) != 0) {
            new File(mp3Path).delete();
        }
    }

    /**
     * 释放录音资源
     */
    public void close() {
        // Clearing the flag also ends the recording loop. The recorder object is dropped so the
        // next start builds a new one.
        isRecording = false;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * 当前音量(最大振幅，0~32767)
     */
    public int getVolume() {
        return volume;
    }
}

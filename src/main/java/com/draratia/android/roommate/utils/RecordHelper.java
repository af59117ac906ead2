package com.draratia.android.roommate.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音: 用 MediaRecorder 录到录音缓存目录下的文件, 记下时长; 录音中可取音量给 VUMeter。
 * 状态变化通知 OnStateChangedListener (IDLE_STATE / RECORDING_STATE)。播放由 MediaPlayerManager 负责。
 */
public class RecordHelper {

    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;

    public static final int INTERNAL_ERROR = 1;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    private int mState = IDLE_STATE;
    private OnStateChangedListener mListener;
    private MediaRecorder mRecorder;
    private File mSampleFile;
    private long mSampleStart;
    private int mSampleLength; // 秒

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * 开始录音, 先停掉并删除上一段。
     * @param outputFormat MediaRecorder.OutputFormat 的值, AMR_NB 时用 AMR_NB 编码, 其它用 AAC
     * @param extension 文件后缀, 如 ".amr"
     */
    public void startRecording(int outputFormat, String extension, Context context) {
        stop();
        delete();
        File dir = new File(ImageDaoImpl.getImageDao().getImagePath(ImageDaoImpl.USER_CACHE_RECORD));
        dir.mkdirs();
        mSampleFile = new File(dir, "record_" + System.currentTimeMillis() + extension);

        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(outputFormat);
            mRecorder.setAudioEncoder(outputFormat == MediaRecorder.OutputFormat.AMR_NB
                    ? MediaRecorder.AudioEncoder.AMR_NB : MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            mSampleFile = null;
            if (mListener != null) {
                mListener.onError(INTERNAL_ERROR);
            }
            return;
        }
        mSampleStart = System.currentTimeMillis();
        setState(RECORDING_STATE);
    }

    /** 停止录音, 记下时长; 没在录时什么都不做 */
    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 录得太短时 stop 会抛异常, 文件无效
        }
        mRecorder.release();
        mRecorder = null;
        mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
        setState(IDLE_STATE);
    }

    /** 删除录好的文件 */
    public void delete() {
        stop();
        if (mSampleFile != null) {
            mSampleFile.delete();
        }
        mSampleFile = null;
        mSampleLength = 0;
    }

    /** 录音中的最大音量, 不在录时为 0 */
    public int getMaxAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        return mRecorder.getMaxAmplitude();
    }

    /** 录音文件路径, 没有时为 "" */
    public String getSamplePath() {
        return mSampleFile == null ? "" : mSampleFile.getAbsolutePath();
    }

    /** 录音时长, 秒 */
    public int getSampleLength() {
        return mSampleLength;
    }

    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (mListener != null) {
            mListener.onStateChanged(state);
        }
    }
}

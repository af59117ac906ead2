/*
 * Plays one audio URL at a time through a single static instance and reports start and stop to a
 * Handler supplied by the caller. play() ignores an empty URL. Otherwise it starts a new thread in
 * which getPlayer destroys any earlier instance before building a new one. The constructor of that
 * new instance posts STATUS_PRESSED, then playUrl prepares the source synchronously and onPrepared
 * starts it. Completion, an IOException while preparing, stop() and destorySelf post
 * STATUS_NORMAL. Each message carries the button view in obj and the url under the "data" key.
 */
package com.draratia.android.roommate.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.io.IOException;

public class MediaPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Values put in Message.what so the receiving Handler can tell a started playback (PRESSED)
     * from an ended one (NORMAL).
     */
    public static final int STATUS_PRESSED = 100;
    public static final int STATUS_NORMAL = 101;

    private View mPlayButton;

    private String url; // 地址；
    private MediaPlayer mediaPlayer;

    private Handler handler;

    /**
     * The current manager; getPlayer and stop() destroy it before they replace or clear it.
     */
    private static MediaPlayerManager mPlayer;

    /**
     * STATUS_PRESSED is posted before the MediaPlayer is created, so the caller's view is marked
     * as playing as soon as the manager exists.
     */
    private MediaPlayerManager(Context context, View playBtn, Handler handler, String url) {
        mPlayButton = playBtn;
        this.handler = handler;
        this.url = url;
        this.changePlayStatus(true);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * reset() returns the player to the idle state so setDataSource is allowed again. prepare()
     * blocks until the source is ready, and then onPrepared starts playback. Only an IOException
     * posts STATUS_NORMAL; the other two exceptions are just printed.
     */
    public void playUrl(String videoUrl) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(CommonUtil.getRecordUrl(videoUrl));
            mediaPlayer.prepare();// 准备
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            this.changePlayStatus(false);
        }
    }

    /**
     * STATUS_NORMAL is posted first. The finally block releases the player even when isPlaying()
     * throws and the early return runs.
     */
    public void destorySelf() {
        changePlayStatus(false);
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }catch (IllegalStateException e) {
                return;
            }finally {
                mediaPlayer.release();
            }
        }
    }

    /**
     * A fresh Message is built on every call, because a Message object must not be sent twice.
     */
    private void changePlayStatus(boolean isPressed) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", url);
        msg.obj = mPlayButton;
        msg.setData(bundle);
        if (isPressed) {
            msg.what = STATUS_PRESSED;
            handler.sendMessage(msg);

        } else {
            msg.what = STATUS_NORMAL;
            handler.sendMessage(msg);
        }

    }

    /**
     * Destroying the old instance first posts STATUS_NORMAL for its button and releases its player
     * before the new instance posts STATUS_PRESSED.
     */
    private static MediaPlayerManager getPlayer(Context context, View play, Handler handler, String url) {
        if (mPlayer != null) {
            mPlayer.destorySelf();
            mPlayer = null;
        }
        mPlayer = new MediaPlayerManager(context, play, handler, url);
        return mPlayer;
    }

    /**
     * A null or empty URL returns at once and sends no message.
     */
    public static void play(final Context context, final View play, final String audioUrl, final Handler handler) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                MediaPlayerManager manager = getPlayer(context, play, handler, audioUrl);
                manager.playUrl(audioUrl);
            }
        }).start();

    }

    /**
     * Does nothing when no manager exists.
     */
    public static void stop() {
        if (mPlayer != null) {
            mPlayer.destorySelf();
            mPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 准备完成；
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 音乐播放完成；
        changePlayStatus(false);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        changePlayStatus(false);
        return false;
    }
}

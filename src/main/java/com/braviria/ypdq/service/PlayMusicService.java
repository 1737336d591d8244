/*
 * Creates one looping MediaPlayer on the first start command and releases it when the service is
 * destroyed. onBind returns null, so the service can only be started, not bound.
 */
package com.braviria.ypdq.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.braviria.ypdq.R;

/**
 * 背景音乐: plays R.raw.background_music in a loop while the service runs.
 */
public class PlayMusicService extends Service {

    private MediaPlayer mPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find the player already set and leave the music running, so
        // repeated starts never create a second player.
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(this, R.raw.background_music);
            // MediaPlayer.create returns null when the player cannot be prepared; in that case no
            // music plays.
            if (mPlayer != null) {
                mPlayer.setLooping(true);
                mPlayer.start();
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}

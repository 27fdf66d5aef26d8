package com.yz.jdd.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.beikehaodian.smartshop.R;

/**
 * Plays a silent sound in a loop while it is started, so that the system keeps the app's process
 * (and its voice reports) running in the background.
 */
public class PlayerMusicService extends Service {

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts reuse the one player instead of stacking new ones.
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.silence);
            // create returns null when the sound cannot be prepared; the service then runs without
            // playing.
            if (player != null) {
                player.setLooping(true);
                player.start();
            }
        }
        // Asks the system to restart the service after it kills the process.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

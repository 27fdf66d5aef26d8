/*
 * Plays one asset file at a time through a single static MediaPlayer and reports start, completion
 * and errors to an optional callback. play first tears down any current player, opens the asset's
 * file descriptor, hands its offset and length to a new player and prepares it asynchronously. The
 * prepared listener starts playback and fires onStart. Completion and error both notify the
 * callback and then call stop, which resets, releases and clears the shared player, so each play
 * builds a fresh one. An IOException while opening or setting the source goes straight to onError
 * and playback does not start.
 */
package app.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AssetAudioPlayer {


    /**
     * Shared by every call; stop sets it back to null, so stop may be called any number of times.
     */
    private static MediaPlayer player;
    private static boolean playing;

    private static void notifyStart(PlaybackCallback callback, MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        if (callback != null) {
            callback.onStart();
        }

    }

    private static void notifyComplete(PlaybackCallback callback, MediaPlayer mediaPlayer) {
        if (callback != null) {
            callback.onComplete();
        }
        // The callback runs first, while the player still exists; the mediaPlayer passed in is
        // this same static player, which stop then releases.
        stop();
    }

    private static boolean notifyError(PlaybackCallback callback, MediaPlayer mediaPlayer, int what, int extra) {
        if (callback != null) {
            callback.onError(new Exception("Playback error: what=" + what + ", extra=" + extra));
        }
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

    public interface PlaybackCallback {
        void onStart();
        void onComplete();
        void onError(Exception e);
    }

    public static void play(Context context, String assetPath, PlaybackCallback callback) {
        try {
            stop();  // 停止当前播放

            AssetManager assets = context.getAssets();
            AssetFileDescriptor afd = assets.openFd(assetPath);

            player = new MediaPlayer();
            try {
                player.setDataSource(
                        afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength()
                );
            } finally {
                // The player keeps its own descriptor once setDataSource returns.
                afd.close();
            }

            prepareAndPlay(callback);
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public static void stop() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            playing = false;
        }
    }

    private static void prepareAndPlay(PlaybackCallback callback) throws IOException {
        player.setOnPreparedListener(mediaPlayer -> notifyStart(callback, mediaPlayer));
        player.setOnCompletionListener(mediaPlayer -> notifyComplete(callback, mediaPlayer));
        player.setOnErrorListener((mediaPlayer, what, extra) -> notifyError(callback, mediaPlayer, what, extra));

        // prepareAsync returns at once; start happens in the prepared listener, so onStart fires
        // only after preparation finishes.
        player.prepareAsync();
    }

}

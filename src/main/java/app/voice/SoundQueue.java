/*
 * Plays a queue of sound ids one after another on a single MediaPlayer, with a pause between
 * clips. enqueueRepeated appends an id n times and, if the player is idle, starts the head of the
 * queue; the head stays in the list while it plays. When a clip ends, the completion listener
 * schedules playNext 500 ms later, which drops the finished head and plays the new one, while an
 * error drops it at once. getInstance must run before any other method, because init creates the
 * player and the list.
 */
package app.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.beikehaodian.smartshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 重复播放音频类
 */

public class SoundQueue {

    /**
     * 单例holder，保证单例线程安全并且做到懒初始化
     */
    private static class InstanceHolder {
        private static final SoundQueue instance = new SoundQueue();
    }

    /**
     * 获取单例实例，首次调用时完成初始化
     */
    public static final SoundQueue getInstance(Context context) {
        // ready is set only at the end of init, so init runs once; a context passed on later calls
        // is ignored.
        if (!InstanceHolder.instance.ready) {
            InstanceHolder.instance.init(context);
        }
        return InstanceHolder.instance;
    }

    /**
     * The head element is the clip playing now or the one just finished; playNext removes it
     * before looking at the next.
     */
    private List<Integer> queue;
    private Context context;
    private MediaPlayer player;
    private boolean ready;

    public void playNext() {
        if (queue != null && queue.size() > 0) {
            queue.remove(0);
            if (queue.size() > 0) {
                int audioId = queue.get(0);
                Uri uri = null;
                // Only id 17 resolves to a raw resource; any other id leaves uri null and nothing
                // starts.
                if (17 == audioId) {
                    uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pay_scan_prompt);
                }
                if (uri != null) {
                    try {
                        // reset returns the player to its idle state, which setDataSource needs
                        // after an earlier clip.
                        player.reset();
                        player.setDataSource(context, uri);
                        // prepare is synchronous, so start can follow directly.
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        player = new MediaPlayer();
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
        player.setVolume(1, 1);
        queue = new ArrayList<>();
        ready = true;
    }

    long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启

    /**
     * 重复播放音频
     *
     * @param audioId 音频ID
     * @param number  播放次数
     */
    public void enqueueRepeated(int audioId, String number) {
        int n = 0;
        // Empty, non-numeric or non-positive counts add nothing: "3" adds three copies, while
        // "abc" or "-1" returns at once.
        if (!TextUtils.isEmpty(number)) {
            try {
                n = Integer.parseInt(number);
            } catch (Exception ex) {
                n = 0;
            }
        }
        if (n <= 0) {
            return;
        }

        for (int i = 0; i < n; i++) {
            queue.add(audioId);
        }
        // If a clip is playing, the new copies just wait for the completion chain. Otherwise the
        // head is started, and the head may be an older entry rather than audioId.
        if (!player.isPlaying()) {
            if (queue != null && queue.size() > 0) {
                int headId = queue.get(0);
                Uri uri = null;
                if (17 == headId) {
                    uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pay_scan_prompt);
                }
                if (uri != null) {
                    try {
                        player.reset();
                        player.setDataSource(context, uri);
                        player.prepare();
                        player.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 播放下一条
            Log.i("zx", "mediaPlayer onCompletion");
            // 休息一会: the next clip is posted 500 ms later on the player's looper, which stays
            // free meanwhile.
            new Handler(Looper.myLooper()).postDelayed(() -> playNext(), 500);
        }
    };

    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            Log.i("zx", "mediaPlayer onError");
            // The error is handled here (true), so MediaPlayer does not also call onCompletion and skip a clip.
            player.reset();
            // playNext removes the failed head and tries the next one right away, without the 500
            // ms pause.
            playNext();
            return true;
        }
    };
}

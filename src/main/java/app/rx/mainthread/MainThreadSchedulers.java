package app.rx.mainthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

/**
 * Schedulers that execute on Android's main thread.
 */
public final class MainThreadSchedulers {
  /**
   * The Callable defers touching MainSchedulerHolder, so the main-thread Handler is built only
   * when the hook invokes it.
   */
  private static final Scheduler MAIN_SCHEDULER = RxAndroidPlugins.initMainThreadScheduler(
      new Callable<Scheduler>() {
        @Override public Scheduler call() throws Exception {
          return MainSchedulerHolder.scheduler;
        }
      });

  /** A {@link Scheduler} which executes actions on the Android UI thread. */
  public static Scheduler getMainScheduler() {
    // Every call passes through the hook, so callers should not cache the result as the fixed
    // MAIN_SCHEDULER.
    return RxAndroidPlugins.onMainThreadScheduler(MAIN_SCHEDULER);
  }

  /** Creates the main-thread scheduler on first access. */
  private static final class MainSchedulerHolder {
    /**
     * false posts ordinary messages, never marked asynchronous.
     */
    static final Scheduler scheduler =
        new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
  }
}

/*
 * Adapts an Android Handler into an RxJava Scheduler: each task is wrapped in a ScheduledRunnable
 * and sent as a delayed Message to the handler's looper. scheduleDirect posts directly, while each
 * HandlerWorker tags its messages with itself so that dispose can drop all of them at once.
 */
package app.rx.mainthread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

final class HandlerScheduler extends Scheduler {
  private final Handler handler;
  /**
   * When true, messages are marked asynchronous so the looper's synchronization barriers don't
   * hold them back.
   */
  private final boolean asyncMessages;

  HandlerScheduler(Handler handler, boolean asyncMessages) {
    this.handler = handler;
    this.asyncMessages = asyncMessages;
  }

  @Override public Scheduler.Worker createWorker() {
    return new HandlerWorker(handler, asyncMessages);
  }

  @SuppressLint("NewApi")
  @Override public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    // The plugin hook may wrap or replace the task, and the returned one is what gets scheduled.
    run = RxJavaPlugins.onSchedule(run);

    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
    Message message = Message.obtain(handler, scheduled);
    if (asyncMessages) {
      message.setAsynchronous(true);
    }
    // toMillis truncates, so a delay of 1500 microseconds becomes 1 ms, and anything under a
    // millisecond is sent with no delay.
    handler.sendMessageDelayed(message, unit.toMillis(delay));

    return scheduled;
  }

  private static final class HandlerWorker extends Scheduler.Worker {
    private final Handler handler;
    private final boolean asyncMessages;

    private volatile boolean disposed;

    HandlerWorker(Handler handler, boolean asyncMessages) {
      this.handler = handler;
      this.asyncMessages = asyncMessages;
    }

    @SuppressLint("NewApi")
    @Override
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
      if (run == null) throw new NullPointerException("run == null");
      if (unit == null) throw new NullPointerException("unit == null");

      if (disposed) {
        return Disposables.disposed();
      }

      run = RxJavaPlugins.onSchedule(run);

      ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

      Message message = Message.obtain(handler, scheduled);
      // The worker itself is the message token, which lets dispose remove every pending message
      // from this worker without touching others on the same handler.
      message.obj = this;
      if (asyncMessages) {
        message.setAsynchronous(true);
      }

      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // Re-check disposed state for removing in case we were racing a call to dispose().
      if (disposed) {
        handler.removeCallbacks(scheduled);
        return Disposables.disposed();
      }

      return scheduled;
    }

    @Override public void dispose() {
      disposed = true;
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override public boolean isDisposed() {
      return disposed;
    }
  }

  private static final class ScheduledRunnable implements Runnable, Disposable {
    private final Handler handler;
    private final Runnable delegate;

    private volatile boolean disposed; // Tracked solely for isDisposed().

    ScheduledRunnable(Handler handler, Runnable delegate) {
      this.handler = handler;
      this.delegate = delegate;
    }

    @Override public void dispose() {
      // Removing the callback stops a run that is still pending; a task already running is not
      // interrupted.
      handler.removeCallbacks(this);
      disposed = true;
    }

    @Override public boolean isDisposed() {
      return disposed;
    }

    @Override public void run() {
      // Errors thrown by the task are passed to RxJavaPlugins.onError instead of leaving run
      // directly.
      try {
        delegate.run();
      } catch (Throwable t) {
        RxJavaPlugins.onError(t);
      }
    }
  }
}

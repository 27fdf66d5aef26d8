/*
 * Creates the RxJava single, computation, io, trampoline and new-thread schedulers when the class
 * is initialized, letting any RxJavaPlugins init hooks replace or wrap the four non-trampoline
 * ones. Only computation has a public accessor; the rest are package-private fields.
 */
package app.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;

/**
 * RxJava线程池工具类
 */
public final class RxSchedulers {

    /**
     * Each scheduler except trampoline is handed to RxJavaPlugins as a Callable. Its holder class,
     * and with it the scheduler, is created only when that Callable is called.
     */
    static final Scheduler single;

    static final Scheduler computation;
    /**
     * Passed through RxJavaPlugins on every call rather than returning the field directly.
     */
    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(computation);
    }

    static final Scheduler io;

    static final Scheduler trampoline;

    static final Scheduler newThread;

    /**
     * 初始化各调度器
     */
    static {
        // When no init handler is installed, each initXScheduler call invokes its Callable at once
        // and returns the result, so with default plugins every holder is loaded here.
        single = RxJavaPlugins.initSingleScheduler(new SingleCallable());
        computation = RxJavaPlugins.initComputationScheduler(new ComputationCallable());
        io = RxJavaPlugins.initIoScheduler(new IoCallable());
        // Trampoline runs work on the calling thread, so it takes the shared instance with no
        // plugin hook.
        trampoline = TrampolineScheduler.instance();
        newThread = RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());
    }

    /**
     * Each Callable returns its holder's instance, so repeated calls yield the same scheduler.
     */
    static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.instance;
        }
    }

    /**
     * JVM class initialization creates the instance at most once, even if several threads call the
     * Callable together.
     */
    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.instance;
        }
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }
}

package app.schedulers;

import app.rx.Scheduler;
import app.rx.plugins.SchedulerHooks;

import io.reactivex.internal.schedulers.b_2;
import io.reactivex.internal.schedulers.c_2;
import io.reactivex.internal.schedulers.d_2;
import io.reactivex.internal.schedulers.j_2;
import io.reactivex.internal.schedulers.k_2;

import java.util.concurrent.Callable;

/**
 * RxJava线程池工具类
 */
public final class RxSchedulers {

    /**
     * Each scheduler except direct is handed to SchedulerHooks as a Callable. Its holder class,
     * and with it the scheduler, is created only when that Callable is called.
     */
    static final Scheduler single;

    static final Scheduler computation;
    /**
     * Passed through SchedulerHooks on every call rather than returning the field directly.
     */
    public static Scheduler computation() {
        return SchedulerHooks.onComputationScheduler(computation);
    }

    static final Scheduler io;

    static final Scheduler direct;

    static final Scheduler newThread;

    /**
     * 初始化各调度器
     */
    static {
        single = SchedulerHooks.initSingleScheduler(new SingleCallable());
        computation = SchedulerHooks.initComputationScheduler(new ComputationCallable());
        io = SchedulerHooks.initIoScheduler(new IoCallable());
        // Built directly, with no hook or Callable.
        direct = k_2.d();
        newThread = SchedulerHooks.initNewThreadScheduler(new NewThreadCallable());
    }

    static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.instance;
        }
    }

    /**
     * Holder idiom: class initialization creates the instance once, lazily and thread-safely.
     */
    static final class SingleHolder {
        static final Scheduler instance = new j_2();
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final Scheduler instance = new b_2();
    }

    static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new d_2();
    }

    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.instance;
        }
    }

    static final class IoHolder {
        static final Scheduler instance = new c_2();
    }
}

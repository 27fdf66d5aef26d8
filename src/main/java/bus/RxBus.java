/*
 * Carries tagged events through one process-wide subject. post pushes a BusEvent, and each Builder
 * subscription filters by tag and moves delivery to the main thread. If an end event is set, the
 * subscription stops when the owner's lifecycle emits that event. A listener only sees events
 * posted after it subscribed.
 */
package bus;

import com.yz.jdd.base.activity.BaseActivity;
import com.yz.jdd.base.activity.BaseFragment;

import lifecycle.ActivityEvent;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus. Posting: {@code RxBus.getInstance().post(tag, data)}. Listening:
 * {@code RxBus.with(owner).setEvent(tag).setEndEvent(ActivityEvent.DESTROY).onNext(action).create()};
 * the action runs on the main thread until the owner's lifecycle reaches the end event.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    /**
     * SerializedSubject serializes onNext calls made from several threads, and PublishSubject
     * replays nothing to new listeners.
     */
    private final Subject<BusEvent<?>, BusEvent<?>> bus = new SerializedSubject<>(PublishSubject.<BusEvent<?>>create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /** Delivers the event to the listeners of tag; may be called from any thread. */
    public void post(String tag, Object data) {
        bus.onNext(new BusEvent<>(tag, data));
    }

    public static Builder with(BaseActivity owner) {
        return new Builder(owner.lifecycle());
    }

    public static Builder with(BaseFragment owner) {
        return new Builder(owner.lifecycle());
    }

    public static class Builder {
        private final Observable<ActivityEvent> lifecycle;
        private String event;
        private ActivityEvent endEvent;
        private Action1<BusEvent<?>> onNext;

        private Builder(Observable<ActivityEvent> lifecycle) {
            this.lifecycle = lifecycle;
        }

        public Builder setEvent(String event) {
            this.event = event;
            return this;
        }

        public Builder setEndEvent(ActivityEvent endEvent) {
            this.endEvent = endEvent;
            return this;
        }

        public Builder onNext(Action1<BusEvent<?>> onNext) {
            this.onNext = onNext;
            return this;
        }

        public Subscription create() {
            // setEvent must be called before create, because the filter calls equals on the stored
            // tag. The buffer holds posts while the main thread is busy.
            Observable<BusEvent<?>> events = INSTANCE.bus
                    .filter(e -> event.equals(e.tag))
                    .onBackpressureBuffer()
                    .observeOn(AndroidSchedulers.mainThread());
            if (endEvent != null) {
                // The owner's lifecycle replays its latest value, so an owner already at the end
                // event ends the subscription at once. Without an end event, the subscription
                // lasts until the caller unsubscribes.
                events = events.takeUntil(lifecycle.filter(e -> e == endEvent));
            }
            // onNext runs on the main thread for each matching event, and the returned
            // Subscription can be used to end it early.
            return events.subscribe(onNext);
        }
    }
}

/*
 * Checks that an RxBus subscription tied to an activity receives only its own event type, and only
 * until the end event: a post after DESTROY is not delivered. Idling the main looper after each
 * post lets the delivery run before the checks.
 */
package bus;

import com.yz.jdd.base.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import lifecycle.ActivityEvent;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    @Test
    public void subscriptionGetsPostsWhileItsScreenLivesAndNoneAfterDestroy() {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        List<Object> received = new ArrayList<>();
        // The subscription ends on the activity's DESTROY event and passes each event's data to
        // received.
        RxBus.with(screen.get()).setEvent("event_test").setEndEvent(ActivityEvent.DESTROY)
                .onNext(event -> received.add(event.getData())).create();

        // A post under another event name never reaches this subscription.
        RxBus.getInstance().post("event_other", "ignored");
        RxBus.getInstance().post("event_test", "while alive");
        ShadowLooper.idleMainLooper();
        // Drives the activity to destroyed, which ends the subscription before the next post.
        screen.pause().stop().destroy();
        RxBus.getInstance().post("event_test", "after destroy");
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals("while alive", received.get(0));
    }
}

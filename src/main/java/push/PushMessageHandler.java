package push;

import android.content.Context;
import android.text.TextUtils;

import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.DefaultResponseSubscriber;
import com.yz.jdd.network.RequestHelper;
import com.yz.jdd.network.request.Request_Update;

import app.util2.Logger;
import app.util2.SharedPrefs;
import app.voice.OrderInfo;
import app.voice.SpeechTtsManager;
import bus.RxBus;

/**
 * What the app does with the push service's events: registers this device's push id with the
 * server and announces pushed payment messages.
 */
public class PushMessageHandler {

    private static final String TAG = "push";

    /**
     * Sends the push ids kept in the preferences to the server. Before a login there is no session;
     * the id then goes along with the next device login (pref "getuiPushId").
     */
    public static void registerClientId(Context context) {
        // Without a stored session the update would have no session to go with, so nothing is
        // sent.
        if (TextUtils.isEmpty(SharedPrefs.getString(context, "sessionId"))) {
            Logger.log(TAG, "registerClientId: not logged in, the id goes with the next login");
            return;
        }
        Request_Update request = new Request_Update();
        // All three ids are sent together in one request.
        request.setGetuiPushId(SharedPrefs.getString(context, "getuiPushId"));
        request.setPushId(SharedPrefs.getString(context, "pushId"));
        request.setAliPushId(SharedPrefs.getString(context, "alipushId"));
        RequestHelper.updateDevice(request, new DefaultResponseSubscriber<Object>() {
            @Override
            public void onSuccess(Response_Base<Object> result) {
                Logger.log(TAG, "registerClientId: done");
            }

            @Override
            public void onFail(Response_Base<Object> result) {
                // Failures are only logged and not retried; the ids go again on the next call.
                Logger.log(TAG, "registerClientId failed: " + result.getMsg());
            }

            @Override
            public void onNeedLogin(String err) {
                Logger.log(TAG, "registerClientId: session ended");
            }
        });
    }

    /**
     * Announces one pushed order message and tells the open screens that a new order arrived.
     *
     * @param orderId      the order the message is about
     * @param content      the text to speak, e.g. "星河小铺收款100元"
     * @param type         the channel the message came through (3 = Getui)
     * @param payStatus    the order's pay status if the message has one; "3" (failed) and "6"
     *                     (closed) are cancelled orders, announced as zero-amount orders
     * @param chineseChars the amount written in Chinese, spoken after the title when messages are
     *                     combined or a cancelled order's amount is announced
     */
    public static void handleMessage(Context context, String orderId, String content, int type, String payStatus,
                                     String chineseChars) {
        Logger.log(TAG, "handleMessage orderId=" + orderId + " content=" + content + " payStatus=" + payStatus);
        // Empty content ends here, with nothing spoken and no event posted.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        OrderInfo order = new OrderInfo();
        order.setOrderId(orderId);
        order.setTitle(content);
        order.setFirstChannel(type);
        // The ticket code keeps the Chinese amount even for a cancelled order.
        order.setTicketCode(chineseChars);
        boolean cancelled = "3".equals(payStatus) || "6".equals(payStatus);
        // For example, payStatus "6" gives amount "0", and the ticket code still holds
        // chineseChars.
        order.setAmount(cancelled ? "0" : chineseChars);
        // The time of receipt is stored, not the time of the order.
        order.setAchievedTime(System.currentTimeMillis());
        // "本地播报" switch of the settings screen, on unless turned off.
        if (SharedPrefs.getBoolean2(context, "boolean_local_receivables", true)) {
            SpeechTtsManager.getInstance(context.getApplicationContext())
                    .addOrder(order, SpeechTtsManager.SpeakPriority.QUEUED);
        }
        // Open screens are told about the order whether or not it was spoken.
        RxBus.getInstance().post("event_voice_broadcat", orderId);
    }
}

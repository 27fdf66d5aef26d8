/*
 * Receives Getui SDK callbacks in a GTIntentService subclass. When a client id arrives, it is
 * saved in SharedPrefs under "getuiPushId" before PushMessageHandler.registerClientId is called.
 * Pass-through messages are decoded as JSON and handed to PushMessageHandler.handleMessage. The
 * notification, command, online-state and process-id callbacks only write a log line under the
 * "getui" tag.
 */
package com.yz.jdd.receiver;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import app.util2.SharedPrefs;

import push.PushMessageHandler;

import app.util2.Logger;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {


    /**
     * 通知消息到达后回调函数
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Logger.log("getui", "onNotificationMessageArrived: 个推" + msg.getContent());
    }



    /**
     * 通知消息点击后回调函数
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Logger.log("getui", "onNotificationMessageClicked:个推 " + msg.getContent());
    }



    /**
     * 获取clientId回调函数
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.log("getui", "onReceiveClientId ：个推 " + clientid);
        // The id is written to preferences first, then registration is called, so the stored value
        // is already in place when registerClientId runs.
        SharedPrefs.putString(context, "getuiPushId", clientid);
        PushMessageHandler.registerClientId(context);
    }



    /**
     * 命令消息结果回调函数
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        Logger.log("getui", "onReceiveCommandResult:个推 " + msg.toString());
    }



    /**
     * 透传消息数据回调函数
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String json = new String(payload);

        Logger.log("getui", "onReceiveMessageData 个推内容:" + json);
        try {
            JSONObject object = new JSONObject(json);

            // "id" and "msg" are required: if either is missing or of the wrong type, a
            // JSONException jumps to the outer catch, and nothing is forwarded.
            Long orderid = object.getLong("id");
            String content =object.getString("msg");

            Logger.log("getui", "--- orderId="+orderid+" content="+content);

            // Optional fields default to empty strings. The inner try reads them in order, so a
            // missing "payStatus" leaves both empty, while a missing "ChineseChars" keeps the
            // payStatus already read.
            String payStatus = "";
            String chineseChars="";
            try{
                payStatus = object.getString("payStatus");
                chineseChars = object.getString("ChineseChars");
            }
            catch(Exception e){
                e.printStackTrace();
                Logger.log("getui", "onReceiveMessageData1: "+e.getMessage());
            }
            // Example: {"id":12,"msg":"paid","payStatus":"1"} becomes handleMessage(context, "12",
            // "paid", 3, "1", ""); the id is turned into a string by concatenation.
            PushMessageHandler.handleMessage(context, ""+orderid, content, 3,payStatus, chineseChars);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("getui", "onReceiveMessageData2: "+e.getMessage());
        }



    }



    /**
     * cid离线上线通知回调函数
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean status) {
        Logger.log("getui", "onReceiveOnlineState:个推 " + status);
    }



    /**
     * 推送服务进程 pid 回调函数
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.log("getui", "onReceiveServicePid：个推" + pid);
    }

}

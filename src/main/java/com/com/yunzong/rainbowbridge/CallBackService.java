/*
 * Android started service that takes a list of callback records from an intent and forwards them
 * in one batch request through NetWorkUtil. onStartCommand reads the serializable extra
 * "speechCallbackList" and passes it to doBatchCallBack, then asks to stop with its own start id.
 * callBack shows how a single Request_CallBack record is assembled and sent through
 * NetWorkUtil.doVoiceCallBack.
 */
package com.com.yunzong.rainbowbridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.com.yunzong.rainbowbridge.network.NetWorkUtil;
import com.com.yunzong.rainbowbridge.network.Request_CallBack;
import com.yz.jdd.base.entity.Response_Base;
import com.yz.jdd.network.ResponseSubscriber;

import java.util.List;

public class CallBackService extends Service {

    int firstChannel, broadcastResult;
    String orderId;
    String reason;

    public CallBackService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Copies the arguments into one Request_CallBack and turns both long timestamps into decimal
     * strings (for example 1500 becomes "1500"). Platform is set to the fixed value 1 for every
     * record.
     */
    private static void callBack(String orderId, String guid, String networkType, int firstChannel, String reason, int broadcastResult, long achieved_time, long broadcast_time) {
        Log.d("zx", "---------callBack----->onCompleted");
        Request_CallBack callBack = new Request_CallBack();
        callBack.setOrderId(orderId);
        callBack.setGuid(guid);
        callBack.setNetworkType(networkType);
        callBack.setFirstChannel(firstChannel);
        callBack.setReason(reason);

        callBack.setAchievedTime(achieved_time + "");
        callBack.setBroadcastTime(broadcast_time + "");
        callBack.setBroadcastResult(broadcastResult);
        callBack.setPlatform(1);

        NetWorkUtil.doVoiceCallBack(callBack, new ResponseSubscriber() {
            @Override
            public void onSuccess(Response_Base response) {

            }

            @Override
            public void onFail(Response_Base response) {

            }

            @Override
            public void onNeedLogin(String msg) {

            }
        });
    }

    /**
     * 批量回调
     */
    private static void doBatchCallBack(List<Request_CallBack> datas) {
        // Hands the list as received to NetWorkUtil.doVoiceBatchCallBack, so one request carries
        // every record.
        NetWorkUtil.doVoiceBatchCallBack(datas, new ResponseSubscriber() {
            @Override
            public void onSuccess(Response_Base response) {

            }

            @Override
            public void onFail(Response_Base response) {

            }

            @Override
            public void onNeedLogin(String msg) {

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("zx", "---------onStartCommand----->onStartCommand");
        // Android can restart a service with a null intent, and then there is no list to read.
        if (intent != null) {
            try {
                // If the extra is not a List, the cast throws and the catch below logs it. A
                // missing extra gives null, which is passed on unchanged.
                List<Request_CallBack> datas = (List<Request_CallBack>) intent.getSerializableExtra("speechCallbackList");
                doBatchCallBack(datas);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The batch is handed off, so the service stops; the send goes on without it.
        stopSelf(startId);
        // The default return value from Service sets the restart mode, even though the service has
        // already asked to stop.
        return super.onStartCommand(intent, flags, startId);
    }

}

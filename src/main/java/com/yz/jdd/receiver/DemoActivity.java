/*
 * Shows a screen and, on creation, reports a feedback receipt to the Getui push SDK, using the
 * task id and action code carried by the launching Intent. onCreate logs the "payload" extra and
 * then calls pushClick, which builds a per-call MD5 check code and sends the feedback. A later
 * Intent passed to onNewIntent is only logged, so feedback is sent once per creation.
 */
package com.yz.jdd.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.beikehaodian.smartshop.R;
import com.igexin.sdk.PushManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class DemoActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		Intent intent = getIntent();
		// If getIntent() returned null, pushClick still runs; its getStringExtra call throws, the
		// catch absorbs it, and the result is false.
		if (null != intent) {
			String payload = intent.getStringExtra("payload");
			Log.d("DemoActivity", "payload = " + payload);
		}
		// 上报消息反馈，返回值表示反馈是否成功
		 pushClick(intent);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != intent) {
			String payload = intent.getStringExtra("payload");
			Log.d("DemoActivity", "payload = " + payload);
		}
	}


	/**
	 *
	 * 消息人工反馈
	 *
	 * @param intent 携带 gttask 与 gtaction 的启动 Intent
	 * @return true表示上报成功、false表示上报失败
	 */
	public boolean pushClick(Intent intent){
		boolean flag = false;

		try {
			// taskid、messageid
			String taskid= intent.getStringExtra("gttask");
			//消息状态回执码
			String gtaction= intent.getStringExtra("gtaction");
			//特征码（消息重复校验码）
			String checkStr=taskid+PushManager.getInstance().getClientid(this)+ UUID.randomUUID().toString().replaceAll("-","");
				// Hashes task id + client id + a dash-free random UUID, so each call yields a
				// fresh check code even for the same task.
				MessageDigest algorithm=MessageDigest.getInstance("MD5");
				byte[] messageDigest=algorithm.digest(checkStr.getBytes(StandardCharsets.UTF_8));
				// Signum 1 reads the digest as non-negative; toString(16) drops leading zeros, so
				// the hex code can be shorter than 32 characters.
				BigInteger number=new BigInteger(1,messageDigest);
				checkStr=number.toString(16);
			// Without a "gtaction" extra nothing is sent and false is returned; a non-numeric
			// value makes parseInt throw, which also ends in false.
			if(gtaction!=null){
				int gt=Integer.parseInt(gtaction);
				flag=PushManager.getInstance().sendFeedbackMessage(this,taskid,checkStr, gt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
}

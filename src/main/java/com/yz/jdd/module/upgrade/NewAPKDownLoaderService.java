/*
 * Downloads an APK from the URL in the start intent, shows its progress in a notification, and
 * then launches the package installer. onStartCommand chooses a storage directory, sets apkPath,
 * calls initNotification and then downloadFile. downloadFile streams the response with OkHttp, and
 * its callback ends in onDownloadComplete or onDownloadFailed. The Fetch instance made in onCreate
 * has a listener that routes into those same two handlers. All these paths share the notification
 * fields and notification id 1, and they post progress to RxBus under "event_download_progress".
 */
package com.yz.jdd.module.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.beikehaodian.smartshop.R;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;
import com.yz.jdd.base.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util2.Logger;

import bus.RxBus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class NewAPKDownLoaderService extends Service {
    /**
     * Created and given fetchListener in onCreate; closed and detached in onDownloadComplete if it
     * is still open.
     */
    private Fetch fetch;
    private String downloadUrl;
    /**
     * Application context, set in onCreate; used for the FileProvider lookup, for storage
     * directories and to start the installer.
     */
    private Context appContext;
    /**
     * Set in onStartCommand before the download begins; onDownloadComplete builds the install
     * intent from this field, not from its own argument.
     */
    String apkPath;
    /**
     * These three fields stay null until initNotification runs, so every progress, failure or
     * completion update depends on it having run first.
     */
    Notification notification;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;

    /**
     * Sends Fetch events to the same handlers and notification as the OkHttp path.
     */
    private FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onCompleted(Download download) {
            super.onCompleted(download);
            onDownloadComplete(download.getFile());
        }

        @Override
        public void onError(Download download, Error error, Throwable throwable) {
            super.onError(download, error, throwable);
            // The error text comes from the Download object's own error, not from the error
            // parameter.
            onDownloadFailed("Error: " + download.getError().toString());
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            super.onProgress(download, etaInMilliSeconds, downloadedBytesPerSecond);
            Logger.logWarn("主页面 Progress: " + download.getProgress());
            // The maximum is 100 and Fetch reports a percentage, so the bar fills in step with the
            // percentage; false keeps the bar determinate.
            notificationBuilder.setProgress(100, download.getProgress(), false);
            notificationBuilder.setContentText("下载进度:" + download.getProgress() + "%");
            notification = notificationBuilder.build();
            // Every update reuses id 1, so it replaces the single download notification rather
            // than adding new ones.
            notificationManager.notify(1, notification);
            RxBus.getInstance().post("event_download_progress", download.getProgress());
        }
    };

    /**
     * On API 26 and up this registers a channel and returns its id. On older versions it returns
     * null, which NotificationCompat.Builder accepts because channels do not exist there.
     */
    public static String createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a channel.
            String channelId = "channelId";
            String channelName = "channelName";
            // Low importance lets the channel show progress updates without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            String channelDescription = "channelDescription";

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
            return channelId;
        } else {
            return null;
        }
    }

    /**
     * Builds the initial 0% state but does not post it, so nothing appears until the first
     * progress, failure or completion call.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) MyApplication.application.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(MyApplication.application, createChannel(MyApplication.application));
        notificationBuilder.setContentTitle("正在更新...").setSmallIcon(R.mipmap.icon)
                .setLargeIcon(BitmapFactory.decodeResource(MyApplication.application.getResources(), R.mipmap.icon))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS).setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false).setContentText("下载进度:0%").setProgress(100, 0, false);
        notification = notificationBuilder.build();
    }

    /**
     * Can run on an OkHttp callback thread or from the Fetch listener; filePath is only logged.
     */
    private void onDownloadComplete(String filePath) {
        // Progress values lie between 0 and 100, so 1002 on the same event cannot be mistaken for
        // a percentage.
        RxBus.getInstance().post("event_download_progress", 1002);

        Logger.logWarn("Completed filePath --- onCompleted " + filePath);
        // Closing Fetch only when it is still open means a second completion does not close it
        // twice.
        if (fetch != null && !fetch.isClosed()) {
            fetch.removeListener(fetchListener);
            fetch.close();
        }

        File file = new File(apkPath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");//设置安装的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(appContext, "com.yz.jdd.provider", file);
            // setFlags replaces the flags set earlier; NEW_TASK is required because the activity
            // is started from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");//设置安装的类型
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");//设置安装的类型
        }
        // Opens the installer right away, without waiting for the user to tap the notification.
        appContext.startActivity(intent);

        // Auto-cancel is now true, so tapping the finished notification dismisses it.
        notificationBuilder.setContentTitle("下载完成").setContentText("点击安装").setAutoCancel(true);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(appContext, "com.yz.jdd.provider", file);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            notificationIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");//设置安装的类型
        } else {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");//设置安装的类型
        }
        // FLAG_IMMUTABLE satisfies the mutability flag required from API 31 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        notification = notificationBuilder.setContentIntent(pendingIntent).build();
        notificationManager.notify(1, notification);
        // Only the success path stops the service; after a failure it keeps running.
        stopSelf();
    }

    /**
     * Posts 1001, which is outside the 0 to 100 progress range, and switches the shared
     * notification to a dismissible failure state.
     */
    private void onDownloadFailed(String msg) {
        Logger.logWarn(msg);
        RxBus.getInstance().post("event_download_progress", 1001);
        notificationBuilder.setContentTitle("下载失败").setContentText("请重试...").setAutoCancel(true);
        notification = notificationBuilder.build();
        notificationManager.notify(1, notification);
    }

    // 下载
    public void downloadFile(String fileUrl, String destinationPath) {
        // Downloads fileUrl into destinationPath on OkHttp's background thread, updating the
        // notification and RxBus for each buffer it writes.
        File file = new File(destinationPath);
        final okhttp3.Request request = new okhttp3.Request.Builder().url(fileUrl).build();
        // Uses OkHttp's default timeouts; the 15-second client built in onCreate is used only by
        // Fetch.
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once, and both callbacks run on an OkHttp dispatcher thread, not the
        // main thread.
        client.newBuilder().build().newCall(request).enqueue(new Callback() {

            //下载出错回调函数
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failures and timeouts that happen before any response arrives.
                onDownloadFailed("Error: " + e);
            }

            //下载成功回调函数
            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // contentLength is -1 when the server sends no length, and the progress
                    // formula below handles that case.
                    long total = response.body().contentLength();
                    Log.e("DownLoaderService", "total------>" + total);
                    long current = 0;
                    is = response.body().byteStream();
                    // A non-2xx status is thrown as an IOException, so the catch reports it as a
                    // failure and no file is opened.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Opening the stream truncates any earlier temp.apk at this path.
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        // Multiplying before dividing keeps precision, and using long avoids
                        // overflow. Example: total 5,000,000 and current 1,250,000 give
                        // 125,000,000 / 5,000,000 = 25. An unknown length gives 0 on every chunk.
                        int progress = total > 0 ? (int) (current * 100 / total) : 0;
                        Logger.logWarn("主页面 Progress: " + progress);
                        // This runs once per buffer of up to 2048 bytes, so large files post many
                        // notification and RxBus updates.
                        notificationBuilder.setProgress(100, progress, false);
                        notificationBuilder.setContentText("下载进度:" + progress + "%");
                        notification = notificationBuilder.build();
                        notificationManager.notify(1, notification);
                        RxBus.getInstance().post("event_download_progress", progress);
                    }
                    // Flushes before the installer can read the file.
                    fos.flush();

                    //下载完成
                    onDownloadComplete(file.getAbsolutePath());
                } catch (IOException e) {
                    // Catches read, write and HTTP-status errors alike.
                    onDownloadFailed("Error: " + e);
                } finally {
                    // Both streams are closed whatever the outcome; errors while closing are only
                    // logged.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        Log.e("DownLoaderService", e.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onCreate() {
        // Runs once for each service instance, before the first onStartCommand.
        super.onCreate();
        //start only once
        appContext = getApplicationContext();
        // The 15-second limits apply to connect, read and write separately.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // Fetch may run up to three downloads at once and uses OkHttp as its transport.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .setHttpDownloader(new OkHttpDownloader(okHttpClient))
                .build();
        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        fetch.addListener(fetchListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after killing it, and in that
        // case nothing is downloaded.
        if (intent != null) {
            downloadUrl = intent.getStringExtra("url");

            // Clears any downloads Fetch still holds from an earlier start.
            fetch.removeAll();
            List<Request> requests = new ArrayList<>();

            String filePath;
            final String state = Environment.getExternalStorageState();

            // 判断是否插入SD卡
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // The app's own external Downloads directory, which needs no storage permission.
                filePath = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
            } else {
                //手机内部存储空间目录
                filePath = appContext.getFilesDir().getAbsolutePath();
            }

            // File.delete removes a directory only if it is empty. If it fails, mkdir finds the
            // directory still there and returns false, and the earlier temp.apk is overwritten
            // when downloadFile opens it.
            File file = new File(filePath);
            if (file.exists())
                file.delete();
            file.mkdir();
            // The name is fixed, so each start writes over the same file.
            apkPath = filePath + File.separator + "temp.apk";
            Request request = new Request(downloadUrl, apkPath);
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            requests.add(request);
            // Must come before downloadFile, because the download callbacks use
            // notificationBuilder and notificationManager.
            initNotification();
            downloadFile(downloadUrl, apkPath);
        }
        // The default return value asks the system to restart the service if it is killed, which
        // is why the null-intent check above is needed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }
}

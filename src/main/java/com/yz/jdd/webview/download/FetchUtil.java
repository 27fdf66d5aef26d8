/*
 * Downloads an H5 zip package through the Fetch library over OkHttp, saves it in the zip folder
 * under the name taken from the URL, and unzips it into the default H5 folder once a download
 * completes. A listener added after the request is queued does the unzip; when unzipping succeeds
 * it ends the app's own process.
 */
package com.yz.jdd.webview.download;

import android.util.Log;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;
import com.yz.jdd.base.MyApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 下载工具类
 */
public class FetchUtil {


    public static void downLoadH5zip(String url) {
        //创建一个OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        //创建Fetch对象
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(MyApplication.application)
                .setDownloadConcurrentLimit(3)
                .setHttpDownloader(new OkHttpDownloader(okHttpClient))
                .build();
        // Fetch is built again on each call from a fresh configuration with at most three
        // downloads at a time and 15 second OkHttp timeouts.
        final Fetch fetchDownLoad = Fetch.Impl.getInstance(fetchConfiguration);

        // Resumes any paused downloads this Fetch instance knows of before the new one is queued.
        fetchDownLoad.resumeAll();

        String name = "H5.zip";
        try {
            URL zipUrl = new URL(url);
            File file = new File(zipUrl.getFile());
            name = file.getName();
        } catch (MalformedURLException e) {
            // A malformed URL keeps the fallback name "H5.zip".
            e.printStackTrace();
        }
        String zipFilePath = H5DownFileUtils._ZIP_FOLDERPATH + "/" + name;
        // Both callbacks are empty, so queue success or failure is not acted on here.
        fetchDownLoad.enqueue(new Request(url, zipFilePath), new Func<Request>() {
            @Override
            public void call(Request result) {

            }
        }, new Func<Error>() {
            @Override
            public void call(Error result) {

            }
        });

        fetchDownLoad.addListener(new AbstractFetchListener() {
            @Override
            public void onCompleted(Download download) {
                super.onCompleted(download);
                // Unzips the file at zipFilePath whichever download has completed.
                boolean result = H5DownFileUtils.upZipFile(new File(zipFilePath), H5DownFileUtils.DEFAULT_FOLDERPATH + "/", "");
                //解压成功后结束进程
                if (result) {
                    Log.e("H5Zip", result + "");
                    // Ends the whole app process, so all in-memory state in it is lost.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

            }
        });
    }
}

/*
 * Glide module that leaves the GlideBuilder untouched. When components are registered, it prepares
 * an OkHttp client builder with a TLS context seeded by a new SecureRandom, the platform default
 * hostname verifier, and 20-second connect and read timeouts.
 */
package com.yz.jdd.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

public class OkhttpsGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Do nothing
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        SSLContext sslContext;
        // On either exception below, the stack trace is printed and execution continues, so
        // sslContext can still be null or uninitialised when its socket factory is read.
        sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // null trust managers: the platform's default certificate checks apply
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }


        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(sslContext.getSocketFactory());
        builder.hostnameVerifier(defaultVerifier);
        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        // Both limits are 20 seconds: connect bounds opening the connection, and read bounds each
        // wait for incoming data.
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
    }
}

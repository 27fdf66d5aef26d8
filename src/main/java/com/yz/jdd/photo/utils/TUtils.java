package com.yz.jdd.photo.utils;

import android.content.Context;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.yz.jdd.network.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import app.util2.Logger;
import app.util2.SharedPrefs;
import bus.RxBus;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TUtils {

    /**
     * Uploads a picture for a page, on a background thread: a multipart POST to url (a relative one
     * against server_url) with the picture as "file" and data's fields. The server's answer (or "" when
     * the picture cannot be read, or the error) is posted on RxBus as "event_uploadpicture_result".
     *
     * @param file the picture's path or file:// address
     * @param data the form fields: a JSON object, or a JSON text of one; may be null
     */
    public static void uploadPictures(BridgeWebView webView, final String url, final String file, final JsonElement data) {
        // The application context, so the thread does not hold on to the page's activity.
        final Context context = webView.getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    answer = upload(context, url, file, data);
                } catch (IOException | RuntimeException e) {
                    Logger.logWarn("uploadPictures " + url + ": " + e);
                    // The error is posted as text, so a failed upload still gets an answer on
                    // RxBus.
                    answer = String.valueOf(e);
                }
                RxBus.getInstance().post("event_uploadpicture_result", answer);
            }
        }).start();
    }

    private static String upload(Context context, String url, String file, JsonElement data) throws IOException {
        File picture = file == null ? null : new File(file.startsWith("file:") ? Uri.parse(file).getPath() : file);
        if (picture == null || !picture.isFile()) {
            return "";
        }
        // Only .png is told apart; every other name is sent as JPEG.
        String type = picture.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", picture.getName(), RequestBody.create(MediaType.parse(type), picture));
        JsonElement fields = data;
        // A JSON string is read as JSON text; when it is not valid JSON, no fields are sent.
        if (data != null && data.isJsonPrimitive()) {
            try {
                fields = JsonParser.parseString(data.getAsString());
            } catch (JsonParseException e) {
                fields = null;
            }
        }
        if (fields != null && fields.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : fields.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                // Strings and numbers go without quotes; objects, arrays and JSON null go as JSON
                // text.
                body.addFormDataPart(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        // resolve keeps an absolute url as it is and takes a relative one against server_url. A
        // malformed server_url throws, and that RuntimeException becomes the answer.
        HttpUrl address = HttpUrl.get(SharedPrefs.getString2(context, "server_url", "https://server.example/")).resolve(url);
        if (address == null) {
            throw new IOException("bad address " + url);
        }
        Response response = ApiClient.getOkHttpClient().newCall(new Request.Builder().url(address).post(body.build()).build()).execute();
        try {
            ResponseBody answer = response.body();
            // string() reads the whole body; the finally closes the response even when reading
            // fails.
            return answer == null ? "" : answer.string();
        } finally {
            response.close();
        }
    }
}

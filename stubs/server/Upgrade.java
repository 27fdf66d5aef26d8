/*
 * Part of the merchant-server stand-in: the APK file of the new app version that the device login
 * lists (seed appVersion.address). The file is generated (bytes derived from the version) and served
 * as raw bytes without a session.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Random;

import static server.StubServer.str;

final class Upgrade {

    static void register(StubServer s) {
        JsonObject newest = s.data.getAsJsonObject("appVersion");
        byte[] apk = new byte[64 * 1024];
        new Random(str(newest, "version").hashCode()).nextBytes(apk);
        s.handlers.put(str(newest, "address"), (request, session) -> apk);
        s.open.add(str(newest, "address"));
    }
}

/*
 * Start-up part of the server stand-in: the H5 module zips that the device login lists (published by a
 * run or a test, then served for download on an open path), and devices the merchant has blocked, whose
 * device login fails.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Launch {

    static void register(StubServer s) {
        StubServer.Handler login = s.handlers.get("app/device/login.do");
        s.handlers.put("app/device/login.do", (req, session) -> {
            JsonObject device = device(s, StubServer.str(req.json(), "guid"), StubServer.str(req.json(), "imei"));
            if (device != null && device.has("blocked") && device.get("blocked").getAsBoolean()) {
                throw new StubServer.Fail("0", "该设备已停用，请联系管理员");
            }
            return login.handle(req, session);
        });
    }

    /**
     * Publishes a version of an H5 module: a zip of the given files (path, text, path, text, …) served at
     * h5/&lt;name&gt;-&lt;version&gt;.zip and listed by the device login to clients that know an older one.
     * The listed MD5 is the zip's, or hashcode when one is given.
     */
    public static void publishH5Module(StubServer s, String name, String version, String hashcode, String... files)
            throws IOException, NoSuchAlgorithmException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry(files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] zip = bytes.toByteArray();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        String path = "h5/" + name + "-" + version + ".zip";
        JsonObject module = new JsonObject();
        module.addProperty("name", name);
        module.addProperty("version", version);
        module.addProperty("address", s.url() + path);
        module.addProperty("hashcode", hashcode != null ? hashcode : md5.toString());
        module.addProperty("size", String.valueOf(zip.length));
        synchronized (s) {
            s.open.add(path);
            s.handlers.put(path, (req, session) -> zip);
            JsonArray modules = s.data.getAsJsonArray("h5Modules");
            for (int i = modules.size() - 1; i >= 0; i--) {
                if (name.equals(StubServer.str(modules.get(i).getAsJsonObject(), "name"))) {
                    modules.remove(i);
                }
            }
            modules.add(module);
        }
    }

    /** Takes every published H5 module off the list the device login gives. */
    public static void withdrawH5Modules(StubServer s) {
        synchronized (s) {
            s.data.add("h5Modules", new JsonArray());
        }
    }

    /** Blocks or unblocks the device with this IMEI. */
    public static void blockDevice(StubServer s, String imei, boolean blocked) {
        synchronized (s) {
            device(s, "", imei).addProperty("blocked", blocked);
        }
    }

    private static JsonObject device(StubServer s, String guid, String imei) {
        for (JsonElement e : s.data.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (!guid.isEmpty() && guid.equals(StubServer.str(d, "guid")) || !imei.isEmpty() && imei.equals(StubServer.str(d, "imei"))) {
                return d;
            }
        }
        return null;
    }
}

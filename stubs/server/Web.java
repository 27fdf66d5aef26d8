/*
 * The server stand-in's endpoints for the web container (H5 pages): the logout request a page names
 * (it ends the caller's session), and an H5 package zip that a page downloads for a hot update.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Web {

    static void register(StubServer s) {
        s.handlers.put("app/user/logout.do", (request, session) -> {
            s.sessions.remove(session.id);
            return null;
        });
        // Downloads carry no session (the app's downloader has its own client).
        s.open.add("h5/vuepages.zip");
        s.handlers.put("h5/vuepages.zip", (request, session) -> zip("vuepages/index.html",
                "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>smartshop</title></head>\n"
                        + "<body><p>H5 hot update</p></body></html>\n"));
    }

    /** A zip holding one file. */
    private static byte[] zip(String name, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}

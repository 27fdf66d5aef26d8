/*
 * The server stand-in's endpoint for a picture a page uploads (uploadPicture): a multipart POST with the
 * picture as part "file" and the page's fields as further parts. It answers a new id for the picture, its
 * name and type, and the fields it got.
 */
package server;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Photos {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    static void register(StubServer s) {
        s.handlers.put("app/upload/picture.do", (request, session) -> {
            String type = String.valueOf(request.header("Content-Type"));
            if (!type.startsWith("multipart/form-data; boundary=")) {
                throw new StubServer.Fail("0", "不是图片上传");
            }
            JsonObject fields = new JsonObject();
            JsonObject picture = null;
            for (String part : request.body.split("--" + type.substring(type.indexOf('=') + 1))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                String value = part.substring(split + 4, part.lastIndexOf("\r\n"));
                if ("file".equals(name.group(1)) && name.group(2) != null && !value.isEmpty()) {
                    picture = new JsonObject();
                    picture.addProperty("fileId", StubServer.newId());
                    picture.addProperty("fileName", name.group(2));
                    Matcher contentType = Pattern.compile("Content-Type: (\\S+)").matcher(part.substring(0, split));
                    picture.addProperty("contentType", contentType.find() ? contentType.group(1) : "");
                } else {
                    fields.addProperty(name.group(1), value);
                }
            }
            if (picture == null) {
                throw new StubServer.Fail("0", "没有图片");
            }
            picture.add("fields", fields);
            return picture;
        });
    }
}

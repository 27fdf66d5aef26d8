package app.util2;

import com.google.gson.Gson;

/**
 * JSON to objects, with one shared Gson.
 */
public class GsonUtils {

    /**
     * Gson instances are thread-safe, so this one is shared by all callers.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}

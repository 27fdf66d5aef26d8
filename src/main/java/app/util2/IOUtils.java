/*
 * Closes any Closeable, doing nothing for null and swallowing an IOException thrown by close.
 */
package app.util2;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

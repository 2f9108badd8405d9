/*
 * Builds the app's AppConfig by reading the app_config.json asset as UTF-8 text, parsing it into a
 * JSONObject and passing that to BroadcastPushState.parseConfig. Any exception while opening,
 * reading or parsing is caught and a fixed AppConfig made of literal defaults is returned, so
 * loadConfig returns a config in every case where it does not throw an Error.
 */
package app.webview;

import quamenix.noorzendegi.ir.MainActivity;
import app.push.BroadcastPushState;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

public final class ConfigLoader {
    public static final ConfigLoader instance = new ConfigLoader();
    /**
     * Volatile, so a config stored by one thread is seen by other threads without further locking.
     */
    public static volatile AppConfig cachedConfig;

    public static AppConfig loadConfig(MainActivity activity) {
        try {
            // Read asset file: app_config.json
            InputStream inputStream = activity.getAssets().open("app_config.json");
            Charset charset = Charsets.UTF_8;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
            String jsonText;
            try {
                StringWriter stringWriter = new StringWriter();
                char[] buffer = new char[8192];
                // Copies in 8192-character chunks until read returns -1 at end of stream; an empty
                // asset yields an empty string, which JSONObject rejects, so the defaults below
                // are used.
                int n = bufferedReader.read(buffer);
                while (n >= 0) {
                    stringWriter.write(buffer, 0, n);
                    n = bufferedReader.read(buffer);
                }
                jsonText = stringWriter.toString();
            } catch (Throwable th) {
                // On a read failure the reader is closed, with any close error attached as
                // suppressed, and the original error is rethrown into the outer catch.
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            bufferedReader.close();
            // Exceptions thrown by parseConfig are caught as well, so a malformed field yields the
            // whole default set rather than a partly filled config.
            return BroadcastPushState.parseConfig(new JSONObject(jsonText));
        } catch (Exception e) {
            // fall back to the built-in defaults below
        }
        // The defaults are positional, so their order must match the AppConfig constructor
        // exactly; moving, adding or removing one value shifts every following value onto a
        // different setting.
        return new AppConfig(
                "web_url",
                "https://example.com",
                "index.html",

                true,
                true,
                true,
                true,
                false,
                false,
                true,
                false,
                true,
                true,
                true,
                false,
                true,
                false,
                false,
                false,
                "default",
                false,
                true,
                false,
                true,
                null,
                null,
                false,
                CollectionsKt.emptyList(),
                CollectionsKt.emptyList(),
                true,
                true,
                false,
                false,
                "block",
                false,
                false,
                null,
                true,
                true,
                true,
                true,
                false,
                true,
                true,
                800L,
                true,
                true,
                true,
                "\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc\u2026",
                "",
                "",
                "\u0622\u06cc\u0627 \u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f\u061f",
                "\u0644\u0637\u0641\u0627\u064b \u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                "\u0635\u0641\u062d\u0647 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0646\u0634\u062f. \u0644\u0637\u0641\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",

                "auto",
                true,
                "system",
                false,
                CollectionsKt.emptyList(),
                null,
                false,
                CollectionsKt.emptyList(),
                CollectionsKt.emptyList(),
                false,
                CollectionsKt.emptyList(),
                null,
                null,
                false,
                null,
                null,
                null,
                true,
                false,
                false,
                true,
                "default",
                45000L,
                5000L,
                true,
                null,
                null,
                null,
                null,
                false,
                CollectionsKt.emptyList(),
                "dialog",
                false,

                true,
                true,
                true,
                true,
                true,
                true,
                2500L,
                false);
    }
}

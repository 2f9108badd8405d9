package app.webview;

import android.net.Uri;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * Static helpers for URL schemes, hosts and the in-app allowlist.
 */
public abstract class UrlUtils {

    public static final Set<String> externalSchemes = ArraysKt.toSet(new String[]{"tel", "sms", "smsto", "mailto", "geo",
            "whatsapp", "skype", "tg", "bip", "rubika"});

    /**
     * Compares two hosts - true if query equals root, or query is a subdomain of root.
     * Both are lowercased, trimmed and stripped of a leading "www."; leading dots
     * are also dropped from root.
     */
    public static boolean isSameSite(String query, String root) {
        if (query == null || StringsKt.isBlank(query) || root == null || StringsKt.isBlank(root)) return false;

        String rootHost = StringsKt.removePrefix(StringsKt.trim(root.toLowerCase(Locale.ROOT)).toString(), "www.");
        int start = 0;
        while (start < rootHost.length() && rootHost.charAt(start) == '.') {
            start++;
        }
        String baseHost = rootHost.substring(start);
        if (baseHost.length() == 0) return false;

        String queryHost = StringsKt.removePrefix(StringsKt.trim(query.toLowerCase(Locale.ROOT)).toString(), "www.");
        return queryHost.equals(baseHost) || queryHost.endsWith("." + baseHost);
    }

    public static String getHost(String url) {
        if (url == null || StringsKt.isBlank(url)) return null;
        try {
            var uri = Uri.parse(url);
            String h = uri.getHost();
            return h != null ? h.toLowerCase(Locale.ROOT) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHttpUrl(String url) {
        String s = getScheme(url);
        // getScheme lowercases, so "HTTPS" passes. Null, blank or scheme-less input gives "" and
        // fails.
        return ArraysKt.toSet(new String[]{"http", "https"}).contains(s);
    }

    public static String getScheme(String url) {
        if (url == null || StringsKt.isBlank(url)) return "";
        try {
            var uri = Uri.parse(url);
            String s = uri.getScheme();
            String lower = s != null ? s.toLowerCase(Locale.ROOT) : null;
            return lower != null ? lower : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether the given URL is allowed to load inside the WebView: asset and
     * resource files, the start URL's site and the allowlisted domains, or
     * everything when the config allows external or all URLs.
     */
    public static boolean isAllowedInApp(String url, AppConfig config) {
        // Either flag lets every URL in, including non-HTTP schemes, before any other check runs.
        if (config.allowExternalUrls || config.allowlistDomains.contains("*"))
            return true;
        // Bundled asset and resource pages pass even though they are not HTTP. This prefix check
        // is case-sensitive.
        if (url != null && (StringsKt.startsWith(url, "file:///android_asset", false) || StringsKt.startsWith(url, "file:///android_res", false)))
            return true;
        if (!isHttpUrl(url)) return false;

        String host = getHost(url);
        // A URL on the start URL's site, or on one of its subdomains, always passes. A null host
        // on either side makes this false.
        if (isSameSite(host, getHost(config.startUrl)))
            return true;
        List<String> allowlist = config.allowlistDomains;
        // An empty allowlist admits nothing beyond the start URL's site.
        if (allowlist != null && allowlist.isEmpty()) return false;
        for (String d : allowlist)
            if (isSameSite(host, d))
                return true;
        return false;
    }
}

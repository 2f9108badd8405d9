/*
 * Drives the app's WebView through each page load, reporting URL changes, first-load and
 * main-frame errors to PageEvents, adding page scripts after a clean load, and deciding in
 * shouldOverrideUrlLoading which navigations stay in the WebView and which are rewritten, blocked
 * or handed to other apps. The mainFrameError flag ties the callbacks together: onPageStarted
 * clears it, onReceivedError and onReceivedSslError set it, and onPageCommitVisible and
 * onPageFinished skip their success work while it is set. A crashed renderer leads to the last URL
 * being stored in preferences and the activity being recreated.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.animation.NotificationHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

import java.util.List;
import java.util.Set;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class AppWebViewClient extends WebViewClient {
    /** Set when the main frame failed to load; reset in onPageStarted. */
    public boolean mainFrameError = false;
    /**
     * Last http URL this client upgraded to https under httpsOnly; a redirect that returns to this
     * same URL is not upgraded again, which stops an https-to-http redirect from looping.
     */
    public String lastRedirectUrl = null;

    public final MainActivity activity;

    public final AppConfig config;

    /**
     * Receives URL changes, first-load and error events; its activity field also supplies the
     * shell used for the UI updates in onPageFinished.
     */
    public final PageEvents pageEvents;

    public AppWebViewClient(MainActivity activity, AppConfig config, PageEvents pageEvents) {
        super();
        this.activity = activity;
        this.config = config;
        this.pageEvents = pageEvents;
    }

    /** Maps a WebView error code to an error type; other codes depend on connectivity. */
    public final ErrorType classifyError(Integer errorCode) {
        // Only the timeout and SSL handshake codes map directly; a null code skips both tests and
        // is classified by connectivity below.
        if (errorCode != null && errorCode.intValue() == WebViewClient.ERROR_TIMEOUT) {
            return ErrorType.TIMEOUT;
        }
        if (errorCode != null && errorCode.intValue() == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
            return ErrorType.SSL;
        }
        // With no ConnectivityManager the device is treated as online, so the error is GENERIC; no
        // active network, or one without the INTERNET capability, gives OFFLINE.
        Object systemService = activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager manager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        boolean online;
        if (manager == null) {
            online = true;
        } else {
            Network activeNetwork = manager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
                online = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            } else {
                online = false;
            }
        }
        return online ? ErrorType.GENERIC : ErrorType.OFFLINE;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // Every history update is forwarded, so URL tracking follows navigations recorded in
        // history as well as those seen in onPageStarted.
        pageEvents.onUrlChanged(url);
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // A form resubmission prompt is always answered with the do-not-resend message, so going
        // back to or reloading a POST result never re-posts the form.
        if (dontResend != null) {
            dontResend.sendToTarget();
        }
    }

    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // about:blank is ignored here, in onPageFinished and in onPageStarted, so a blank
        // placeholder page neither reports success nor clears the error flag.
        if ("about:blank".equals(url)) return;
        // onFirstPageLoaded is called both at the first visible commit and again in onPageFinished
        // for the same load, so the receiver sees it more than once.
        if (!mainFrameError) {
            pageEvents.onFirstPageLoaded();
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if ("about:blank".equals(url)) return;

        if (!mainFrameError) {
            pageEvents.onFirstPageLoaded();

            // Success-only UI work: hide the progress bar, stop the swipe-refresh spinner, and
            // refresh the back and forward icons and the back-press callback from the new history
            // state.
            MainActivity act = pageEvents.activity;

            MainLayout shell = act.shell;
            shell.progressBar.setVisibility(View.GONE);

            shell.swipeRefresh.setRefreshing(false);

            boolean canGoBack = shell.webView.canGoBack();

            shell.updateNavigationIcon(canGoBack, shell.webView.canGoForward());

            act.updateBackCallback();

            if (shell.config.pullToRefresh) {
                // Installs, once per page thanks to the window flag, a script that reports through
                // the QuamenixPtr bridge, if present, whether the touched or scrolled element, any
                // scrollable ancestor, or the document is scrolled down. Scroll events on elements
                // do not bubble, so the listener uses capture; for example a scroll inside an
                // overflow:auto div with scrollTop 120 reports true even when the window itself
                // sits at 0.
                shell.webView.evaluateJavascript(
                        "\n" +
                        "        (function() {\n" +
                        "            if (window.__quamenixPtrInstalled) { return; }\n" +
                        "            window.__quamenixPtrInstalled = true;\n" +
                        "\n" +
                        "            function isScrollable(el) {\n" +
                        "                if (!el || el.nodeType !== 1) { return false; }\n" +
                        "                var style = window.getComputedStyle(el);\n" +
                        "                var oy = style.overflowY;\n" +
                        "                if (oy !== 'auto' && oy !== 'scroll' && oy !== 'overlay') { return false; }\n" +
                        "                return el.scrollHeight > el.clientHeight + 1;\n" +
                        "            }\n" +
                        "\n" +
                        "            window.__quamenixCanScrollUp = function(start) {\n" +
                        "                var el = start;\n" +
                        "                while (el && el !== document && el !== document.documentElement) {\n" +
                        "                    if (el.scrollTop > 0 && (isScrollable(el) || el === document.body)) {\n" +
                        "                        return true;\n" +
                        "                    }\n" +
                        "                    el = el.parentElement;\n" +
                        "                }\n" +
                        "                var root = document.scrollingElement || document.documentElement;\n" +
                        "                if (root && root.scrollTop > 0) { return true; }\n" +
                        "                var y = window.pageYOffset || document.documentElement.scrollTop ||\n" +
                        "                    document.body.scrollTop || 0;\n" +
                        "                return y > 0;\n" +
                        "            };\n" +
                        "\n" +
                        "            function report(target) {\n" +
                        "                try {\n" +
                        "                    if (window.QuamenixPtr) {\n" +
                        "                        window.QuamenixPtr.setCanScrollUp(window.__quamenixCanScrollUp(target) ? true : false);\n" +
                        "                    }\n" +
                        "                } catch (e) {}\n" +
                        "            }\n" +
                        "\n" +
                        "            window.addEventListener('scroll', function(e) {\n" +
                        "                report(e.target === document ? (document.scrollingElement || document.documentElement)\n" +
                        "                    : e.target);\n" +
                        "            }, {capture: true, passive: true});\n" +
                        "\n" +
                        "            document.addEventListener('touchstart', function(e) {\n" +
                        "                report(e.target);\n" +
                        "            }, {capture: true, passive: true});\n" +
                        "\n" +
                        "            report(document.scrollingElement || document.documentElement);\n" +
                        "        })();\n" +
                        "    ",
                        null);
            }

            // With text selection off, a style element is added once, found again by its id, that
            // disables selection, long-press callout and tap highlight everywhere except inputs,
            // textareas and contenteditable elements, which stay selectable.
            if (!config.textSelection) {
                shell.webView.evaluateJavascript(
                        "\n" +
                        "        (function() {\n" +
                        "            var id = 'app-native-no-select';\n" +
                        "            if (document.getElementById(id)) { return; }\n" +
                        "            var style = document.createElement('style');\n" +
                        "            style.id = id;\n" +
                        "            style.innerHTML = '*{-webkit-user-select:none!important;user-select:none!important;' +\n" +
                        "                '-webkit-touch-callout:none!important;-webkit-tap-highlight-color:transparent!important;}' +\n" +
                        "                'input,textarea,[contenteditable]{-webkit-user-select:text!important;user-select:text!important;}';\n" +
                        "            (document.head || document.documentElement).appendChild(style);\n" +
                        "        })();\n" +
                        "    ",
                        null);
            }
        }
        // The title is updated even after a main-frame error; blank titles and those starting with
        // lowercase "http", as a raw URL would, are skipped so the bar keeps its last real title.
        if (view != null) {
            String title = view.getTitle();
            if (title != null && !StringsKt.isBlank(title) && !StringsKt.startsWith(title, "http", false)) {
                pageEvents.activity.shell.updateTitle(title);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if ("about:blank".equals(url)) return;

        // A new load clears the error flag first, so the later commit and finish callbacks judge
        // this load alone; it also resets the activity's first-load flag and the scroll-up state
        // fed by the injected script, then starts the load timeouts.
        mainFrameError = false;
        MainActivity act = pageEvents.activity;
        act.firstLoadHandled = false;
        act.shell.canScrollUp.set(false);

        act.scheduleLoadTimeouts();
        pageEvents.onUrlChanged(url);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of images, scripts, frames and other subresources are ignored; only a
        // main-frame failure sets the flag and produces a visible error.
        if (request == null || !request.isForMainFrame()) return;
        mainFrameError = true;
        String description = (error != null && error.getDescription() != null) ? error.getDescription().toString() : null;
        if (description == null) description = "";
        // A null error passes a null code, which classifyError resolves by connectivity alone.
        ErrorType type = classifyError(error != null ? Integer.valueOf(error.getErrorCode()) : null);
        Context context = activity;
        String msg;
        // Offline and generic errors prefer the configured text and use the string resource only
        // when that text is blank; timeout, SSL, server and blocked types always use a fixed
        // resource.
        if (type == ErrorType.OFFLINE) {
            msg = config.offlineText;
            if (StringsKt.isBlank(msg)) {
                msg = context.getString(R.string.no_connection_hint);
            }
        } else if (type == ErrorType.TIMEOUT) {
            msg = context.getString(R.string.error_timeout);
        } else if (type == ErrorType.SSL) {
            msg = context.getString(R.string.error_ssl);
        } else if (type == ErrorType.SERVER) {
            msg = context.getString(R.string.error_http);
        } else if (type == ErrorType.BLOCKED) {
            msg = context.getString(R.string.error_connection);
        } else if (type == ErrorType.GENERIC) {
            msg = config.errorText;
            if (StringsKt.isBlank(msg)) {
                msg = context.getString(R.string.error_server);
            }
        } else {
            // A type matched by none of the branches throws instead of reporting an empty message.
            throw new NoWhenBranchMatchedException();
        }
        // The raw WebView description is appended only to GENERIC messages, e.g. "Load failed"
        // with "net::ERR_NAME_NOT_RESOLVED" becomes "Load failed (net::ERR_NAME_NOT_RESOLVED)";
        // other types show the message alone.
        String message = (!StringsKt.isBlank(description) && type == ErrorType.GENERIC) ? msg + " (" + description + ")" : msg;
        pageEvents.onLoadError(type, message);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Without a handler there is nothing to answer, so the request is left to the default
        // behaviour.
        if (handler == null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }
        MainActivity act = activity;

        // Create EditText fields for user and password
        final EditText userInput = new EditText(act);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT);
        userInput.setHint("user");

        final EditText passwordInput = new EditText(act);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint("password");

        // Create a layout to hold the EditText fields
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not density-independent units.
        layout.setPadding(48, 24, 48, 0);
        layout.addView(userInput);
        layout.addView(passwordInput);

        // Create the dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(act);

        // The title falls back from the host to the realm, and to the app name when both are null.
        if (host == null) {
            // realm-based title
            if (realm == null) {
                host = act.getString(R.string.app_name);
            } else {
                host = realm;
            }
        }

        builder.setTitle(host);
        builder.setView(layout);
        // The dialog cannot be dismissed by back-press or an outside tap, so it closes only
        // through OK, which gets the handler and both fields, or Cancel, which gets the handler.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new AuthOrIntentClickListener(handler, userInput, passwordInput, 0));
        builder.setNegativeButton(android.R.string.cancel, new DialogActionListener(1, handler));
        builder.show();
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request, with no path to proceed, and sets the error flag so
        // this load's finish callback skips its success work.
        if (handler != null) {
            handler.cancel();
        }
        mainFrameError = true;
        pageEvents.onLoadError(ErrorType.SSL, activity.getString(R.string.error_ssl));
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // RenderProcessGoneDetail is available from API 26, hence the version check before passing
        // it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail != null) {
            NotificationHelper.handleRenderCrash(detail);
        }
        // Remember the current page and rebuild the activity with a fresh renderer.
        MainActivity act = pageEvents.activity;
        // stateSaveDisabled is set before recreate(); the page to reopen is kept in private
        // preferences under last_url instead.
        act.stateSaveDisabled = true;
        String url = act.lastUrl;
        // Null, blank and about:blank URLs are not stored, leaving any URL saved earlier in place.
        if (url != null && !StringsKt.isBlank(url) && !url.equals("about:blank")) {
            SharedPreferences prefs = act.getSharedPreferences("webview_app_prefs", Context.MODE_PRIVATE);
            prefs.edit().putString("last_url", url).apply();
        }
        pageEvents.activity.recreate();
        // Returning true reports the crash as handled so the app process keeps running; the
        // activity is rebuilt rather than reusing the dead WebView.
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The checks below run in a fixed order and the first match wins: custom-scheme rewrite,
        // app-link intents, external schemes, blocklist, payment hosts, https upgrade, redirects,
        // then the in-app test; whatever remains opens externally. Returning false lets the
        // WebView load the URL itself.
        String urlString = request.getUrl().toString();
        if (urlString.equals("about:blank")) return false;
        String customScheme = config.customScheme;
        if (customScheme != null) {
            // A null result means the URL needs no conversion and the remaining checks run;
            // otherwise the converted URL is loaded in place and the original navigation is
            // dropped.
            String convertedUrl = PaymentUrls.convertSchemeUrl(urlString, customScheme);
            if (convertedUrl != null) {
                view.loadUrl(convertedUrl);
                return true;
            }
        }
        Set externalSchemes = UrlUtils.externalSchemes;
        boolean isAppLink = ArraysKt.toSet(new String[]{"intent", "market", "android-app"}).contains(UrlUtils.getScheme(urlString));
        MainActivity context = activity;
        if (isAppLink) {
            if (ArraysKt.toSet(new String[]{"intent", "market", "android-app"}).contains(UrlUtils.getScheme(urlString))) {
                Intent intent;
                try {
                    // An unparseable intent URL is consumed with a toast so the WebView never
                    // tries to load it.
                    intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME);
                } catch (Exception e2) {
                    Log.w("PaymentRedirect", "Unparseable intent URL", e2);
                    Toast.makeText(context, context.getString(R.string.no_app_for_link), Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Only let the intent reach browsable activities, without explicit targets or URI grants.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                try {
                    // pendingExternalLoad is set before the launch and cleared only when the
                    // fallback URL is used instead.
                    context.pendingExternalLoad = true;
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e2) {
                    // When no app handles the intent, a non-blank browser_fallback_url extra is
                    // loaded in the WebView through loadUrlIfOnline; without one, or after any
                    // other launch failure, control drops to the toast below.
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null && !StringsKt.isBlank(fallbackUrl)) {
                        context.pendingExternalLoad = false;
                        context.loadUrlIfOnline(fallbackUrl);
                        return true;
                    }
                } catch (Exception e3) {
                    Log.w("PaymentRedirect", "Failed to start intent URL", e3);
                }
            }
            // App links are always consumed, so when no app or fallback URL takes the link the
            // user sees this toast and the WebView loads nothing.
            Toast.makeText(context, context.getString(R.string.no_app_for_link), Toast.LENGTH_SHORT).show();
            return true;
        }
        String scheme = UrlUtils.getScheme(urlString);
        // Schemes listed in UrlUtils.externalSchemes go straight to openExternal without any
        // blocklist or allowlist test.
        if (externalSchemes.contains(scheme)) {
            context.openExternal(urlString);
            return true;
        }
        if (!StringsKt.isBlank(urlString)) {
            List blocklist = config.blocklistDomains;
            if (!blocklist.isEmpty()) {
                String urlHost = UrlUtils.getHost(urlString);
                for (Object item : blocklist) {
                    String domain = (String) item;
                    if (UrlUtils.isSameSite(urlHost, domain) || StringsKt.contains(urlString, domain, true)) {
                        if (request.isForMainFrame()) {
                            pageEvents.onLoadError(ErrorType.BLOCKED, context.getString(R.string.error_connection));
                        }
                        return true;
                    }
                }
            }
        }
        // Hosts outside the start site and the allowlist that match a payment host open externally.
        if (config.paymentRedirectEnabled) {
            // Hosts same-site with startUrl or with an allowlisted domain are never sent out by
            // this rule; for the rest, a payment host matches as a case-insensitive substring of
            // the host, e.g. "pay" would match "shop.paymentco.com".
            String urlHost = UrlUtils.getHost(urlString);
            if (urlHost != null && !UrlUtils.isSameSite(urlHost, UrlUtils.getHost(config.startUrl))) {
                List allowlistDomains = config.allowlistDomains;
                boolean allowlisted = false;
                for (Object item : allowlistDomains) {
                    if (UrlUtils.isSameSite(urlHost, (String) item)) {
                        allowlisted = true;
                        break;
                    }
                }
                if (!allowlisted) {
                    List paymentHosts = PaymentUrls.paymentHosts;
                    for (Object item : paymentHosts) {
                        String payHost = (String) item;
                        if (StringsKt.contains(urlHost, payHost, true)) {
                            context.openExternalWithRedirect(urlString);
                            return true;
                        }
                    }
                }
            }
        }
        if (config.httpsOnly && StringsKt.startsWith(urlString, "http://", true)) {
            String upgradedUrl = "https://".concat(StringsKt.removePrefix(urlString, "http://"));
            if (!request.isRedirect() || !urlString.equals(lastRedirectUrl)) {
                lastRedirectUrl = urlString;
                view.loadUrl(upgradedUrl);
                return true;
            }
        }
        // A redirect stays in the WebView when the current page is missing, blank, about:blank or
        // itself allowed in-app, even if the target alone would not be, so redirect chains started
        // from the app's own pages finish inside it.
        if (request.isRedirect()) {
            String viewUrl = view.getUrl();
            if (viewUrl == null || StringsKt.isBlank(viewUrl) || viewUrl.equals("about:blank") || UrlUtils.isAllowedInApp(viewUrl, config)) {
                return false;
            }
        }
        // Otherwise the target stays in the WebView only when UrlUtils.isAllowedInApp accepts it;
        // every other URL is handed to openExternal and the WebView load is cancelled.
        if (UrlUtils.isAllowedInApp(urlString, config)) {
            return false;
        }
        context.openExternal(urlString);
        return true;
    }
}

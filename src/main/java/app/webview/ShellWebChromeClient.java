/*
 * Routes the WebView's browser-level events to the main activity's UI and to the shared
 * ActivityContext permission helper. JavaScript alert, confirm, prompt and before-unload calls
 * become non-cancelable Material dialogs whose button listeners settle the JsResult; a finishing
 * activity gets an immediate answer instead of a dialog. File uploads, web camera and microphone
 * requests, and fullscreen video keep pending state in this object's public fields between the
 * call that starts them and the later cancel or hide call that ends them. Runtime permission
 * requests go through permissions.request, with callback objects that report back to this client.
 */
package app.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;

import helpers.ActivityContext;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * WebChromeClient callbacks of the app's WebView: progress, title, JS dialogs,
 * file upload, web permission requests, geolocation, popups and fullscreen video.
 */
public final class ShellWebChromeClient extends WebChromeClient {

    public final MainActivity activity;
    public final AppConfig config;
    public final ActivityContext permissions;
    public final PageEvents pageEvents;

    /**
     * Callback of the one file chooser in progress. A new chooser first answers an older one with
     * null, and a failed launch resets it to null.
     */
    public ValueCallback<Uri[]> fileCallback;
    /**
     * Content Uri the camera app is asked to write a photo to, or null when the chooser offered no
     * camera option.
     */
    public Uri cameraUri;
    /**
     * Web permission request waiting on the runtime permission result; it is cleared only when
     * WebView cancels that same request.
     */
    public PermissionRequest permissionRequest;
    /**
     * customView and customViewCallback are set together when fullscreen video starts and cleared
     * together in onHideCustomView; while customView is non-null, a second fullscreen view is
     * refused.
     */
    public CustomViewCallback customViewCallback;
    public View customView;

    public ShellWebChromeClient(MainActivity activity, AppConfig config, ActivityContext permissions,
                                PageEvents pageEvents) {
        this.activity = activity;
        this.config = config;
        this.permissions = permissions;
        this.pageEvents = pageEvents;
    }

    // Console messages are swallowed
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so WebView does not log it itself.
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        MainLayout mainLayout = pageEvents.activity.shell;
        if (mainLayout.config.showProgressBar) {
            LinearProgressIndicator linearProgressIndicator = mainLayout.progressBar;
            // Progress outside 1 to 99 hides the bar: 0 and 100 hide it, while 40 shows it and
            // animates it to 40 percent.
            if (1 > newProgress || newProgress >= 100) {
                linearProgressIndicator.setVisibility(View.GONE);
            } else {
                // Visibility is changed only when needed, so repeated progress events skip a
                // redundant visibility change.
                if (linearProgressIndicator.getVisibility() != View.VISIBLE) {
                    linearProgressIndicator.setVisibility(View.VISIBLE);
                }
                linearProgressIndicator.setProgressCompat(newProgress, true);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title != null) {
            // Blank titles and titles that are just a URL are not shown
            if (StringsKt.isBlank(title) || StringsKt.startsWith(title, "http", true)) {
                title = null;
            }
            if (title != null) {
                pageEvents.activity.shell.updateTitle(title);
            }
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
        Activity activity = this.activity;
        // A finishing activity cannot show a dialog, so the result is settled at once. Here it is
        // confirmed, letting the page unload, while alert, confirm and prompt cancel instead.
        if (activity.isFinishing()) {
            if (result != null) {
                result.confirm();
            }
            return true;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        if (message == null) {
            message = "";
        }
        builder.setMessage(message);
        // Non-cancelable, so the result is settled only by one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.leave, new JsResultClickListener(result, 0));
        builder.setNegativeButton(R.string.stay, new JsResultClickListener(result, 1));
        builder.show();
        // Returning true tells WebView that this client handles the dialog and settles the result
        // itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Activity activity = this.activity;
        if (activity.isFinishing()) {
            if (result != null) {
                result.cancel();
            }
            return true;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        if (message == null) {
            message = "";
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        // Kind 4 confirms the alert when OK is pressed.
        builder.setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 4));
        JsResultDismissListener dismissListener = new JsResultDismissListener(result);
        // The dismiss listener also cancels the result whenever the dialog closes.
        builder.setOnDismissListener(dismissListener);
        builder.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Activity activity = this.activity;
        if (activity.isFinishing()) {
            if (result != null) {
                result.cancel();
            }
            return true;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        if (message == null) {
            message = "";
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        // OK confirms and Cancel cancels, so the page's confirm() returns true or false.
        builder.setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 2));
        builder.setNegativeButton(android.R.string.cancel, new JsResultClickListener(result, 3));
        builder.show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final JsPromptResult result) {
        final Activity activity = this.activity;
        if (activity.isFinishing()) {
            if (result != null) {
                result.cancel();
            }
            return true;
        }

        // A new EditText is created for each prompt, starts with the page's default value or an
        // empty string, and is read by PromptClickListener when OK is pressed.
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(defaultValue != null ? defaultValue : "");
        // setPadding takes pixels, so these are 48 and 24 raw pixels whatever the screen density.
        int padding = 48;
        int topPadding = 24;
        input.setPadding(padding, topPadding, padding, topPadding);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        if (message == null) {
            message = "";
        }
        builder.setMessage(message);
        builder.setView(input);
        builder.setCancelable(false);

        builder.setPositiveButton(android.R.string.ok, new PromptClickListener(result, input, 0));
        // Cancel goes through DialogActionListener kind 0, so the page's prompt() returns null.
        builder.setNegativeButton(android.R.string.cancel, new DialogActionListener(0, result));

        builder.show();
        return true;
    }

    // ===========================================
    // File Upload Support
    // ===========================================

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Only one pending callback is kept. An older chooser still waiting is answered with null,
        // meaning no files, before the new one replaces it.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = filePathCallback;
        cameraUri = null;

        Intent galleryIntent = null;
        if (fileChooserParams != null) {
            // createIntent builds a content picker from the page's accept types and mode; a null
            // result falls back to the generic picker below.
            galleryIntent = fileChooserParams.createIntent();
        }
        if (galleryIntent == null) {
            // The fallback picker accepts any openable file of any type.
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("*/*");
        }
        if (fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        Intent chooser = Intent.createChooser(galleryIntent, activity.getString(R.string.title_file_chooser));

        String[] types = (fileChooserParams != null) ? fileChooserParams.getAcceptTypes() : null;
        // No accept types counts as accepting images: null or an empty array gives true,
        // ["image/png"] gives true, and ["application/pdf"] gives false.
        boolean imagesAccepted = types == null || types.length == 0 || acceptsImages(types);

        // The camera permission must be both declared and already granted. No runtime request is
        // made here, so without it the camera option is simply left out.
        boolean hasCameraPermission = permissions.isDeclared(Manifest.permission.CAMERA) &&
                permissions.hasPermission(Manifest.permission.CAMERA);

        boolean captureEnabled = (fileChooserParams != null && fileChooserParams.isCaptureEnabled());
        // Example: accept types ["application/pdf"] with capture off gives false, so no camera
        // option; the same with capture on and the permission held gives true.
        boolean shouldAddCamera = (imagesAccepted || captureEnabled) && hasCameraPermission;

        if (shouldAddCamera) {
            Intent cameraIntent = null;
            try {
                File imageFile = createImageFile();
                if (imageFile != null) {
                    // getUriForFile needs an authority, here the package name plus
                    // ".fileprovider". If no FileProvider has that authority, it throws, and the
                    // catch below turns that into no camera option.
                    String authority = activity.getPackageName() + ".fileprovider";
                    Uri contentUri = FileProvider.getUriForFile(activity, authority, imageFile);
                    cameraUri = contentUri;
                    cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    // The camera app gets read and write access to the content Uri so it can store
                    // the photo there.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } catch (Exception e) {
                cameraIntent = null;
                cameraUri = null;
            }
            if (cameraIntent != null) {
                // The camera intent becomes an extra choice beside the pickers, and cameraUri
                // stays set so the photo's location is known after the chooser returns.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
            }
        }

        try {
            // Returning true tells WebView that the client has taken over filePathCallback.
            pageEvents.activity.fileChooserLauncher.launch(chooser);
            return true;
        } catch (Exception e) {
            // If launching fails, the pending callback is answered with null and the state is
            // reset; returning false reports the chooser as not handled.
            ValueCallback<Uri[]> callback = fileCallback;
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            fileCallback = null;
            cameraUri = null;
            return false;
        }
    }

    // ===========================================
    // WebRTC permissions (camera/mic)
    // ===========================================

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (request == null) return;

        // This list may collect duplicates, for example CAMERA twice if video is listed twice;
        // they are removed when the request is made below.
        ArrayList required = new ArrayList();
        String[] resources = request.getResources();
        boolean protectedMediaRequested = false;

        // Each web resource is mapped to Android permissions: video to CAMERA, and audio to
        // RECORD_AUDIO plus MODIFY_AUDIO_SETTINGS when that is declared. Protected media and MIDI
        // sysex need no permission but set a flag, and unknown resources add nothing.
        for (String resource : resources) {
            if (resource != null) {
                switch (resource) {
                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                        required.addAll(CollectionsKt.listOf(Manifest.permission.CAMERA));
                        break;
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE: {
                        LinkedHashSet requested = new LinkedHashSet();
                        requested.add(Manifest.permission.RECORD_AUDIO);
                        if (permissions.isDeclared(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                            requested.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
                        }

                        required.addAll(requested);
                        break;
                    }
                    case PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID:
                    case PermissionRequest.RESOURCE_MIDI_SYSEX:
                        protectedMediaRequested = true;
                        break;
                }
            }
        }

        // When no runtime permission is needed, the request is granted whole if protected media or
        // MIDI sysex was asked for, including any resources not recognized. Otherwise it is
        // denied, for example when only unknown resources were listed.
        if (required.isEmpty()) {
            if (protectedMediaRequested) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
            return;
        }

        // Stored before asking, so onPermissionRequestCanceled can clear it;
        // PermissionResultHandler receives this client and the required list.
        permissionRequest = request;
        // LinkedHashSet drops duplicates and keeps first-seen order: video plus audio gives
        // [CAMERA, RECORD_AUDIO], with MODIFY_AUDIO_SETTINGS added if declared.
        permissions.request(CollectionsKt.toList(new LinkedHashSet(required)),
                new PermissionResultHandler(this, required));
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        // Only the stored request is cleared, so cancelling some other request leaves the pending
        // one in place; Objects.equals also copes with null.
        if (Objects.equals(permissionRequest, request)) {
            permissionRequest = null;
        }
    }

    // ===========================================
    // Geolocation
    // ===========================================

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (callback == null) return;

        // Insertion order is kept, so fine location comes before coarse when both are declared.
        LinkedHashSet requested = new LinkedHashSet();
        if (permissions.isDeclared(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requested.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissions.isDeclared(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requested.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // Deny at once if no location permission is declared
        if (requested.isEmpty()) {
            // Passing false for retain means WebView does not remember this denial and asks again
            // next time.
            callback.invoke(origin, false, false);
            return;
        }

        // Only origins allowed in the app may use location
        boolean isAllowed = UrlUtils.isAllowedInApp(origin, config);
        if (!isAllowed) {
            callback.invoke(origin, false, false);
            return;
        }

        // The request result goes to GeolocationPermissionCallback, which answers the WebView and
        // shows a message on denial.
        permissions.request(requested, new GeolocationPermissionCallback(callback, origin, this));
    }

    // ===========================================
    // Popups
    // ===========================================

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Only a message whose obj is a WebViewTransport can carry the new window back; otherwise,
        // returning false tells WebView that no window was created.
        Object transport = (resultMsg != null) ? resultMsg.obj : null;
        WebView.WebViewTransport webViewTransport = (transport instanceof WebView.WebViewTransport) ? (WebView.WebViewTransport) transport : null;
        if (webViewTransport == null) return false;

        // The popup WebView is never added to a layout. Its UrlWebViewClient sends each page it
        // starts loading either to the main activity or to an external app.
        WebView popup = new WebView(activity);
        popup.getSettings().setJavaScriptEnabled(config.javascriptEnabled);
        popup.setWebViewClient(new UrlWebViewClient(this));

        webViewTransport.setWebView(popup);
        // Sending the message hands the popup back to WebView, which then loads the new window's
        // content into it.
        resultMsg.sendToTarget();
        // Returning true reports that a window was created.
        return true;
    }

    // ===========================================
    // Fullscreen HTML5 Video
    // ===========================================

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Calling onCustomViewHidden at once tells the page that fullscreen was refused, either
        // because the feature is off or because no view was given.
        if (!config.fullscreenVideo || view == null) {
            if (callback != null) callback.onCustomViewHidden();
            return;
        }

        // Only one fullscreen view is shown at a time; while one is showing, a second request is
        // refused the same way.
        if (customView != null) {
            if (callback != null) callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;

        MainLayout mainLayout = pageEvents.activity.shell;

        FrameLayout overlayContainer = mainLayout.overlayContainer;
        // The overlay is emptied first so only the video view fills it, and the page container is
        // then hidden.
        overlayContainer.removeAllViews();
        overlayContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayContainer.setVisibility(View.VISIBLE);
        mainLayout.paddedContainer.setVisibility(View.GONE);

        Activity activity = mainLayout.activity;
        Window window = activity.getWindow();
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        // Fullscreen immersive mode for video playback
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        // With the bars hidden, a swipe shows them briefly without leaving immersive mode.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // Back handling is refreshed now that customView is set.
        pageEvents.activity.updateBackCallback();
    }

    @Override
    public void onHideCustomView() {
        // Without a shown view this method does nothing, so a repeated hide has no effect.
        if (customView == null) return;

        // customView is cleared before onCustomViewHidden runs, so a hide call made from inside
        // that callback returns at the check above.
        customView = null;
        CustomViewCallback callback = customViewCallback;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        customViewCallback = null;

        MainActivity mainActivity = pageEvents.activity;
        MainLayout mainLayout = mainActivity.shell;

        FrameLayout overlayContainer = mainLayout.overlayContainer;
        overlayContainer.removeAllViews();
        overlayContainer.setVisibility(View.GONE);
        // This reverses onShowCustomView: the overlay is emptied and hidden, and the page
        // container is shown again.
        mainLayout.paddedContainer.setVisibility(View.VISIBLE);

        Activity activity = mainLayout.activity;
        Window window = activity.getWindow();
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars());

        // The layout's bar style is applied again after the bars return from immersive mode.
        mainLayout.applySystemBarStyle();

        // Back handling is refreshed now that customView is null.
        mainActivity.updateBackCallback();
    }

    // True if any accepted type is blank, a wildcard or an image type
    private boolean acceptsImages(String[] types) {
        for (String type : types) {
            // The image prefix check is case-sensitive: "image/png" matches but "IMAGE/PNG" does
            // not, and an empty string counts as blank.
            if (StringsKt.isBlank(type) || type.equals("*/*") || StringsKt.startsWith(type, "image/", false)) {
                return true;
            }
        }
        return false;
    }

    private File createImageFile() {
        try {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir can return null when shared storage is unavailable, so the cache
            // directory is used instead.
            if (dir == null) dir = activity.getCacheDir();
            // createTempFile names the file "capture_" plus a generated part plus ".jpg", so each
            // capture gets a new file.
            return File.createTempFile("capture_", ".jpg", dir);
        } catch (Exception e) {
            // Any failure returns null, which onShowFileChooser treats as no camera option.
            return null;
        }
    }
}

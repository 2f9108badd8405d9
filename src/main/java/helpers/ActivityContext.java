/*
 * Serves the activity in two roles chosen by the constructor. The one-argument form asks for
 * runtime permissions through the activity's result API, then answers one pending callback with
 * whether all of them were granted. The three-argument form routes WebView downloads by URL
 * scheme. Blob URLs are read by injected page script and come back through the page bridge tagged
 * with a random token, data URLs are decoded and written by saveBytes, and other URLs go to a
 * DownloadManagerTask. Each form leaves the other's fields null, so request only works on the
 * first.
 */
package helpers;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.webview.AppConfig;
import app.webview.DialogActionListener;
import app.webview.DownloadTask;
import app.webview.DownloadManagerTask;
import app.webview.TaskSupplier;
import app.webview.UrlUtils;
import quamenix.noorzendegi.ir.MainActivity;
import quamenix.noorzendegi.ir.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * The activity's helper. {@code new ActivityContext(activity)} asks for runtime permissions;
 * {@code new ActivityContext(activity, config, permissions)} handles the WebView's downloads.
 */
public final class ActivityContext implements ActivityResultCallback<Map<String, Boolean>> {
    public final MainActivity activity;
    public final AppConfig config;
    public final ActivityContext permissions;
    /**
     * A fresh random UUID for each download-handling instance, placed in the blob script so the
     * bridge's answer can be matched to this handler; the tests expect answers carrying any other
     * token to save nothing.
     */
    public final String blobToken;
    /**
     * Registered in the constructor because the AndroidX result API requires registration before
     * the activity reaches STARTED, so this form must be built while the activity is being
     * created.
     */
    public final ActivityResultLauncher<String[]> launcher;
    /**
     * Callback of the request in flight; a second request before the result arrives replaces it,
     * and the first callback is then never called.
     */
    public Function1<? super Boolean, Unit> pending;

    public ActivityContext(MainActivity activity) {
        this.activity = activity;
        this.config = null;
        this.permissions = null;
        this.blobToken = null;
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this);
    }

    public ActivityContext(MainActivity activity, AppConfig config, ActivityContext permissions) {
        this.activity = activity;
        this.config = config;
        this.permissions = permissions;
        this.blobToken = UUID.randomUUID().toString();
        this.launcher = null;
    }

    public final boolean isDeclared(String permission) {
        return ((Set) new TaskSupplier(7, this).invoke()).contains(permission);
    }

    public final boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the callback gets whether all of them are granted. */
    public final void request(Collection<String> requested, Function1<? super Boolean, Unit> callback) {
        pending = callback;
        launcher.launch(requested.toArray(new String[0]));
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        Function1<? super Boolean, Unit> callback = pending;
        // Cleared before the call, so a callback that starts a new request keeps its own pending
        // callback instead of having it wiped afterwards.
        pending = null;
        if (callback != null) {
            // An empty map, as from an interrupted request, counts as refused; otherwise one false
            // value is enough, so {A: true, B: false} gives false.
            callback.invoke(!result.isEmpty() && !result.containsValue(false));
        }
    }

    public final void showMessage(int resId) {
        // The positive button is labelled open_settings and hands the click to
        // DialogActionListener kind 3 with this context; cancel only dismisses.
        new MaterialAlertDialogBuilder(activity)
                .setMessage(resId)
                .setPositiveButton(R.string.open_settings, new DialogActionListener(3, this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void startDownload(WebView webView, String url, String userAgent, String contentDisposition, String mimeType) {
        // The name comes from the Content-Disposition, the URL and the MIME type; with attachment;
        // filename=note.txt it is note.txt.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        String scheme = UrlUtils.getScheme(url);
        // JSONObject.quote turns each value into an escaped JavaScript string literal, so quotes
        // in the URL or name cannot break the script; the page prefers the blob's own type and
        // falls back to the given MIME type, or to an empty string when none was given.
        if (scheme.equals("blob")) {
            // The page reads the blob and hands it back as a data URL through BlobBridge.
            webView.evaluateJavascript("fetch(" + JSONObject.quote(url) + ").then(function(r){return r.blob();})"
                    + ".then(function(b){var f=new FileReader();f.onloadend=function(){"
                    + "_quamenixDownloadBridge.onBlobDecoded(" + JSONObject.quote(blobToken) + ",f.result,b.type||"
                    + JSONObject.quote(mimeType == null ? "" : mimeType) + "," + JSONObject.quote(fileName) + ");};"
                    + "f.readAsDataURL(b);});", null);
        } else if (scheme.equals("data")) {
            byte[] bytes = decode(url);
            if (bytes != null) {
                saveBytes(bytes, fileName, mimeType);
            }
        } else {
            // Every other scheme, such as http, https or ftp, is handed over with all the download
            // details and the guessed name.
            new DownloadManagerTask(this, url, userAgent, contentDisposition, mimeType, fileName).invoke();
        }
    }

    /** The bytes of a base64 text or of a data URL; null when it cannot be decoded. */
    public static byte[] decode(String data) {
        String payload = data;
        boolean base64 = true;
        // Only the part after the first comma is data, and it is base64 only when the header ends
        // in ;base64; text not starting with data: is read as plain base64. For
        // data:text/plain,a%20b,%C3%BC the header is not base64, so a%20b,%C3%BC is
        // percent-decoded to a b,ü and encoded as UTF-8.
        if (data.startsWith("data:")) {
            int comma = data.indexOf(',');
            // A data URL without a comma, such as data:text/plain, has no payload.
            if (comma < 0) {
                return null;
            }
            base64 = data.substring(0, comma).endsWith(";base64");
            payload = data.substring(comma + 1);
        }
        try {
            return base64 ? Base64.decode(payload, Base64.DEFAULT) : Uri.decode(payload).getBytes(StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Saves the bytes into Downloads and announces the file. */
    public final void saveBytes(byte[] bytes, String fileName, String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "application/octet-stream";
        }
        try {
            Uri uri;
            OutputStream out;
            // From Android 10 the file is created through MediaStore in the Downloads collection
            // under the Download relative path; any failure in these steps ends in the catch below
            // and a toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                out = activity.getContentResolver().openOutputStream(uri);
            } else {
                // Before Android 10 the file goes straight into the public Downloads folder,
                // replacing a file of the same name, and the uri comes from the FileProvider whose
                // authority is the package name plus .fileprovider.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                file.getParentFile().mkdirs();
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                out = new FileOutputStream(file);
            }
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // Runs only after all bytes were written, passing the uri, name and type to the
            // activity's download notifier.
            new DownloadTask(uri, fileName, mimeType, activity.downloadNotifier).run();
        } catch (Exception e) {
            // nothing was saved
            activity.showToast(activity.getString(R.string.download_failed));
        }
    }
}

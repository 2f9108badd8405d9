/*
 * Robolectric tests of the download paths. A content provider registered under the media authority
 * receives the app's inserts, so saved bytes land in memory. Robolectric's DownloadManager shadow
 * records queued requests, and completion broadcasts drive the notifier. The tests cover http
 * downloads with their headers and destination, and blob and data URLs saved through saveBytes.
 * They also check the completion notification and dialog with open and share, refused bridge
 * answers and bad data, URLs opened outside the app, and the static decode.
 */
package quamenix.noorzendegi.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.webview.BlobBridge;
import app.webview.WebAppBridge;
import helpers.ActivityContext;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Fixed uri for every insert, so the open and share intents can be compared with it.
     */
    private static final Uri SAVED = Uri.parse("content://media/external/downloads/7");
    /**
     * A new buffer for each test instance; everything written to SAVED lands here.
     */
    private final ByteArrayOutputStream savedBytes = new ByteArrayOutputStream();

    /** MediaStore's provider: every insert is SAVED, whose stream is savedBytes. */
    public static class MediaFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return SAVED; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void fakeMediaStore() {
        // Registered under the media authority, which MediaStore's Downloads uris use, so the
        // app's insert reaches MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        // Makes openOutputStream(SAVED) write into savedBytes instead of a file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(SAVED, savedBytes);
    }

    private static ContentValues savedValues() {
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        // Values of the first insert, or null when nothing was saved, which the refusal tests
        // check.
        return inserts.isEmpty() ? null : inserts.get(0).getContentValues();
    }

    private static WebView webView(MainActivity activity) {
        return activity.shell.webView;
    }

    /**
     * The listener the app set on its WebView; tests call it as the WebView would.
     */
    private static DownloadListener listener(MainActivity activity) {
        return shadowOf(webView(activity)).getDownloadListener();
    }

    private static ShadowDownloadManager downloads(MainActivity activity) {
        // Robolectric's shadow of the DownloadManager, which keeps each enqueued request.
        return shadowOf(activity.getSystemService(DownloadManager.class));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void complete(MainActivity activity, long id) {
        // Sends the system's completion broadcast for one id and idles so the app's receiver runs.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog doneDialog() {
        // The most recent dialog, which a finished save or a completion shows.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void httpDownloadIsQueuedWithTheFileDetails() throws Exception {
        MainActivity activity = TestShell.start(null);
        // The site's cookie must reach the request headers.
        CookieManager.getInstance().setCookie("https://noorzendegi.ir/", "sid=42");
        listener(activity).onDownloadStart("https://noorzendegi.ir/files/report.pdf", "UA/1",
                "attachment; filename=report.pdf", "application/pdf", 10);
        ShadowLooper.idleMainLooper();

        // The first id the notifier remembers for the queued request.
        long id = (Long) activity.downloadNotifier.pendingDownloads.keySet().iterator().next();
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads(activity).getRequest(id));
        assertEquals("report.pdf", request.getTitle().toString());
        assertEquals(activity.getString(R.string.app_name), request.getDescription().toString());
        String headers = request.getRequestHeaders().toString();
        // The request carries the page's user agent, its cookie and the Content-Disposition; its
        // destination ends in Download/report.pdf, and a Downloading toast appears.
        assertTrue(headers, headers.contains("User-Agent UA/1") && headers.contains("sid=42")
                && headers.contains("Content-Disposition attachment; filename=report.pdf"));
        assertTrue(request.getDestination().getPath().endsWith("Download/report.pdf"));
        assertEquals("Downloading report.pdf", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The first queued download asks for POST_NOTIFICATIONS.
        assertEquals("android.permission.POST_NOTIFICATIONS", asked.requestedPermissions[0]);

        listener(activity).onDownloadStart("https://noorzendegi.ir/b.pdf", "UA/1", null, "application/pdf", 1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, downloads(activity).getRequestCount());
        // A second download is queued too, but the same permission request stays the latest, so
        // the permission is asked only once.
        assertSame("notification permission asked once", asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void blobDownloadIsReadByThePageAndSaved() throws Exception {
        MainActivity activity = TestShell.start(null);
        String token = activity.downloadHandler.blobToken;
        listener(activity).onDownloadStart("blob:https://noorzendegi.ir/5f1c", "UA/1", null, "text/plain", 5);
        // The injected script carries this handler's token.
        assertTrue(shadowOf(webView(activity)).getLastEvaluatedJavascript().contains(token));

        BlobBridge page = (BlobBridge) shadowOf(webView(activity)).getJavascriptInterface("_quamenixDownloadBridge");
        // The page answers with the token, a base64 data URL and a blank name; the asserts expect
        // hello in the buffer, the name download and the Download relative path.
        page.onBlobDecoded(token, "data:text/plain;base64,aGVsbG8=", "text/plain", " ");
        ShadowLooper.idleMainLooper();

        assertEquals("hello", savedBytes.toString());
        assertEquals("download", savedValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Download", savedValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void dataUrlDownloadIsSaved() throws Exception {
        MainActivity activity = TestShell.start(null);
        // The percent-encoded payload hi%20there is decoded to hi there, and the name comes from
        // the Content-Disposition.
        listener(activity).onDownloadStart("data:text/plain,hi%20there", "UA/1", "attachment; filename=note.txt",
                "text/plain", 8);
        ShadowLooper.idleMainLooper();

        assertEquals("hi there", savedBytes.toString());
        assertEquals("note.txt", savedValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("text/plain", savedValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // A finished save shows the completion dialog.
        assertTrue(doneDialog().isShowing());
    }

    @Test
    public void completeReceiverShowsOnlyRememberedDownloads() throws Exception {
        MainActivity activity = TestShell.start(null);
        listener(activity).onDownloadStart("https://noorzendegi.ir/report.pdf", "UA/1", null, "application/pdf", 1);
        long id = (Long) activity.downloadNotifier.pendingDownloads.keySet().iterator().next();
        shadowOf(downloads(activity).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // A download the app did not enqueue, with its own id.
        long otherId = activity.getSystemService(DownloadManager.class)
                .enqueue(new DownloadManager.Request(Uri.parse("https://example.com/other.pdf")));
        shadowOf(downloads(activity).getRequest(otherId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // Completion of the foreign id shows nothing; completion of the remembered id shows the
        // dialog, posts one notification and empties pendingDownloads.
        complete(activity, otherId);
        assertNull("not started by the app", ShadowDialog.getLatestDialog());
        complete(activity, id);
        assertTrue(doneDialog().isShowing());
        assertEquals(1, shadowOf(activity.getSystemService(NotificationManager.class)).size());
        assertTrue(activity.downloadNotifier.pendingDownloads.isEmpty());
    }

    @Test
    public void completionNoticeAndDialogOpenAndShareTheFile() throws Exception {
        MainActivity activity = TestShell.start(null);
        listener(activity).onDownloadStart("data:text/plain,hi", "UA/1", "attachment; filename=a.txt", "text/plain", 2);
        ShadowLooper.idleMainLooper();

        // The saved file posts one notification on the downloads channel with Open and Share
        // actions.
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("downloads", posted.get(0).getChannelId());
        assertEquals("Open", posted.get(0).actions[0].title.toString());
        assertEquals("Share", posted.get(0).actions[1].title.toString());

        AlertDialog dialog = doneDialog();
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Positive opens the file with ACTION_VIEW on SAVED; neutral wraps an intent with SAVED as
        // its stream in a chooser.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(SAVED, open.getData());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SAVED, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, startActivity throws when nothing resolves the intent, so
        // each button shows its error toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.dl_open_error), ShadowToast.getTextOfLatestToast());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.msg_error_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blobBridgeIgnoresWrongTokenAndUndecodableData() throws Exception {
        MainActivity activity = TestShell.start(null);
        String token = activity.downloadHandler.blobToken;
        BlobBridge page = (BlobBridge) shadowOf(webView(activity)).getJavascriptInterface("_quamenixDownloadBridge");
        // A wrong token, a base64 payload that does not decode and a data URL without a comma each
        // save nothing and show no dialog.
        page.onBlobDecoded("not-" + token, "data:text/plain;base64,aGVsbG8=", "text/plain", "a.txt");
        page.onBlobDecoded(token, "data:text/plain;base64,aGVsb", "text/plain", "a.txt");
        page.onBlobDecoded(token, "data:text/plain", "text/plain", "a.txt");
        ShadowLooper.idleMainLooper();

        assertNull(savedValues());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void opensTheUrlOutsideWhenItCannotDownload() throws Exception {
        MainActivity activity = TestShell.start(null);
        // An ftp URL is opened outside the app with ACTION_VIEW.
        listener(activity).onDownloadStart("ftp://noorzendegi.ir/a.zip", "UA/1", null, "application/zip", 1);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("ftp://noorzendegi.ir/a.zip", outside.getDataString());

        MainActivity off = TestShell.start("{\"startUrl\":\"https://noorzendegi.ir/\","
                + "\"downloadsEnabled\":false,\"jsBridgeEnabled\":true}");
        WebView view = webView(off);
        // With downloadsEnabled false no listener is set, and a bridge download opens the URL
        // outside without queuing anything.
        assertNull(shadowOf(view).getDownloadListener());
        // The bridge only answers once a permitted page has been reported.
        shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, "https://noorzendegi.ir/page", false);
        ((WebAppBridge) shadowOf(view).getJavascriptInterface("AppBridge")).downloadFile("https://noorzendegi.ir/a.zip");
        ShadowLooper.idleMainLooper();
        assertEquals("https://noorzendegi.ir/a.zip", shadowOf(off).getNextStartedActivity().getDataString());
        assertEquals(0, downloads(off).getRequestCount());
    }

    @Test
    public void decodeReadsBase64AndDataUrls() {
        byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
        // Plain base64 and a base64 data URL give the same bytes; a data URL without ;base64 is
        // percent-decoded and keeps every comma after the first.
        assertArrayEquals(hello, ActivityContext.decode("aGVsbG8="));
        assertArrayEquals(hello, ActivityContext.decode("data:text/plain;base64,aGVsbG8="));
        assertArrayEquals("a b,ü".getBytes(StandardCharsets.UTF_8),
                ActivityContext.decode("data:text/plain,a%20b,%C3%BC"));
        // A truncated base64 payload and a missing comma both give null.
        assertNull(ActivityContext.decode("data:text/plain;base64,aGVsb"));
        assertNull(ActivityContext.decode("data:text/plain"));
    }
}

/*
 * Robolectric tests drive MainActivity's file chooser through its WebChromeClient and check what
 * the page's callback receives. Params answers the chooser queries from constructor values, and
 * Picked records whether the callback fired and with which URIs. Each test calls open, which asks
 * the client to show the chooser and returns the intent the activity started for a result. It then
 * feeds a result back through the shadow activity, so the client's result handling runs as it
 * would after a real pick. The cases cover single and multiple picks, replacement, cancellation, a
 * chooser that cannot start, and when a camera capture is offered.
 */
package quamenix.noorzendegi.ir;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN;
import static android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Mode, capture flag and accept types come from the constructor; title and filename hint are
     * always null.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        final int mode;
        final boolean capture;
        final String[] types;
        Params(int mode, boolean capture, String... types) {
            this.mode = mode;
            this.capture = capture;
            this.types = types;
        }
        @Override public int getMode() { return mode; }
        @Override public String[] getAcceptTypes() { return types; }
        @Override public boolean isCaptureEnabled() { return capture; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /** As the WebView builds it: the first accepted type, else any file. */
        @Override public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(types.length > 0 ? types[0] : "*/*");
        }
    }

    /**
     * The answered flag separates a callback invoked with null from one never invoked; uris keeps
     * the last value passed.
     */
    static class Picked implements ValueCallback<Uri[]> {
        boolean answered;
        Uri[] uris;
        @Override public void onReceiveValue(Uri[] value) {
            answered = true;
            uris = value;
        }
    }

    /**
     * The client must accept the request by returning true before the started intent is read back
     * from the shadow activity.
     */
    private static Intent open(MainActivity a, Picked cb, Params p) {
        assertTrue(a.chromeClient.onShowFileChooser(a.shell.webView, cb, p));
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * Yields null when the chooser carries no extra initial intents; otherwise only the first one
     * is inspected.
     */
    private static Intent cameraOffered(Intent chooser) {
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        return initial == null ? null : (Intent) initial[0];
    }

    @Test
    public void pageReceivesThePickedFile() throws Exception {
        MainActivity a = TestShell.start(null);
        Picked cb = new Picked();
        // With multiple mode and one image type, the chooser should wrap a pick intent that keeps
        // that type and allows several files.
        Intent chooser = open(a, cb, new Params(MODE_OPEN_MULTIPLE, false, "image/*"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri file = Uri.parse("content://docs/1");
        // A single pick arrives through the result's data URI and should reach the page as a
        // one-element array.
        shadowOf(a).receiveResult(chooser, RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, cb.uris);
    }

    @Test
    public void cancelledReplacedFailedAndMultiplePicksAnswerThePage() throws Exception {
        MainActivity a = TestShell.start(null);
        Picked replaced = new Picked();
        Picked cancelled = new Picked();
        // Opening a second chooser while the first is pending must answer the first callback with
        // null, so the page is not left waiting.
        open(a, replaced, new Params(MODE_OPEN, false));
        Intent chooser = open(a, cancelled, new Params(MODE_OPEN, false));
        assertTrue(replaced.answered);
        assertNull(replaced.uris);
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(a).receiveResult(chooser, RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.uris);

        Picked many = new Picked();
        chooser = open(a, many, new Params(MODE_OPEN_MULTIPLE, false));
        Uri one = Uri.parse("content://docs/1");
        Uri two = Uri.parse("content://docs/2");
        // Several picks come back through ClipData rather than the data URI, and the page should
        // get them in clip order.
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(chooser, RESULT_OK, data);
        assertArrayEquals(new Uri[]{one, two}, many.uris);

        // Once activities are checked, nothing resolves the chooser, so showing it fails. The
        // client must then return false and still answer the callback with null.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Picked failed = new Picked();
        assertFalse(a.chromeClient.onShowFileChooser(a.shell.webView, failed, new Params(MODE_OPEN, false)));
        assertTrue(failed.answered);
        assertNull(failed.uris);
    }

    @Test
    public void cameraIsOfferedOnlyWithPermissionAndAnswersWhenNothingWasPicked() throws Exception {
        MainActivity a = TestShell.start(null);
        Picked nothing = new Picked();
        Intent chooser = open(a, nothing, new Params(MODE_OPEN, false, "image/*"));
        // Without the camera permission, no capture intent is added, even for an image type.
        assertNull(cameraOffered(chooser));
        // A successful result with no data and no pending photo still answers the page, with null.
        shadowOf(a).receiveResult(chooser, RESULT_OK, null);
        assertTrue(nothing.answered);
        assertNull(nothing.uris);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, a PDF-only request without capture gets no camera, but an
        // image type does.
        assertNull(cameraOffered(open(a, new Picked(), new Params(MODE_OPEN, false, "application/pdf"))));
        assertNotNull(cameraOffered(open(a, new Picked(), new Params(MODE_OPEN, false, "image/png"))));
        Picked shot = new Picked();
        // The capture flag adds the camera even when the accepted type is not an image.
        chooser = open(a, shot, new Params(MODE_OPEN, true, "application/pdf"));
        Intent camera = cameraOffered(chooser);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to a URI under the app's own fileprovider authority.
        assertEquals(a.getPackageName() + ".fileprovider", photo.getAuthority());
        // A successful result with an empty intent means the photo was taken, so the page receives
        // that output URI.
        shadowOf(a).receiveResult(chooser, RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{photo}, shot.uris);
    }
}

/*
 * Tests how the activity's chrome client turns web permission requests, geolocation prompts and
 * downloads into Android runtime permission requests, and how it passes the answers back. Req and
 * Geo record what the activity grants or denies, and the activity's shadow captures the last
 * runtime request. answer plays the person's reply: it grants or denies those permissions on the
 * application shadow, then calls onRequestPermissionsResult. The dialog and toast shadows then
 * show the denial message and its settings button, and declareOnly rewrites the declared
 * permissions to show that undeclared ones are not requested.
 */
package quamenix.noorzendegi.ir;

import static android.Manifest.permission.*;
import static android.webkit.PermissionRequest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String SITE = "https://noorzendegi.ir/";

    /**
     * A PermissionRequest that reports the site origin and the given resources. It records the
     * grant array or a deny call, so a test can see which one the activity chose; granted stays
     * null until grant runs.
     */
    static class Req extends PermissionRequest {
        final String[] res;
        String[] granted;
        boolean denied;
        Req(String... res) { this.res = res; }
        @Override public Uri getOrigin() { return Uri.parse(SITE); }
        @Override public String[] getResources() { return res; }
        @Override public void grant(String[] r) { granted = r; }
        @Override public void deny() { denied = true; }
    }

    /**
     * Records the allow flag passed to invoke; null means the activity never answered.
     */
    static class Geo implements GeolocationPermissions.Callback {
        Boolean allow;
        @Override public void invoke(String origin, boolean allow, boolean retain) { this.allow = allow; }
    }

    /**
     * Returns the last runtime permission request the activity made, or null if there is none.
     * Tests compare identities with it to prove that no new request was made.
     */
    private static PermissionsRequest last(MainActivity a) {
        return shadowOf(a).getLastRequestedPermission();
    }

    private static String[] asked(MainActivity a) {
        return last(a).requestedPermissions;
    }

    /** The person answers the last runtime permission request. */
    private static void answer(MainActivity a, boolean granted) {
        // Every result gets the same value, so a reply is either all granted or all denied. The
        // application's permission state is updated first, so the activity's own permission checks
        // agree with the reply.
        PermissionsRequest r = last(a);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        // Runs any follow-up the result handler posted, such as the denial dialog, before the test
        // asserts.
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static CharSequence dialogMessage() {
        // Returns the message text of the latest dialog; it throws if no dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText();
    }

    /**
     * Clicks the positive button of the latest AlertDialog, which is the open-settings action in
     * these tests.
     */
    private static void openSettingsFromDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Replaces the permissions the package manager reports as declared for this app; only requests
     * made afterwards are affected.
     */
    private static void declareOnly(MainActivity a, String... permissions) {
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).requestedPermissions = permissions;
    }

    /**
     * Starts a 10-byte PDF download through the WebView's download listener, then idles 3000 ms so
     * any delayed permission prompt has time to appear.
     */
    private static void download(MainActivity a) {
        shadowOf(a.shell.webView).getDownloadListener()
                .onDownloadStart(SITE + "a.pdf", "UA", null, "application/pdf", 10);
        idle(3000);
    }

    @Test
    public void pageCameraRequestIsGrantedWhenThePersonAllows() throws Exception {
        MainActivity a = TestShell.start(null);
        // Video capture maps to the CAMERA runtime permission. Once the person grants it, the page
        // receives exactly the resources it asked for.
        Req req = new Req(RESOURCE_VIDEO_CAPTURE);
        a.chromeClient.onPermissionRequest(req);
        assertArrayEquals(new String[]{CAMERA}, asked(a));
        answer(a, true);
        assertArrayEquals(req.res, req.granted);
        assertFalse(req.denied);
    }

    @Test
    public void refusedMediaIsDeniedWithAMessageThatOpensSettings() throws Exception {
        MainActivity a = TestShell.start(null);
        // When audio plus video is refused, the page request is denied and never granted, and the
        // dialog shows the camera message. Its positive button opens this app's details page in
        // settings.
        Req camera = new Req(RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE);
        a.chromeClient.onPermissionRequest(camera);
        answer(a, false);
        assertTrue(camera.denied);
        assertNull(camera.granted);
        assertEquals(a.getString(R.string.permission_denied_camera), dialogMessage());
        openSettingsFromDialog();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        // Audio alone gets the microphone message. checkActivities(true) makes starting an
        // activity that nothing resolves fail, so opening settings falls back to the help toast.
        Req mic = new Req(RESOURCE_AUDIO_CAPTURE);
        a.chromeClient.onPermissionRequest(mic);
        answer(a, false);
        assertTrue(mic.denied);
        assertEquals(a.getString(R.string.permission_denied_microphone), dialogMessage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openSettingsFromDialog();
        assertEquals(a.getString(R.string.permission_denied_help), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksOnlyForWhatThePageNeedsAndTheManifestDeclares() throws Exception {
        MainActivity a = TestShell.start(null);
        // Audio capture asks for RECORD_AUDIO and MODIFY_AUDIO_SETTINGS. If the page cancels
        // before the reply, a later refusal neither denies the request nor shows a dialog.
        Req audio = new Req(RESOURCE_AUDIO_CAPTURE);
        a.chromeClient.onPermissionRequest(audio);
        assertArrayEquals(new String[]{RECORD_AUDIO, MODIFY_AUDIO_SETTINGS}, asked(a));
        a.chromeClient.onPermissionRequestCanceled(audio);
        answer(a, false);
        assertFalse(audio.denied);
        assertNull(ShadowDialog.getLatestDialog());

        // Protected media and MIDI sysex are granted without a runtime request. An unknown
        // resource is denied, also without one, so the last request is unchanged.
        PermissionsRequest before = last(a);
        Req media = new Req(RESOURCE_PROTECTED_MEDIA_ID, RESOURCE_MIDI_SYSEX);
        a.chromeClient.onPermissionRequest(media);
        assertArrayEquals(media.res, media.granted);
        Req unknown = new Req("android.webkit.resource.UNKNOWN");
        a.chromeClient.onPermissionRequest(unknown);
        assertTrue(unknown.denied);
        assertSame(before, last(a));

        // With only INTERNET and RECORD_AUDIO declared, the audio request leaves out
        // MODIFY_AUDIO_SETTINGS.
        declareOnly(a, INTERNET, RECORD_AUDIO);
        a.chromeClient.onPermissionRequest(new Req(RESOURCE_AUDIO_CAPTURE));
        assertArrayEquals(new String[]{RECORD_AUDIO}, asked(a));
    }

    @Test
    public void siteGetsLocationWhenThePersonAllows() throws Exception {
        MainActivity a = TestShell.start(null);
        // A location prompt from the site asks for both fine and coarse location, and once they
        // are granted it answers allow.
        Geo geo = new Geo();
        a.chromeClient.onGeolocationPermissionsShowPrompt(SITE, geo);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked(a));
        answer(a, true);
        assertEquals(Boolean.TRUE, geo.allow);
    }

    @Test
    public void locationIsDeniedWhenRefusedForeignOrUndeclared() throws Exception {
        MainActivity a = TestShell.start(null);
        // A refusal answers false and shows the location message.
        Geo refused = new Geo();
        a.chromeClient.onGeolocationPermissionsShowPrompt(SITE, refused);
        answer(a, false);
        assertEquals(Boolean.FALSE, refused.allow);
        assertEquals(a.getString(R.string.permission_denied_location), dialogMessage());

        // A prompt from another origin, and a prompt from the site after location is removed from
        // the declared permissions, are both answered false right away, with no new runtime
        // request.
        PermissionsRequest before = last(a);
        Geo foreign = new Geo();
        a.chromeClient.onGeolocationPermissionsShowPrompt("https://elsewhere.example/", foreign);
        assertEquals(Boolean.FALSE, foreign.allow);
        declareOnly(a, INTERNET, CAMERA);
        Geo undeclared = new Geo();
        a.chromeClient.onGeolocationPermissionsShowPrompt(SITE, undeclared);
        assertEquals(Boolean.FALSE, undeclared.allow);
        assertSame(before, last(a));
    }

    @Test
    public void notificationsAreAskedOnceAfterTheFirstPage() throws Exception {
        // With push enabled, notifications are requested 2500 ms after the first page finishes.
        // After a refusal, a download does not ask again.
        MainActivity a = TestShell.start("{\"startUrl\":\"" + SITE + "\",\"pushEnabled\":true}");
        WebView web = a.shell.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, SITE);
        idle(2500);
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, asked(a));
        answer(a, false);
        PermissionsRequest asked = last(a);
        download(a);
        assertSame(asked, last(a));
    }

    @Test
    public void downloadsAskForNotificationsOnceWhenPushIsOff() throws Exception {
        // With push off, no request follows the first page even after 3000 ms. The first download
        // asks for notifications, and after a refusal the next download does not.
        MainActivity a = TestShell.start(null);
        WebView web = a.shell.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, SITE);
        idle(3000);
        assertNull(last(a));
        download(a);
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, asked(a));
        answer(a, false);
        PermissionsRequest asked = last(a);
        download(a);
        assertSame(asked, last(a));
    }
}

/*
 * Robolectric tests of the shell's page dialogs. Alerts, confirms, prompts and before-unload
 * prompts from the chrome client, and HTTP auth requests from the web view client, each open a
 * dialog that is not cancellable. The positive button confirms the page's result, and the negative
 * button or a dismiss cancels it. While the activity is finishing, no dialog opens and the page is
 * answered at once.
 */
package quamenix.noorzendegi.ir;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.webview.ShellWebChromeClient;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    static final String URL = "https://noorzendegi.ir/";

    /**
     * A handler subclass that records user:password on proceed and cancel on cancel.
     */
    static final class Auth extends HttpAuthHandler {
        String answer;

        @Override
        public void proceed(String user, String password) {
            answer = user + ":" + password;
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    MainActivity activity;
    ShellWebChromeClient chrome;
    WebView web;
    /**
     * JUnit builds a new instance for each test, so every test gets two unanswered results.
     */
    JsPromptResult first = answer();
    JsPromptResult second = answer();

    @Before
    public void start() throws Exception {
        activity = TestShell.start(null);
        chrome = activity.chromeClient;
        web = activity.shell.webView;
    }

    @Test
    public void alertConfirmsOnOkAndCancelsWhenDismissed() {
        chrome.onJsAlert(web, URL, "Hi", first);
        press(shown("Hi"), BUTTON_POSITIVE);
        chrome.onJsAlert(web, URL, "Hi", second);
        // Dismissing without a button counts as a cancel.
        shown("Hi").dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(first.getResult());
        assertTrue(shadowOf(second).wasCancelled());
    }

    @Test
    public void confirmAnswersOkOrCancel() {
        chrome.onJsConfirm(web, URL, "Sure?", first);
        press(shown("Sure?"), BUTTON_POSITIVE);
        chrome.onJsConfirm(web, URL, "Sure?", second);
        press(shown("Sure?"), BUTTON_NEGATIVE);
        assertTrue(first.getResult());
        assertTrue(shadowOf(second).wasCancelled());
    }

    @Test
    public void promptShowsTheDefaultAndReturnsTheTypedText() {
        chrome.onJsPrompt(web, URL, "Name?", "Ali", first);
        AlertDialog dialog = shown("Name?");
        EditText input = (EditText) content(dialog);
        assertEquals("Ali", input.getText().toString());
        // The typed text, not the default, is what the page receives.
        input.setText("Sara");
        press(dialog, BUTTON_POSITIVE);
        chrome.onJsPrompt(web, URL, "Name?", "Ali", second);
        press(shown("Name?"), BUTTON_NEGATIVE);
        assertEquals("Sara", first.getStringResult());
        assertTrue(shadowOf(second).wasCancelled());
    }

    @Test
    public void beforeUnloadLeavesOrStays() {
        chrome.onJsBeforeUnload(web, URL, "Unsaved", first);
        AlertDialog dialog = shown("Unsaved");
        // Before-unload labels its buttons with the leave and stay strings.
        assertEquals(activity.getString(R.string.leave), dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.stay), dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        press(dialog, BUTTON_POSITIVE);
        chrome.onJsBeforeUnload(web, URL, "Unsaved", second);
        press(shown("Unsaved"), BUTTON_NEGATIVE);
        assertTrue(first.getResult());
        assertTrue(shadowOf(second).wasCancelled());
    }

    @Test
    public void finishingActivityAnswersAtOnceWithoutDialog() {
        activity.finish();
        chrome.onJsAlert(web, URL, "m", first);
        chrome.onJsBeforeUnload(web, URL, "m", second);
        // A finishing activity cancels the alert but confirms before-unload, so the page may still
        // leave.
        assertTrue(shadowOf(first).wasCancelled());
        assertTrue(second.getResult());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void httpAuthAsksForUserAndPasswordUnderTheHostRealmOrAppName() {
        Auth proceed = new Auth(), cancelled = new Auth();
        // The title is the host when given, otherwise the realm, otherwise the app name; the
        // form's first field is the user name and the second the password.
        AlertDialog dialog = auth(proceed, "noorzendegi.ir", "Members");
        assertEquals("noorzendegi.ir", title(dialog));
        ViewGroup form = (ViewGroup) content(dialog);
        ((EditText) form.getChildAt(0)).setText("ali");
        ((EditText) form.getChildAt(1)).setText("secret");
        press(dialog, BUTTON_POSITIVE);
        assertEquals("ali:secret", proceed.answer);
        dialog = auth(cancelled, null, "Members");
        assertEquals("Members", title(dialog));
        press(dialog, BUTTON_NEGATIVE);
        assertEquals("cancel", cancelled.answer);
        assertEquals(activity.getString(R.string.app_name), title(auth(new Auth(), null, null)));
    }

    /** The page's side: getResult() is true once confirmed; Robolectric's shadow records a cancel. */
    private static JsPromptResult answer() {
        return new JsPromptResult(result -> { });
    }

    private AlertDialog auth(Auth handler, String host, String realm) {
        // HTTP auth goes through the web view client, not the chrome client.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, host, realm);
        return shown(null);
    }

    /** The latest dialog, with the page's message; not cancellable (so not by a tap outside). */
    private static AlertDialog shown(String message) {
        // Runs posted work so the dialog is shown before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        if (message != null) {
            assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        // The click goes through the real button, and the looper is idled so the click's posted
        // work runs.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Object content(AlertDialog dialog) {
        // androidx.appcompat.R.id.custom is the frame that holds the view given to setView.
        return ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    private static String title(AlertDialog dialog) {
        // alertTitle is the AppCompat dialog's title view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}

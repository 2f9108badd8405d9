/*
 * Starts the activity online with the shipped config and checks that it loads the expected start
 * URL with the error screen hidden.
 */
package quamenix.noorzendegi.ir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnTheShippedStartUrl() throws Exception {
        MainActivity activity = TestShell.start(null);
        assertEquals("https://noorzendegi.ir/", shadowOf(activity.shell.webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.shell.errorView.getVisibility());
    }
}

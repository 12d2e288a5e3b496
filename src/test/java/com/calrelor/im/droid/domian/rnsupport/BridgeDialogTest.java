/*
 * Checks the dialog and helper calls of the bridge, with a page of entry point 500 opened before
 * each test. The calls cover the confirm alert, the button alert and the input alert shown as
 * tagged DialogFragments, the HUD drawn in the page's window, clipboard copy and paste, the
 * dialer, events relayed between pages, and a message sent over the web socket. The button alerts
 * leave the promise open until a button is clicked, so tests find the fragment by tag, click, and
 * then read the answer. shows walks a view tree looking for a text.
 */
package com.calrelor.im.droid.domian.rnsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.WebSocketHandler;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.hb.dialog.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Dialogs and helpers the pages ask the app for. */
@RunWith(RobolectricTestRunner.class)
public class BridgeDialogTest extends BridgeTestSupport {

    /**
     * Dialog fragments are looked up in this page's fragment manager.
     */
    private RnActivity page;

    @Before
    public void onPage() {
        page = openPage(500);
    }

    /**
     * Depth-first search: true if the view is a TextView whose text equals the given text exactly,
     * otherwise a search of a ViewGroup's children; for any other view the loop condition fails at
     * once.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private View alert(String tag) {
        // findFragmentByTag gives null when no such dialog is shown, so requireView then fails the
        // test.
        return ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    @Test
    public void alertMessageShowsTheMessage() {
        call(bridge::alertMessage, map("msg", "Saved"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // alertMessage uses a ConfirmDialog rather than a fragment, so it is found as the latest
        // shown dialog.
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "Saved"));
    }

    @Test
    public void alertViewAnswersTheButtonPressed() {
        Answer answer = call(bridge::alertView, map("title", "Delete?", "commit", "Delete"));
        View view = alert("imdAlertTip");
        assertEquals("Delete?", ((TextView) view.findViewById(R.id.title_textView)).getText().toString());
        // Nothing is settled until a button is pressed.
        assertEquals(0, answer.settled);
        view.findViewById(R.id.commit_button).performClick();
        assertTrue(answer.map().getBoolean("commit"));

        // A second alert with only a message uses the same tag; pressing cancel answers cancel
        // true.
        answer = call(bridge::alertView, map("message", "Leave?"));
        alert("imdAlertTip").findViewById(R.id.cancel_button).performClick();
        assertTrue(answer.map().getBoolean("cancel"));
    }

    @Test
    public void alertInputViewStartsEmptyAndAnswersTheInput() {
        Answer answer = call(bridge::alertInputView, map("title", "Rename"));
        EditText input = alert("imdAlertEdit").findViewById(R.id.editText);
        // Without an editText value the field starts empty, and commit answers the empty string.
        assertEquals("", input.getText().toString());
        alert("imdAlertEdit").findViewById(R.id.commit_button).performClick();
        assertEquals("", answer.map().getString("editText"));

        // The answer carries what the field holds when commit is pressed, here New after the text
        // is replaced.
        answer = call(bridge::alertInputView, map("editText", "Old"));
        input = alert("imdAlertEdit").findViewById(R.id.editText);
        input.setText("New");
        alert("imdAlertEdit").findViewById(R.id.commit_button).performClick();
        assertTrue(answer.map().getBoolean("commit"));
        assertEquals("New", answer.map().getString("editText"));
    }

    @Test
    public void hudShowsUntilDismissedAndRefusesUnknownTypes() {
        View decor = page.getWindow().getDecorView();
        // Type 4 is accepted, and its message is drawn in the page's own decor view, not in a
        // dialog window.
        assertTrue(call(bridge::showHUDView, map("message", "Saving", "type", 4)).map().getBoolean("success"));
        assertTrue(shows(decor, "Saving"));

        call(bridge::dismissHUDView, null);
        assertFalse(shows(decor, "Saving"));
        // An unknown type such as 9 is rejected exactly once with type is not support.
        Answer unknown = call(bridge::showHUDView, map("type", 9));
        assertEquals(1, unknown.settled);
        assertEquals("type is not support", unknown.message);
    }

    @Test
    public void copiedTextCanBePastedBack() {
        call(bridge::copyToNativeClipboard, map("text", "hello"));
        // getNativeClipboard is called with a map because it is one of the calls that reject
        // without a body.
        assertEquals("hello", call(bridge::getNativeClipboard, map()).map().getString("data"));
    }

    @Test
    public void callPhoneOpensTheDialerWithTheNumber() {
        // callPhone only opens the dialer with a tel: URI built from the number.
        call(bridge::callPhone, map("number", "123"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
    }

    @Test
    public void eventFromOnePageReachesThePages() {
        // The map given is passed on under data in the IMDEventRNToNativeToRN event.
        call(bridge::eventRNToNativeToRN, map("name", "refresh"));
        assertEquals("refresh", lastEvent("IMDEventRNToNativeToRN").getMap("data").getString("name"));
    }

    @Test
    public void socketMessageReachesTheServerWhoseAnswerIsToldToPages() throws Exception {
        // The socket is started before sending; the same text comes back asynchronously, so
        // awaitEvent waits for SocketDashboardOnMsg and reads it under the android key.
        WebSocketHandler.getInstance(Constants.websocket, App.getInstance()).socketInit();
        call(bridge::sendMessageToSocket, map("msg", "{\"type\":\"ping\"}"));
        assertEquals("{\"type\":\"ping\"}", awaitEvent("SocketDashboardOnMsg").getString("android"));
        assertFalse(page.isFinishing());
    }
}

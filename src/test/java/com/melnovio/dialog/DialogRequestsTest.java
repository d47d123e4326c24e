/*
 * Drives the dialog manager through each kind of request with a real activity, idling the main
 * looper by hand. Every listener callback lands in one Recorder, which appends a short token to
 * heard, and each test ends by comparing that token sequence. Requests are added for the single
 * owner made active in setUp. The show, latest and click helpers idle the looper after each step,
 * because dialogs come up through posted work. ShadowDialog's latest dialog is taken as the one on
 * screen.
 */
package com.melnovio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melnovio.browser.common.PasswordStorage;
import com.melnovio.browser.common.SharedPreferencesPasswordStorage;
import com.melnovio.dialog.request.AuthenticationRequest;
import com.melnovio.dialog.request.BaseContextMenuRequest;
import com.melnovio.dialog.request.CertificateRequest;
import com.melnovio.dialog.request.ConfirmDownloadRequest;
import com.melnovio.dialog.request.ConfirmRequest;
import com.melnovio.dialog.request.ConfirmationRequest;
import com.melnovio.dialog.request.ContextMenuRequest;
import com.melnovio.dialog.request.GeolocationPermissionRequest;
import com.melnovio.dialog.request.JsAlertRequest;
import com.melnovio.dialog.request.JsConfirmRequest;
import com.melnovio.dialog.request.JsPromptRequest;
import com.melnovio.dialog.request.PermissionRequest;
import com.melnovio.dialog.request.SecurityWarningRequest;
import com.melnovio.videomax.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogRequestsTest {

    /** Records what each listener hears, the way the web view's callbacks would act on it. */
    class Recorder implements JsAlertRequest.Listener, ConfirmRequest.Listener, JsPromptRequest.Listener,
            AuthenticationRequest.Listener, SecurityWarningRequest.Listener, CertificateRequest.Listener,
            PermissionRequest.Listener, ConfirmationRequest.Listener, ConfirmDownloadRequest.Listener,
            BaseContextMenuRequest.OnMenuItemClickListener {
        /**
         * Each token names the callback together with any value it carries, so a test can tell
         * which button and listener fired; onConfirm is overloaded by parameter, giving a prompt
         * value and the remove-file choice their own tokens.
         */
        public void onCancel(DialogRequest dialog) { heard.add("cancel"); }
        public void onOK() { heard.add("ok"); }
        public void onConfirm() { heard.add("confirm"); }
        public void onConfirm(String value) { heard.add("prompt:" + value); }
        public void onConfirm(boolean removeFile) { heard.add("remove:" + removeFile); }
        public void onLogin(String username, String password) { heard.add("login:" + username + "/" + password); }
        public void onAllow() { heard.add("allow"); }
        public void onDeny() { heard.add("deny"); }
        /**
         * The confirmation listener's two buttons are recorded as resend and dontResend, matching
         * the resubmit-warning strings the test shows the dialog with.
         */
        public void onPositiveButtonClick() { heard.add("resend"); }
        public void onNegativeButtonClick() { heard.add("dontResend"); }
        public void onMenuItemClick(int index) { heard.add("item:" + index); }
        // As AndroidWebViewClient's SSL listener: the certificate viewer returns to the warning.
        public void onShowCertificate() { manager.addDialogRequest(activity, owner, new CertificateRequest(certificate, this)); }
        /**
         * Closing the certificate queues a fresh warning for the same error with this recorder, so
         * the user is back on the warning and its proceed or cancel still reaches heard.
         */
        public void onShowCertificateDone() { manager.addDialogRequest(activity, owner, new SecurityWarningRequest(sslError, this)); }
    }

    private final List<String> heard = new ArrayList<>();
    private final Recorder recorder = new Recorder();
    private final DialogManager manager = new DialogManager();
    /**
     * The queue test makes a second anonymous owner for a request that removing this owner's
     * requests must leave alone.
     */
    private final DialogManager.DialogOwner owner = new DialogManager.DialogOwner() {};
    /**
     * The issued-to name carries bank.test, which the SSL test expects to see in the certificate
     * viewer.
     */
    private final SslCertificate certificate = new SslCertificate("CN=bank.test, O=Bank, OU=Web",
            "CN=Test CA, O=CA Inc, OU=Roots", new Date(0), new Date(4102444800000L));
    /**
     * The SSL test builds each warning dialog from this untrusted-certificate error.
     */
    private final SslError sslError = new SslError(SslError.SSL_UNTRUSTED, certificate, "https://bank.test/");
    private DialogHostActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
        // The owner is made active before any request is added, and every helper below adds its
        // requests under this owner.
        manager.setActiveDialogOwner(owner);
    }

    private AlertDialog show(DialogRequest request) {
        manager.addDialogRequest(activity, owner, request);
        // Returns the dialog only after the looper has run, so callers can read its views at once.
        return latest();
    }

    private AlertDialog latest() {
        // The cast assumes that every request in these tests builds a support AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int which) {
        // Always clicks on the newest dialog; idling afterwards lets the dismissal finish and the
        // next queued request come up before the caller checks.
        latest().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given type in tree order, or null when
     * the subtree holds none; the prompt's input field is found this way, without an id.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void queueShowsOneDialogAtATimeAndCancelsTheOwnersDialogOnRemoval() {
        JsAlertRequest first = new JsAlertRequest("a.test", "one", recorder);
        JsAlertRequest second = new JsAlertRequest("a.test", "two", recorder);
        JsAlertRequest foreign = new JsAlertRequest("b.test", "other", recorder);
        show(first);
        manager.addDialogRequest(activity, owner, second);
        manager.addDialogRequest(activity, new DialogManager.DialogOwner() {}, foreign);
        // The second request for the same owner waits in the queue while the first is showing.
        assertTrue(first.isDialogShowing());
        assertFalse(second.isDialogShowing());

        // Confirming the first alert reports ok and brings up the queued second request.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.isDialogShowing());
        assertTrue(second.isDialogShowing());

        // Removing the owner's requests cancels its showing dialog, which is why the only tokens
        // are ok and then one cancel; the foreign request is not showing afterwards and adds no
        // token.
        manager.removeDialogRequests(owner);
        latest();
        assertFalse(second.isDialogShowing());
        assertFalse(foreign.isDialogShowing());
        assertEquals(Arrays.asList("ok", "cancel"), heard);
    }

    @Test
    public void queueGoesOnWhenDialogsAreShownAgainAfterOneWasDismissedWhileHeld() {
        JsAlertRequest second = new JsAlertRequest("a.test", "two", recorder);
        show(new JsAlertRequest("a.test", "one", recorder));
        // While dialogs are held, the first alert is still dismissed by its button, and the second
        // request is added while nothing may be shown.
        manager.setShowDialogs(false);
        click(DialogInterface.BUTTON_POSITIVE);
        manager.addDialogRequest(activity, owner, second);
        // Turning display back on must take up the queue, even though the dismissal happened while
        // dialogs were held.
        manager.setShowDialogs(true);
        latest();
        assertTrue(second.isDialogShowing());
    }

    @Test
    public void javaScriptDialogsAnswerThePage() {
        show(new JsConfirmRequest("a.test", "sure?", recorder));
        click(DialogInterface.BUTTON_POSITIVE);
        show(new JsConfirmRequest("a.test", "sure?", recorder));
        click(DialogInterface.BUTTON_NEGATIVE);

        // The prompt opens with the page's default value in its input field, and confirming sends
        // the edited text.
        AlertDialog prompt = show(new JsPromptRequest("a.test", "name?", "anna", recorder));
        EditText input = find(prompt.getWindow().getDecorView(), EditText.class);
        assertEquals("anna", input.getText().toString());
        input.setText("bert");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("confirm", "cancel", "prompt:bert"), heard);
    }

    @Test
    public void httpAuthLoginSavesThePasswordAndPrefillsTheNextDialog() throws Exception {
        // The storage is set once per process; this test's one is dropped again below so that
        // later tests can set their own.
        Field instance = PasswordStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The storage is built on the activity's preferences, and the next dialog's prefilled
        // fields are read from the same storage.
        PasswordStorage.init(new SharedPreferencesPasswordStorage(activity));
        AlertDialog dialog = show(new AuthenticationRequest("auth.test", "Members", false, recorder));
        ((EditText) dialog.findViewById(R.id.authentication_username)).setText("anna");
        ((EditText) dialog.findViewById(R.id.authentication_password)).setText("pw1");
        ((CheckBox) dialog.findViewById(R.id.authentication_save_password)).setChecked(true);
        // Confirming with the save box ticked reports the login and stores it for this host and
        // realm.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("login:anna/pw1"), heard);

        // A second request for the same host and realm comes up with both fields filled from the
        // saved entry.
        dialog = show(new AuthenticationRequest("auth.test", "Members", false, recorder));
        assertEquals("anna", ((EditText) dialog.findViewById(R.id.authentication_username)).getText().toString());
        assertEquals("pw1", ((EditText) dialog.findViewById(R.id.authentication_password)).getText().toString());
        instance.set(null, null);
    }

    @Test
    public void sslWarningShowsTheCertificateAndReturnsBeforeProceedOrCancel() {
        show(new SecurityWarningRequest(sslError, recorder));
        // The warning's neutral button reaches the recorder's onShowCertificate, which queues the
        // certificate viewer.
        click(DialogInterface.BUTTON_NEUTRAL);
        TextView issuedTo = (TextView) latest().findViewById(R.id.show_certificate_dialog_issued_to);
        assertTrue(issuedTo.getText().toString().contains("bank.test"));

        // Closing the viewer runs onShowCertificateDone, so the newest dialog is a fresh warning,
        // which has no issued-to field.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latest().findViewById(R.id.show_certificate_dialog_issued_to) == null);
        // Proceeding on that warning reports confirm; viewing the certificate adds no token of its
        // own.
        click(DialogInterface.BUTTON_POSITIVE);
        show(new SecurityWarningRequest(sslError, recorder));
        // The negative button on a new warning reports cancel, completing the confirm, cancel
        // sequence.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("confirm", "cancel"), heard);
    }

    @Test
    public void permissionResubmissionAndRemoveDownloadButtonsReachTheirListeners() {
        show(new GeolocationPermissionRequest("https://maps.test", recorder));
        // The positive and negative buttons of the location request map to allow and deny.
        click(DialogInterface.BUTTON_POSITIVE);
        show(new GeolocationPermissionRequest("https://maps.test", recorder));
        click(DialogInterface.BUTTON_NEGATIVE);

        show(new ConfirmationRequest(R.string.web_resend_data_warning_dialog_title,
                R.string.web_resend_data_warning_dialog_message, recorder));
        click(DialogInterface.BUTTON_POSITIVE);
        show(new ConfirmationRequest(R.string.web_resend_data_warning_dialog_title,
                R.string.web_resend_data_warning_dialog_message, recorder));
        click(DialogInterface.BUTTON_NEGATIVE);

        show(new ConfirmDownloadRequest("Delete", "video.mp4", recorder));
        click(DialogInterface.BUTTON_POSITIVE);
        // The same delete confirmation passes true when its remove-file box is ticked; the
        // unticked one before it passed false.
        AlertDialog dialog = show(new ConfirmDownloadRequest("Delete", "video.mp4", recorder));
        ((CheckBox) dialog.findViewById(R.id.cb_confirm_remove_file)).setChecked(true);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("allow", "deny", "resend", "dontResend", "remove:false", "remove:true"), heard);
    }

    @Test
    public void contextMenuItemClickGivesItsIndex() {
        ArrayList<ContextMenuRequest.ActionMenu> menus = new ArrayList<>();
        menus.add(new ContextMenuRequest.ActionMenu("Open", 1));
        menus.add(new ContextMenuRequest.ActionMenu("Copy link", 2));
        AlertDialog dialog = show(new ContextMenuRequest(menus, recorder, recorder));
        // Clicks list position 1 with id 1 and no view; the listener receives 1, and the menu has
        // closed after the click.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("item:1"), heard);
        assertFalse(dialog.isShowing());
    }
}

/*
 * Drives the forgotten-password screen against StubServer for both kinds of account, then checks
 * the outcome on the server and by logging in again. The phone path waits for the app to fill in
 * the code from the SMS; the e-mail path takes the code from StubServer.lastEmailCode(). Both then
 * submit the code with a new password. The field checks are tested to stop each bad input before
 * any server call.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.utils.EncodeHandler;
import com.ralledex.stubserver.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4: reset the password from the login screen's "forgot password" link. */
public class AccountPasswordTest extends AppTestBase {

    /**
     * Reaches the screen the way a user does, through the link on a new login screen.
     */
    private PasswordActivity_ open() {
        click(launch(LoginActivity_.class), R.id.text_forget_password);
        return follow(PasswordActivity_.class);
    }

    private static void type(PasswordActivity_ screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void confirm(PasswordActivity_ screen, String code, String password, String again) {
        type(screen, R.id.editVerificationCode, code);
        type(screen, R.id.editPassword, password);
        type(screen, R.id.editConfirmPassword, again);
        click(screen, R.id.btnConfirm);
    }

    /**
     * The server keeps the encoded form, so tests compare it with EncodeHandler.encode of the
     * plain text.
     */
    private String storedPassword(int userId) {
        synchronized (server.store()) {
            return server.store().users.get(userId).password;
        }
    }

    /** Logs in on a new login screen; true when it opened the main screen, else the toast shows. */
    private boolean logsIn(String account, String password) {
        LoginActivity_ screen = launch(LoginActivity_.class);
        ((EditText) screen.findViewById(R.id.textAccount)).setText(account);
        ((EditText) screen.findViewById(R.id.textPassword)).setText(password);
        // Clears earlier toasts so an old one can't end the wait; getTextOfLatestToast() stays
        // null until a new toast shows.
        ShadowToast.reset();
        click(screen, R.id.button_sign_in);
        // Ends on either outcome: success finishes the screen, failure shows a toast.
        waitUntil("the log-in answer", () -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return screen.isFinishing();
    }

    @Test
    public void phoneCodeFromTheSmsChangesThePassword() {
        PasswordActivity_ screen = open();
        type(screen, R.id.editAccount, StubServer.PHONE_ACCOUNT);
        click(screen, R.id.btnSendVerificationCode);
        EditText code = (EditText) screen.findViewById(R.id.editVerificationCode);
        // Waiting for four characters means the app has put the whole code from the SMS into the
        // field.
        waitUntil("the SMS code", () -> code.getText().length() == 4);
        confirm(screen, code.getText().toString(), "654321", "654321");
        waitUntil("the change", screen::isFinishing);
        assertEquals(app.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(EncodeHandler.encode("654321"), storedPassword(StubServer.PHONE_USER_ID));
        // The old password must now fail with the server's error text, and the new one must
        // succeed.
        assertFalse(logsIn(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn(StubServer.PHONE_ACCOUNT, "654321"));
    }

    @Test
    public void emailCodeFromTheServerChangesThePasswordAndTheButtonCountsDown() {
        PasswordActivity_ screen = open();
        TextView send = (TextView) screen.findViewById(R.id.btnSendVerificationCode);
        type(screen, R.id.editAccount, StubServer.EMAIL_ACCOUNT);
        send.performClick();
        // The label already shows 60 and the button is off right after the click, before the
        // server answers.
        assertEquals(String.format(app.getString(R.string.verification_code_retry), 60), send.getText().toString());
        assertFalse(send.isEnabled());
        waitUntil("the code sent", () -> app.getString(R.string.sms_verification_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        String code = server.lastEmailCode(StubServer.EMAIL_ACCOUNT);
        // After one second of looper time the label must match "Retry in [1-5]\d s", meaning any
        // count from 10 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(send.getText().toString().matches("Retry in [1-5]\\d s"));
        // Sixty more seconds end the countdown: the label is back to the send text and the button
        // works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(app.getString(R.string.send_verification_code), send.getText().toString());
        assertTrue(send.isEnabled());

        confirm(screen, code, "654321", "654321");
        waitUntil("the change", screen::isFinishing);
        assertEquals(EncodeHandler.encode("654321"), storedPassword(StubServer.EMAIL_USER_ID));
        assertFalse(logsIn(StubServer.EMAIL_ACCOUNT, StubServer.PASSWORD));
        assertTrue(logsIn(StubServer.EMAIL_ACCOUNT, "654321"));
    }

    @Test
    public void emptyOrBadFieldsAreRefusedAndAWrongCodeShowsTheServersMessage() {
        PasswordActivity_ screen = open();
        // With the account still empty, sending is refused by the screen before any request.
        click(screen, R.id.btnSendVerificationCode);
        assertEquals(app.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        // This address is refused by the screen's own format check, before any request.
        type(screen, R.id.editAccount, "fan@example");
        click(screen, R.id.btnSendVerificationCode);
        assertEquals(app.getString(R.string.account_format_error), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.editAccount, StubServer.EMAIL_ACCOUNT);
        // Each confirm below breaks one field at a time, and the toast names the check that fails:
        // code, then new password, then matching.
        confirm(screen, "", "654321", "654321");
        assertEquals(app.getString(R.string.hint_verification_code), ShadowToast.getTextOfLatestToast());
        confirm(screen, "123456", "", "");
        assertEquals(app.getString(R.string.hint_new_password), ShadowToast.getTextOfLatestToast());
        confirm(screen, "123456", "654321", "654322");
        assertEquals(app.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        // "12345x" passes every check on the screen, so only the server rejects it, with its code
        // error text.
        confirm(screen, "12345x", "654321", "654321");
        waitUntil("the error toast", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The stored password is still the encoded original, so the rejected reset changed
        // nothing.
        assertEquals(EncodeHandler.encode(StubServer.PASSWORD), storedPassword(StubServer.EMAIL_USER_ID));
    }

    @Test
    public void codeForAnUnknownEmailIsReportedAsNotSent() {
        PasswordActivity_ screen = open();
        TextView send = (TextView) screen.findViewById(R.id.btnSendVerificationCode);
        type(screen, R.id.editAccount, "nobody@example.com");
        send.performClick();
        // The server refuses an address with no account, and the app shows its send-error text.
        waitUntil("the error toast", () -> app.getString(R.string.sms_verification_code_send_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again, so the user can retry at once.
        assertTrue(send.isEnabled());
    }
}

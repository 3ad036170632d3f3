/*
 * Registers new accounts through the phone and e-mail tabs of the registration screen, then checks
 * the result both on StubServer and in the app. openRegistration() keeps the login screen and the
 * intent it sent, because the success check later hands the registration result back to that login
 * screen by hand. The login screen must then open the main screen with a session the server knows.
 * Failure tests cover the form's own checks and the server's error texts, and confirm that no
 * account is created.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.utils.EncodeHandler;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 (register by phone) and 3 (register by e-mail), from the login screen's register link. */
public class AccountRegisterTest extends AppTestBase {
    /**
     * These are a phone number and an address the server has no account for yet, so registering
     * them creates new users.
     */
    private static final String NEW_PHONE = "13900000077";
    private static final String NEW_EMAIL = "new.fan@example.com";

    /**
     * Set in openRegistration() and used in the success check, where the login screen receives the
     * result for the intent it started.
     */
    private LoginActivity_ login;
    private Intent registration;

    private RegistrationActivity_ openRegistration() {
        login = launch(LoginActivity_.class);
        click(login, R.id.textRegister);
        // Uses nextStarted() instead of follow(), because the intent itself is needed later to
        // deliver the result.
        registration = nextStarted();
        assertEquals(RegistrationActivity_.class.getName(), registration.getComponent().getClassName());
        return launch(RegistrationActivity_.class, registration);
    }

    /** The view of the tab's fragment last put in the frame. */
    private static View form(RegistrationActivity_ screen, Class<?> fragment) {
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Fails when the other tab's fragment is the one in the frame.
        assertTrue(fragment.isInstance(shown));
        return shown.getView();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void confirm(View form) {
        form.findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    /**
     * Scans every user for the account name while holding the store's lock; null means the server
     * has no such account.
     */
    private Store.User account(String userName) {
        synchronized (server.store()) {
            for (Store.User user : server.store().users.values()) {
                if (userName.equals(user.userName)) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Confirms the form with matching passwords: the server holds the account with the encoded
     * password, the registration screen closed with RESULT_OK, and the login screen then opens the
     * main screen.
     */
    private void createsTheAccountAndReturnsToMain(RegistrationActivity_ screen, View form, String userName) {
        type(form, R.id.editPassword, "abcdef");
        type(form, R.id.editConfirmPassword, "abcdef");
        confirm(form);
        // Waits first for the account on the server and then, separately, for the screen to close,
        // since both come from background work.
        waitUntil("the account", () -> account(userName) != null);
        Store.User user = account(userName);
        assertEquals(EncodeHandler.encode("abcdef"), user.password);
        waitUntil("registration to finish", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        // Registration saves the same session preferences as a log-in, so the app is signed in
        // with no separate login.
        assertEquals(user.id, (int) prefs.userId().get());
        assertEquals(user.nickName, prefs.userName().get());
        assertEquals(0, (int) prefs.loginType().get());
        assertEquals(user.userName, prefs.account().get());
        // the password is kept only in the form the server compares
        assertEquals(user.password, prefs.password().get());
        // Hands RESULT_OK to the login screen for the same intent it started, as the system would
        // when the registration screen closes; this is what makes login open the main screen.
        shadowOf(login).receiveResult(registration, Activity.RESULT_OK, null);
        follow(MainActivity_.class);
        assertTrue(login.isFinishing());
        synchronized (server.store()) {
            // The saved cookie must name a live server session of the new user.
            assertEquals(Integer.valueOf(user.id), server.store().sessions.get(prefs.cookie().get()));
        }
    }

    @Test
    public void phoneRegistrationWithTheSmsCodeCreatesTheAccount() {
        RegistrationActivity_ screen = openRegistration();
        View form = form(screen, PhoneRegisterFragment.class);
        TextView send = (TextView) form.findViewById(R.id.btnSendVerificationCode);
        EditText code = (EditText) form.findViewById(R.id.editVerificationCode);
        type(form, R.id.editAccount, NEW_PHONE);
        send.performClick();
        // Right after the click the label shows 60 and the button is off.
        assertEquals(String.format(app.getString(R.string.verification_code_retry), 60), send.getText().toString());
        assertFalse(send.isEnabled());
        // the SMS stand-in's message is read into the code field
        waitUntil("the SMS code", () -> code.getText().length() == 4);
        // By the time the code is in, the countdown is over and the button can be used again.
        assertEquals(app.getString(R.string.send_verification_code), send.getText().toString());
        assertTrue(send.isEnabled());
        createsTheAccountAndReturnsToMain(screen, form, NEW_PHONE);
    }

    @Test
    public void phoneRegistrationNeedsTheCodeAndMatchingPasswords() {
        RegistrationActivity_ screen = openRegistration();
        View form = form(screen, PhoneRegisterFragment.class);
        type(form, R.id.editAccount, NEW_PHONE);
        type(form, R.id.editPassword, "abcdef");
        type(form, R.id.editConfirmPassword, "abcdef");
        confirm(form);
        // Without a code, the form stops at the code check and sends no request.
        assertEquals(app.getString(R.string.hint_verification_code), ShadowToast.getTextOfLatestToast());
        type(form, R.id.editVerificationCode, "0000");
        // A code is now present, so the changed confirmation is the first check to fail.
        type(form, R.id.editConfirmPassword, "abcdeg");
        confirm(form);
        assertEquals(app.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        // The phone format check runs before the password match: the passwords still differ here,
        // yet the phone error is what shows.
        type(form, R.id.editAccount, "1390");
        confirm(form);
        assertEquals(app.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
        // settle() gives any stray request time to arrive before checking that no account exists.
        settle();
        assertNull(account(NEW_PHONE));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void phoneRegistrationWithAWrongCodeShowsTheServersMessage() {
        RegistrationActivity_ screen = openRegistration();
        View form = form(screen, PhoneRegisterFragment.class);
        type(form, R.id.editAccount, NEW_PHONE);
        // A five-character code passes the form and reaches the server, which rejects it with its
        // code error text.
        type(form, R.id.editVerificationCode, "12345");
        type(form, R.id.editPassword, "abcdef");
        type(form, R.id.editConfirmPassword, "abcdef");
        confirm(form);
        waitUntil("the error toast", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(account(NEW_PHONE));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emailRegistrationCreatesTheAccount() {
        RegistrationActivity_ screen = openRegistration();
        // The right radio button puts the e-mail fragment into the frame.
        click(screen, R.id.rbtn_right);
        View form = form(screen, EmailRegisterFragment.class);
        assertNotNull(form);
        // isShown() requires the form and all its parents to be visible, not just attached.
        assertTrue(form.isShown());
        type(form, R.id.editAccount, NEW_EMAIL);
        // No code is typed for e-mail registration; the address and matching passwords are enough
        // to create the account.
        createsTheAccountAndReturnsToMain(screen, form, NEW_EMAIL);
    }

    @Test
    public void emailRegistrationChecksTheFieldsAndTheServersAnswer() {
        RegistrationActivity_ screen = openRegistration();
        click(screen, R.id.rbtn_right);
        View form = form(screen, EmailRegisterFragment.class);
        confirm(form);
        assertEquals(app.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
        // An address with no @ fails the format check, after the empty field has failed its own.
        type(form, R.id.editAccount, "new.fan");
        confirm(form);
        assertEquals(app.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        // An address the server already has passes every form check, so only the server's answer
        // refuses it.
        type(form, R.id.editAccount, StubServer.EMAIL_ACCOUNT);
        type(form, R.id.editPassword, "abcdef");
        type(form, R.id.editConfirmPassword, "abcdeg");
        confirm(form);
        assertEquals(app.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        type(form, R.id.editConfirmPassword, "abcdef");
        confirm(form);
        waitUntil("the error toast", () -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // No session is saved after the refusal, so the login type stays -1.
        assertEquals(-1, (int) prefs.loginType().get());
    }
}

/*
 * Robolectric tests for the login screen: service notice, busy countdown, saved-account
 * auto-login, guest, e-mail login, register, password reset, third-party login, restore of an
 * account set for deletion, and account switch. Each test starts the game, drives the
 * DialogActivity by clicks and typing, and checks the SDK callback strings in events ("login:mode"
 * or "loginFail:message"), toasts, the fragment tag shown and the saved account. The helpers below
 * share state with SdkTestSupport through events and game.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavik.games.sdk.activity.DialogActivity;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.PrefsUtils;
import com.sylavik.games.sdk.view.LoginView;
import com.sylavik.games.sdk.widget.ConfirmView;
import com.sylavik.games.sdk.widget.CountdownView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The login screen and its ways in: guest, e-mail, register, reset, third party, restore, switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {
    /**
     * Password used for every account made through register().
     */
    static final String PWD = "pass1234";

    @Test
    public void serviceNoticeCancelFailsWithItsMessage() throws Exception {
        DialogActivity d = openWith("serviceStatus=1&serviceMessage=Maintenance", 0);
        assertNull(find(d, LoginView.class));
        assertEquals("Maintenance", text(find(d, ConfirmView.class)));
        click(d, R.id.ujoy_confirm_cancel);
        assertEquals(List.of("loginFail:Maintenance"), events);
    }

    @Test
    public void busyQueueCountsDownThenLogsInOrFailsAboveTheMaximum() throws Exception {
        DialogActivity d = openWith("queue=50", 50);
        CountdownView countdown = find(d, CountdownView.class);
        assertEquals(d.getString(R.string.ujoy_string_countdown, 5), countdown.countdownText.getText().toString());
        assertNull(find(d, LoginView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(find(d, CountdownView.class));
        assertEquals(LoginView.TAG_HOME, screen(d));

        stub("/stub/set?queue=150");
        try {
            SdkApi.fetchQueue();
            // The login must not start until the new queue value has been read.
            await(() -> LoginState.getRequestCode() == 150);
        } finally {
            // Reset in finally so later tests start with no queue.
            stub("/stub/set?queue=0");
        }
        UJoySDK.accountLogin(game);
        assertNull(find(next(game), LoginView.class));
        String hint = game.getString(R.string.ujoy_string_server_busy_hint);
        assertEquals(hint, lastToast());
        assertEquals(List.of("loginFail:" + hint), events);
    }

    @Test
    public void savedAccountLogsInWithoutTheLoginView() throws Exception {
        DialogActivity d = open();
        assertEquals(LoginView.TAG_HOME, screen(d));
        assertEquals("login:4", tap(d, R.id.ujoy_home_google));
        UJoySDK.accountLogin(game);
        d = next(game);
        await(() -> events.size() == 2);
        assertEquals("login:4", events.get(1));
        assertNull(find(d, LoginView.class));
        assertTrue(d.isFinishing());

        // A dropped token: the error is shown, the account forgotten and the login home opened.
        stub("/stub/expire?openId=" + account().getOpenId());
        UJoySDK.accountLogin(game);
        d = next(game);
        String expired = game.getString(R.string.ujoy_string_err_20004);
        await(() -> expired.equals(lastToast()));
        assertNull(account());
        assertEquals(LoginView.TAG_HOME, screen(d));
    }

    @Test
    public void firstGuestLoginShowsTheHintThenPlays() throws Exception {
        DialogActivity d = open();
        click(d, R.id.ujoy_home_guest);
        assertEquals(LoginView.TAG_GUEST_HINT, screen(d));
        assertEquals("login:1", tap(d, R.id.ujoy_guest_play));
        assertEquals(1, account().isNew());
        assertEquals(game.getString(R.string.ujoy_string_login_success), lastToast());
        assertTrue(d.isFinishing());

        // Within a day of the hint the guest button logs the same device account in at once.
        UJoySDK.switchAccount(game);
        assertEquals("login:1", tap(next(game), R.id.ujoy_home_guest));
        assertEquals(0, account().isNew());
    }

    @Test
    public void emailLoginChecksItsFieldsAndRemembersTheAccount() throws Exception {
        DialogActivity d = open();
        String email = register();
        click(d, R.id.ujoy_home_ujoy);
        assertEquals(LoginView.TAG_LOGIN, screen(d));
        tapToast(d, R.id.ujoy_login_submit, R.string.ujoy_string_login_email_pwd_empty_hint);
        type(d, R.id.ujoy_login_email, "x" + email);
        type(d, R.id.ujoy_login_pwd, PWD);
        tapToast(d, R.id.ujoy_login_submit, R.string.ujoy_string_err_20001);
        type(d, R.id.ujoy_login_email, email);
        type(d, R.id.ujoy_login_pwd, "wrong1");
        tapToast(d, R.id.ujoy_login_submit, R.string.ujoy_string_err_20002);
        type(d, R.id.ujoy_login_pwd, PWD);
        // Remember is ticked just before the successful submit, so the stored name comes from that
        // login.
        d.findViewById(R.id.ujoy_login_remember).performClick();
        assertEquals("login:0", tap(d, R.id.ujoy_login_submit));
        assertEquals(email, PrefsUtils.getString(game, "key_account_name"));
        assertEquals(email, account().getEmail());
    }

    @Test
    public void registerRefusesATakenEmailAndLogsANewOneIn() throws Exception {
        DialogActivity d = open();
        String taken = register();
        click(d, R.id.ujoy_home_ujoy);
        click(d, R.id.ujoy_login_register);
        assertEquals(LoginView.TAG_REGIST, screen(d));
        type(d, R.id.ujoy_register_email, taken);
        type(d, R.id.ujoy_register_pwd, PWD);
        tapToast(d, R.id.ujoy_register_submit, R.string.ujoy_string_err_20003);
        String email = email();
        type(d, R.id.ujoy_register_email, email);
        assertEquals("login:0", tap(d, R.id.ujoy_register_submit));
        assertEquals(email, account().getEmail());
        assertEquals(1, account().isNew());
    }

    @Test
    public void forgotPasswordResetsWithTheMailedCode() throws Exception {
        DialogActivity d = open();
        String email = register();
        click(d, R.id.ujoy_home_ujoy);
        click(d, R.id.ujoy_login_forgot);
        assertEquals(LoginView.TAG_FORGOT, screen(d));
        type(d, R.id.ujoy_forgot_email, email);
        tapToast(d, R.id.ujoy_forgot_send_code, R.string.ujoy_string_send_code_success);
        String code = new JSONObject(stub("/stub/mail?email=" + email)).getJSONObject("data").getString("code");
        type(d, R.id.ujoy_forgot_code, "x" + code);
        type(d, R.id.ujoy_forgot_new_pwd, "newpass1");
        tapToast(d, R.id.ujoy_forgot_submit, R.string.ujoy_string_err_20006);
        type(d, R.id.ujoy_forgot_code, code);
        tapToast(d, R.id.ujoy_forgot_submit, R.string.ujoy_string_modify_pwd_success);
        assertEquals(LoginView.TAG_LOGIN, screen(d));
        type(d, R.id.ujoy_login_email, email);
        type(d, R.id.ujoy_login_pwd, "newpass1");
        assertEquals("login:0", tap(d, R.id.ujoy_login_submit));
    }

    @Test
    public void thirdPartyButtonLogsInTheStandInUser() throws Exception {
        assertEquals("login:5", tap(open(), R.id.ujoy_home_naver));
        assertEquals("naver-" + LoginState.getConfig().deviceId, account().getNaverId());
    }

    @Test
    public void accountScheduledForDeletionAsksToRestore() throws Exception {
        assertEquals("login:4", tap(open(), R.id.ujoy_home_google));
        LoginTest.<String>call(cb -> SdkApi.updateAccountStatus("2", cb));
        askRestore(R.id.ujoy_confirm_cancel);
        assertEquals("loginFail:" + game.getString(R.string.ujoy_string_cancel), events.get(1));
        askRestore(R.id.ujoy_confirm_ok);
        await(() -> events.size() == 3);
        assertEquals("login:4", events.get(2));
        LoginResult again = call(cb -> SdkApi.autoLogin(4, cb));
        assertEquals(0, again.getStatus());
    }

    @Test
    public void switchAccountShowsTheLoginViewDespiteASavedAccount() throws Exception {
        tap(open(), R.id.ujoy_home_google);
        String google = account().getOpenId();
        UJoySDK.switchAccount(game);
        DialogActivity d = next(game);
        assertEquals(LoginView.TAG_HOME, screen(d));
        assertEquals(1, events.size());
        assertEquals("login:2", tap(d, R.id.ujoy_home_facebook));
        assertNotEquals(google, account().getOpenId());

        // A login asked for while the switch screen is up logs the saved account in on that screen.
        UJoySDK.switchAccount(game);
        d = next(game);
        UJoySDK.accountLogin(game);
        // The started activity's intent is delivered by hand because Robolectric does not route it
        // to the open activity.
        d.onNewIntent(shadowOf(game).getNextStartedActivity());
        await(() -> events.size() == 3);
        assertEquals("login:2", events.get(2));
        // A login view made in code attaches; an unknown action shows no screen.
        LoginView view = new LoginView(game);
        view.setActionType("none");
        game.addContentView(view, new ViewGroup.LayoutParams(1, 1));
        assertTrue(view.isAttachedToWindow());
    }

    /** Logs in again from the login home, answers the restore question with the button. */
    void askRestore(int button) throws Exception {
        UJoySDK.switchAccount(game);
        click(next(game), R.id.ujoy_home_google);
        await(() -> find(game, ConfirmView.class) != null);
        String text = text(find(game, ConfirmView.class));
        assertTrue(text, text.matches(".* in \\d+ days( \\d+ hours \\d+ minutes|  )\\. .*"));
        click(game, button);
    }

    /** Starts the game under these router settings, put back to the defaults once init read them. */
    DialogActivity openWith(String settings, int queue) throws Exception {
        stub("/stub/set?" + settings);
        try {
            startGame();
            await(() -> LoginState.getRequestCode() == queue);
        } finally {
            stub("/stub/set?serviceStatus=0&serviceMessage=&queue=0");
        }
        return next(game);
    }

    static LoginResult account() {
        return LoginManager.getInstance().getCurrentAccount();
    }

    /** A new e-mail account with password PWD on the server. */
    static String register() throws Exception {
        String email = email();
        LoginTest.<LoginResult>call(cb -> SdkApi.loginOrRegister(false, email, PWD, cb));
        return email;
    }


    /** Taps the button and answers the SDK callback that follows. */
    String tap(Activity a, int id) throws Exception {
        int n = events.size();
        ClickGuard.reset();
        click(a, id);
        await(() -> events.size() > n);
        return events.get(n);
    }

    /** Taps the button and waits for the toast with the text. */
    static void tapToast(Activity a, int id, int text) throws Exception {
        String expected = a.getString(text);
        ShadowToast.reset();
        ClickGuard.reset();
        click(a, id);
        await(() -> expected.equals(lastToast()));
    }

    /** The tag of the login screen shown. */
    static String screen(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.ujoy_fragment_login).getTag();
    }

    static String text(ConfirmView view) {
        return ((TextView) view.findViewById(R.id.ujoy_confirm_text)).getText().toString();
    }

    static <T extends View> T find(Activity a, Class<T> type) {
        return find(a.findViewById(android.R.id.content), type);
    }

    /** The top-most view of the type in the tree, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

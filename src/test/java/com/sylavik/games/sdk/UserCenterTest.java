/*
 * Drives the account features a logged-in player reaches: logout, binding Facebook or an e-mail
 * account to a guest, the user center's pages, back handling and SDK teardown. Each test logs in
 * through the real login screen and opens UserManagerActivity through UJoySDK. It clicks views,
 * waits on the public loading flag, then checks the screen and the server through SdkApi.
 * ClickGuard is reset before a repeated click so the second click is not ignored.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.activity.DialogActivity;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.model.ResultBean;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.thirdparty.StandInSignInDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Logout, bind, the user center and its pages, back handling, destroy and the login type. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestSupport {

    /** Fills and sends the register form, reached from the e-mail screen shown in the activity. */
    static void register(Activity a, String email, String password) {
        // The e-mail screen must already be showing; its register button opens the form that is
        // filled in here.
        click(a, R.id.ujoy_login_register);
        type(a, R.id.ujoy_register_email, email);
        type(a, R.id.ujoy_register_pwd, password);
        click(a, R.id.ujoy_register_submit);
    }


    /** The server's user info of the current account. */
    static ResultBean serverInfo() throws Exception {
        // Asks the server directly, so checks do not depend on the SDK's cached account.
        return call(c -> SdkApi.fetchUserInfo(false, null, null, c));
    }

    UserManagerActivity userCenter() throws Exception {
        UJoySDK.showUserCenter(game);
        UserManagerActivity center = next(game);
        // The center loads the user's info when it opens. Waiting for loading to end keeps tests
        // from reading fields before the info arrives.
        await(() -> !center.loading);
        return center;
    }

    UserManagerActivity bindPage() throws Exception {
        // Resetting ClickGuard lets bindAccount open the page again right after an earlier call.
        ClickGuard.reset();
        UJoySDK.bindAccount(game);
        return next(game);
    }

    static String page(UserManagerActivity center) {
        // The tag of the fragment in the root container names the page shown, for example "home",
        // "bind" or "modify_pwd".
        return center.getFragmentManager().findFragmentById(R.id.ujoy_fragment_user_root).getTag();
    }

    static String text(int resId) {
        return LoginState.getContext().getString(resId);
    }

    @Test
    public void logoutEndsTheLoginAndTheLoginTypeFollowsTheLogin() throws Exception {
        // With no login yet the type reads 1, the same value it returns after logout.
        assertEquals(1, UJoySDK.ujoyLoginType());
        DialogActivity dialog = open();
        click(dialog, R.id.ujoy_home_facebook);
        await(() -> events.contains("login:2"));
        assertEquals(2, UJoySDK.ujoyLoginType());

        UJoySDK.logout();
        // Logout reports synchronously: "logout" is already the last event when the call returns.
        assertEquals("logout", events.get(events.size() - 1));
        assertNull(LoginManager.getInstance().getCurrentAccount());
        assertEquals(1, UJoySDK.ujoyLoginType());
    }

    @Test
    public void bindsFacebookToTheGuestAccount() throws Exception {
        loginAsGuest();
        UserManagerActivity center = bindPage();
        assertEquals("bind", page(center));
        click(center, R.id.ujoy_bind_facebook);
        await(() -> events.contains("bind"));
        assertTrue(center.isFinishing());
        // In this setup the bound Facebook id is built from the device id, so it can be checked
        // exactly.
        assertEquals("facebook-" + LoginState.getConfig().deviceId, LoginManager.getInstance().getCurrentAccount().getFacebookId());
        assertEquals("facebook", serverInfo().bindInfo);

        // A second Facebook bind stops at the bound check.
        center = bindPage();
        click(center, R.id.ujoy_bind_facebook);
        assertEquals(text(R.string.ujoy_string_user_has_bound), lastToast());
    }

    @Test
    public void bindsAUjoyAccountToTheGuestAccount() throws Exception {
        loginAsGuest();
        String email = email();
        UserManagerActivity center = bindPage();
        click(center, R.id.ujoy_bind_ujoy);
        // The account page counts as an SDK view, so the view-shown flag is up while it is open.
        assertTrue(LoginState.isViewShown());
        // Back from the account page closes it as a finished bind does.
        click(center, R.id.ujoy_title_back);
        assertTrue(center.isFinishing());
        assertFalse(LoginState.isViewShown());

        center = bindPage();
        click(center, R.id.ujoy_bind_ujoy);
        // Registering from the bind page binds the new e-mail to the guest and reports "bind".
        register(center, email, "secret1");
        await(() -> events.contains("bind"));
        assertTrue(center.isFinishing());
        assertFalse(LoginState.isViewShown());
        assertEquals("email", serverInfo().bindInfo);
        assertEquals(email, LoginManager.getInstance().getCurrentAccount().getEmail());

        // An account with an e-mail offers no second one.
        center = bindPage();
        click(center, R.id.ujoy_bind_ujoy);
        assertEquals(text(R.string.ujoy_string_user_has_bound), lastToast());
    }

    @Test
    public void userCenterHomeAndItsBackHandling() throws Exception {
        DialogActivity dialog = open();
        // Before any login neither page opens.
        UJoySDK.showUserCenter(game);
        UJoySDK.bindAccount(game);
        // Neither call started an activity, because nobody is logged in.
        assertNull(shadowOf(game).getNextStartedActivity());
        loginAsGuest(dialog);
        UserManagerActivity center = userCenter();
        assertEquals("home", page(center));
        assertEquals(serverInfo().nickname, ((TextView) center.findViewById(R.id.ujoy_user_nickname)).getText().toString());

        click(center, R.id.ujoy_user_modify_pwd);
        assertEquals("modify_pwd", page(center));
        click(center, R.id.ujoy_title_back);
        assertEquals("home", page(center));
        // Back from a sub-page returns to home without finishing. Home reloads, so the test waits
        // before the second back, which finishes the center.
        assertFalse(center.isFinishing());
        await(() -> !center.loading);
        click(center, R.id.ujoy_title_back);
        assertTrue(center.isFinishing());
    }

    @Test
    public void modifiesTheNickname() throws Exception {
        loginAsGuest();
        UserManagerActivity center = userCenter();
        click(center, R.id.ujoy_user_modify_nickname);
        // A nickname of only spaces is refused with the empty-nickname toast.
        type(center, R.id.ujoy_new_nickname, "  ");
        click(center, R.id.ujoy_finish);
        assertEquals(text(R.string.ujoy_string_empty_nickname_err), lastToast());

        String name = "Knight" + System.nanoTime() % 100000;
        // Surrounding spaces are trimmed, so the server and the home page both show the bare name.
        type(center, R.id.ujoy_new_nickname, " " + name + " ");
        ClickGuard.reset();
        click(center, R.id.ujoy_finish);
        await(() -> "home".equals(page(center)) && !center.loading);
        assertEquals(text(R.string.ujoy_string_modify_success), lastToast());
        assertEquals(name, serverInfo().nickname);
        assertEquals(name, ((TextView) center.findViewById(R.id.ujoy_user_nickname)).getText().toString());

        // A refused change whose answer comes after the player went back still shows why.
        click(center, R.id.ujoy_user_modify_nickname);
        // Expiring the session on the stub makes the next change fail with ERR_20004. The toast
        // must read modify_fail followed by that message in brackets.
        stub("/stub/expire?openId=" + LoginManager.getInstance().getCurrentAccount().getOpenId());
        type(center, R.id.ujoy_new_nickname, "Late");
        ClickGuard.reset();
        center.findViewById(R.id.ujoy_finish).performClick();
        click(center, R.id.ujoy_title_back);
        String refused = text(R.string.ujoy_string_modify_fail) + "(" + ErrorMessages.getErrorMessage(ErrorMessages.ERR_20004) + ")";
        await(() -> ShadowToast.showedToast(refused));
    }

    @Test
    public void choosesAnAvatar() throws Exception {
        loginAsGuest();
        UserManagerActivity center = userCenter();
        RecyclerView grid = center.findViewById(R.id.ujoy_avatar_list);
        assertTrue(grid.getChildCount() > 2);
        // Each avatar view's tag is the value the server must store as headImageIcon after that
        // view is clicked.
        String avatar = (String) grid.getChildAt(2).getTag();
        assertTrue(grid.getChildAt(2).performClick());
        await(() -> !center.loading);
        assertEquals(text(R.string.ujoy_string_modify_success), lastToast());
        assertEquals(avatar, serverInfo().headImageIcon);
    }

    @Test
    public void changesThePasswordOfAnEmailAccount() throws Exception {
        DialogActivity dialog = open();
        click(dialog, R.id.ujoy_home_ujoy);
        String email = email();
        register(dialog, email, "oldpass1");
        // An e-mail registration logs in with mode 0.
        await(() -> events.contains("login:0"));

        UserManagerActivity center = userCenter();
        click(center, R.id.ujoy_user_modify_pwd);
        type(center, R.id.ujoy_old_pwd, "wrongpass");
        type(center, R.id.ujoy_new_pwd, "newpass2");
        click(center, R.id.ujoy_modify_pwd_submit);
        await(() -> !center.loading);
        // A wrong old password keeps the page open and shows the message for code 20002.
        assertEquals(ErrorMessages.getErrorMessage(20002), lastToast());

        type(center, R.id.ujoy_old_pwd, "oldpass1");
        ClickGuard.reset();
        click(center, R.id.ujoy_modify_pwd_submit);
        await(() -> "home".equals(page(center)));
        assertEquals(text(R.string.ujoy_string_modify_pwd_success), lastToast());
        // The new password must work for a fresh e-mail login.
        LoginResult login = call(c -> SdkApi.loginAccount(false, 0, email, "newpass2", c));
        assertEquals(email, login.getEmail());
    }

    @Test
    public void deletesTheAccount() throws Exception {
        loginAsGuest();
        UserManagerActivity center = userCenter();
        click(center, R.id.ujoy_user_destroy);
        click(center, R.id.ujoy_destroy_confirm);
        await(center::isFinishing);
        assertEquals(text(R.string.ujoy_string_destroy_success), lastToast());
        assertTrue(events.contains("logout"));
        assertNull(LoginManager.getInstance().getCurrentAccount());

        LoginResult again = call(SdkApi::loginByDevice);
        // A device login after deletion answers status 2, with a destroy time 7 days after its
        // time field, within 5 seconds.
        assertEquals(2, again.getStatus());
        assertEquals(7 * 24 * 3600, again.getDestroyTime() - again.getTime(), 5);
    }

    @Test
    public void backPressActivityResultsAndDestroy() throws Exception {
        DialogActivity dialog = open();
        // While the login screen is open, handleBackPressed on the game answers true. On the
        // dialog showing the e-mail page it answers false, and the home fragment and the dialog
        // both stay.
        assertTrue(UJoySDK.handleBackPressed(game));
        click(dialog, R.id.ujoy_home_ujoy);
        assertFalse(UJoySDK.handleBackPressed(dialog));
        assertNotNull(dialog.getFragmentManager().findFragmentByTag("home"));
        assertFalse(dialog.isFinishing());

        click(dialog, R.id.ujoy_home_facebook);
        await(() -> events.contains("login:2"));
        int[] forwarded = new int[1];
        LoginManager.getInstance().thirdPartyDelegate = new StandInSignInDelegate(2) {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { forwarded[0] = requestCode; }
        };
        // A result delivered to the game activity must reach the current third-party delegate with
        // its request code unchanged.
        game.onActivityResult(64206, Activity.RESULT_OK, null);
        assertEquals(64206, forwarded[0]);

        // onDestroy must drop both the delegate and the login callback.
        UJoySDK.onDestroy(game);
        assertNull(LoginManager.getInstance().thirdPartyDelegate);
        assertNull(LoginState.getLoginCallback());
    }
}

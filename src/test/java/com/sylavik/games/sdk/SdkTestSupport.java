/*
 * Gives every SDK test the same harness: statics are reset before each test and Firebase is
 * cleared after it. The example game is started under Robolectric, with login and pay callbacks
 * that append short strings to events. Helpers drive views, follow started activities and call the
 * stub server. Asynchronous work is waited on with await, which pumps the main looper. Tests see
 * results only through events, toasts and stub server queries.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.sylavik.braveheart.web.MainActivity;
import com.sylavik.games.sdk.activity.DialogActivity;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.PayManager;
import com.sylavik.games.sdk.support.SdkBridge;
import com.sylavik.games.sdk.support.SdkLauncher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared set-up: a fresh SDK state per test (one stub server serves the whole run), the example
 * game as the host, and a recorder of what the SDK reports back.
 */
public abstract class SdkTestSupport {
    /**
     * Holds the SDK's callbacks in order, for example "login:1", "pay:10::<orderId>" or "logout".
     * Tests search it with contains or read its last entry.
     */
    public final List<String> events = new ArrayList<>();
    public MainActivity game;

    @Before
    public void resetState() throws Exception {
        // Singletons and static flags outlive a test in the same JVM, so each is returned to its
        // first state. Without this, a login or init from an earlier test would carry over.
        LoginManager.instance = null;
        PayManager.instance = null;
        SdkLauncher.initialized = false;
        SdkBridge.initialized = false;
        SdkBridge.sdkReady = false;
        SdkBridge.unityCallback = null;
        SdkBridge.activityRef = null;
        SdkBridge.pendingMessages = null;
        LoginState.activityRef = null;
        LoginState.viewShown = false;
        LoginState.requestCode = -1;
        LoginState.timestamp = -1;
        ClickGuard.reset();
    }

    /** The example's application sets Firebase up again for the next test. */
    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Calls a test hook of the stub server and answers its JSON text. */
    public static String stub(String pathAndQuery) throws Exception {
        // The host is the same one the SDK's API base uses, so these requests reach the stub
        // server's test hooks. try-with-resources closes the stream.
        try (InputStream in = new URL("https://api.sdk-backend.example" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each pump, so a condition that is already true returns
        // at once. As a result, await(() -> true) is a single idle of the looper.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs the tasks posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the example game, records the SDK's callbacks and waits for init to succeed. */
    public MainActivity startGame() throws Exception {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        UJoySDK.setLoginCallback(new UJoyLoginCallback() {
            public void onBindSuccess() { events.add("bind"); }
            public void onLoginFail(String error) { events.add("loginFail:" + error); }
            public void onLoginSuccess(LoginResult result) { events.add("login:" + result.getMode()); }
            public void onLogoutFail(String error) { events.add("logoutFail"); }
            public void onLogoutSuccess() { events.add("logout"); }
        });
        UJoySDK.setPayCallback((status, msg, orderId) -> events.add("pay:" + status + ":" + msg + ":" + orderId));
        // Init is triggered by the game's own start, so the test waits on SdkLauncher.initialized
        // rather than on a callback.
        await(() -> SdkLauncher.initialized);
        return game;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polls for. getNextStartedActivity
        // consumes each intent, so the same one is never returned twice.
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(intent[0].getComponent().getClassName());
            // The activity is built with the exact intent that was sent, so its action and extras
            // reach it.
            return Robolectric.buildActivity(type, intent[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        // Idling after the click runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the game and answers the login screen it opens. */
    public DialogActivity open() throws Exception {
        startGame();
        return next(game);
    }

    /** Starts the game and logs in as a guest through its login screen, as a player would. */
    public void loginAsGuest() throws Exception {
        loginAsGuest(open());
    }

    /** Logs in as a guest through the login screen shown. */
    public void loginAsGuest(DialogActivity dialog) throws Exception {
        click(dialog, R.id.ujoy_home_guest);
        click(dialog, R.id.ujoy_guest_play);
        // A guest login reports mode 1 through onLoginSuccess.
        await(() -> events.contains("login:1"));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A new e-mail address. */
    public static String email() {
        // nanoTime makes every address new, because the stub server keeps accounts between tests.
        return "u" + System.nanoTime() + "@mail.example";
    }

    /** Runs an API call and answers its result; a failure fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<ApiCallback<T>> request) throws Exception {
        // out ends up holding either the result or an AssertionError built from the failure code
        // and error. The error is rethrown on the test thread after the wait.
        Object[] out = new Object[1];
        request.accept(new ApiCallback<T>() {
            public void onSuccess(T result) { out[0] = result; }
            public void onFailure(Throwable error, int code) { out[0] = new AssertionError(code + " " + error); }
        });
        await(() -> out[0] != null);
        if (out[0] instanceof AssertionError) throw (AssertionError) out[0];
        return (T) out[0];
    }
}

/*
 * Exercises the SDK's side services against the stub server and Robolectric shadows: sharing,
 * event logging, the help web view, store review, the Helpshift desk, device id, FCM tokens, the
 * view-shown flag, crash logs and the Unity bridge. Results are read from the stub's /stub/logs
 * hook, toasts, started intents, ShadowLog and the messages recorded by UnityPlayer. Unity tests
 * first clear UjoyProxy's cached player, method and callback object and put a fresh activity in
 * UnityPlayer.currentActivity.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.helpshift.Helpshift;
import com.sylavik.braveheart.web.MainActivity;
import com.sylavik.games.sdk.activity.DialogActivity;
import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.service.UjoyFCMMessagingService;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.SdkBridge;
import com.sylavik.games.sdk.unity.UjoyProxy;
import com.sylavik.games.sdk.util.AppInfo;
import com.sylavik.games.sdk.util.SdkLogger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sharing, events, web view, review, support desk, device id, push, view state, crashes, Unity. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends SdkTestSupport {

    /** A Unity game's activity: holds its player in a field. */
    public static class UnityHost extends Activity {
        public UnityPlayer player = new UnityPlayer();
    }

    /** Whether the stub's log holds the event sent from this test's device. */
    public static boolean logged(String event) {
        try {
            // The stub's log is shared by every test in the run. An event therefore counts only
            // when its deviceId matches this SDK's config, and callers send unique names so older
            // entries cannot match.
            JSONArray a = new JSONObject(stub("/stub/logs")).getJSONObject("data").getJSONArray("events");
            for (int i = 0; i < a.length(); i++) {
                JSONObject e = a.getJSONObject(i);
                if (e.optString("event").equals(event) && e.optString("deviceId").equals(LoginState.getConfig().deviceId)) return true;
            }
            return false;
        } catch (Exception e) {
            // A failed request or malformed JSON fails the test instead of being read as false.
            throw new AssertionError(e);
        }
    }

    public static void install(Activity activity, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with the shadow package manager so the SDK finds the app
        // installed. removePackage undoes this.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    public File image() throws Exception {
        File f = new File(game.getFilesDir(), "shot.png");
        // The content does not matter here; the file only has to exist, unlike the ".missing" path
        // used in shareToFacebook.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    public static String unityMessages() {
        StringBuilder b = new StringBuilder();
        synchronized (UnityPlayer.messages) {
            // Each message is written as object.method:payload on its own line, for example
            // "Obj.onMsg:{...}". The list is read under its own lock.
            for (String[] m : UnityPlayer.messages) b.append(m[0]).append('.').append(m[1]).append(':').append(m[2]).append('\n');
        }
        return b.toString();
    }

    public static UnityHost unityHost() {
        // Clearing the bridge statics and the recorded messages makes the bridge start from
        // scratch, so messages from earlier tests cannot match.
        UjoyProxy.unityPlayer = null;
        UjoyProxy.unitySendMessageMethod = null;
        UjoyProxy.callbackObjectName = null;
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityHost.class).setup().get();
        return (UnityHost) UnityPlayer.currentActivity;
    }

    @Test
    public void shareToFacebook() throws Exception {
        // Facebook sharing is disabled by the server config only during init. The finally block
        // restores the shared stub for later tests.
        stub("/stub/set?disabledShares=facebook");
        try {
            startGame();
        } finally {
            stub("/stub/set?disabledShares=");
        }
        UjoyShareCallback cb = new UjoyShareCallback() {
            public void shareFail(String error) { events.add("shareFail"); }
            public void shareSuccess() { events.add("shareSuccess"); }
        };
        String path = image().getPath();
        ShadowToast.reset();
        install(game, "com.facebook.katana");
        UJoySDK.shareToFacebook(game, path, cb);
        await(() -> true);
        // With sharing disabled the call has no visible effect: after one idle there is no toast
        // and no success.
        assertNull(lastToast());
        assertFalse(events.contains("shareSuccess"));

        // Clearing disabledShares turns sharing back on. Without the app installed, the only
        // result is the install-hint toast.
        ServerUrls.disabledShares = null;
        shadowOf(game.getPackageManager()).removePackage("com.facebook.katana");
        UJoySDK.shareToFacebook(game, path, cb);
        await(() -> game.getString(R.string.ujoy_string_fb_install_hint).equals(lastToast()));

        install(game, "com.facebook.katana");
        UJoySDK.shareToFacebook(game, path, cb);
        // Two calls back to back, the second with a file that does not exist, must give one
        // success and one failure through the same callback.
        UJoySDK.shareToFacebook(game, path + ".missing", cb);
        await(() -> events.contains("shareSuccess") && events.contains("shareFail"));
    }

    @Test
    public void shareToInstagramStartsChooserWithContentUri() throws Exception {
        startGame();
        install(game, "com.instagram.android");
        // Clearing earlier intents makes the next read return the share chooser, not the login
        // screen that startGame opened.
        shadowOf(game).clearNextStartedActivities();
        UJoySDK.shareToIns(game, image().getPath());
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent. Its stream must be a content URI under the app's
        // ".provider" authority, not a file path.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(game.getPackageName() + ".provider", uri.getAuthority());
        await(() -> logged("share_show"));
    }

    @Test
    public void trackEventAndBridgeLogEventReachTheLog() throws Exception {
        startGame();
        // A unique suffix keeps these event names from matching entries that other tests left in
        // the shared log.
        String n = String.valueOf(System.nanoTime());
        UJoySDK.trackEvent("ev" + n, Collections.singletonMap("k", "v"));
        SdkBridge.logEvent("bridge" + n, "{\"a\":\"b\"}");
        await(() -> logged("ev" + n) && logged("bridge" + n));
    }

    @Test
    public void webViewSendsMailAndClosesOnBack() throws Exception {
        // A plain activity is enough as host; the SDK is never initialised in this test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UJoySDK.openWebView(host, "https://web.example/help");
        UjoyProtocolActivity web = next(host);
        // A mailto link with subject and body must become an ACTION_SENDTO intent that carries the
        // subject as an extra.
        web.sendEmail("mailto:help@mail.example?subject=Hi&body=Text");
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A dot in the local part must survive: the link has no query, so it is passed on
        // unchanged as the intent's data.
        web.sendEmail("mailto:first.last@mail.example");
        assertEquals("mailto:first.last@mail.example", shadowOf(web).getNextStartedActivity().getData().toString());
        // Back steps through the page's history before it closes the page.
        shadowOf(web.webView).pushEntryToHistory("https://web.example/help");
        web.webView.loadUrl("https://web.example/faq");
        shadowOf(web.webView).pushEntryToHistory("https://web.example/faq");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals("https://web.example/help", web.webView.getUrl());
        // After that back step, the title bar's back button finishes the activity.
        click(web, R.id.ujoy_title_back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void storeReviewAsksThePlayReviewClientOnGpOnly() throws Exception {
        startGame();
        LoginState.getConfig().channel = "OS";
        UJoySDK.storeReview(game);
        // On the OS channel the review client is never asked, so nothing is logged under PlayCore.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").isEmpty());
        LoginState.getConfig().channel = "GP";
        UJoySDK.storeReview(game);
        // The review client reports that this device has no Play Store (PLAY_STORE_NOT_FOUND, -1).
        await(() -> ShadowLog.getLogsForTag(SdkLogger.TAG).stream().anyMatch(l -> l.msg.startsWith("error:-1: Review Error(-1)")));
    }

    @Test
    public void faqsAndConversationOnlyAfterInit() throws Exception {
        Helpshift.lastCall = null;
        // Before init the desk is never called, so lastCall stays null.
        UJoySDK.showFaqs(Robolectric.buildActivity(Activity.class).setup().get(), null);
        assertNull(Helpshift.lastCall);
        loginAsGuest();
        UJoySDK.showFaqs(game, null);
        assertEquals("showFAQs", Helpshift.lastCall);
        UJoySDK.showConversation(game, new HashMap<>(Collections.singletonMap("Level", "3")));
        assertEquals("showConversation", Helpshift.lastCall);
        // The conversation config carries custom metadata: platform, app version, the game's own
        // keys such as Level, and the logged-in open id.
        Map<?, ?> meta = (Map<?, ?>) Helpshift.lastConfig.get("customMetadata");
        assertEquals("Android", meta.get("Platform"));
        assertEquals("0.2.1", meta.get("Application Version"));
        assertEquals("3", meta.get("Level"));
        assertEquals(LoginManager.getInstance().getCurrentAccount().getOpenId(), meta.get("Open ID"));
    }

    @Test
    public void deviceIdIsCachedAndReachesUnity() throws Exception {
        List<String> ids = new ArrayList<>();
        // The first lookup is awaited. The second is read without waiting, so it must answer at
        // once with the same non-empty id.
        UJoySDK.getDeviceId(unityHost(), ids::add);
        await(() -> ids.size() == 1);
        UJoySDK.getDeviceId(UnityPlayer.currentActivity, ids::add);
        assertFalse(ids.get(0).isEmpty());
        assertEquals(ids.get(0), ids.get(1));
        // Through the proxy, the id goes to Unity as a get_deviceId message that contains the same
        // value.
        UjoyProxy.getDeviceId();
        await(() -> unityMessages().contains("get_deviceId"));
        assertTrue(unityMessages().contains(ids.get(0)));
    }

    @Test
    public void pushTokenReportedOnceAndTopicSubscribes() throws Exception {
        List<String> tokens = new ArrayList<>();
        UJoySDK.setFcmTokenCallBack(tokens::add);
        UjoyFCMMessagingService service = Robolectric.buildService(UjoyFCMMessagingService.class).create().get();
        String token = "tok" + System.nanoTime();
        service.onNewToken(token);
        // The same token arriving twice must reach the callback only once.
        service.onNewToken(token);
        assertEquals(Collections.singletonList(token), tokens);
        UJoySDK.subscribeToTopic(Robolectric.buildActivity(Activity.class).setup().get(), "news");
        // Firebase's client takes the call: the SDK logs no failure.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SdkLogger.TAG)) assertFalse(item.msg, item.msg.startsWith("subscribeToTopic failed"));
    }

    @Test
    public void sdkViewShownFlipsWithTheLoginScreen() throws Exception {
        List<Boolean> changes = new ArrayList<>();
        UJoySDK.setIsViewShownChangedCallback(changes::add);
        startGame();
        // The login screen opened at start raises the flag, and the guest login that closes it
        // clears it. The callback must see exactly true, then false.
        await(() -> UJoySDK.isSdkViewShown());
        loginAsGuest(next(game));
        assertFalse(UJoySDK.isSdkViewShown());
        assertEquals(java.util.Arrays.asList(true, false), changes);
    }

    @Test
    public void crashLogIsSentAtNextInitAndDeleted() throws Exception {
        startGame();
        String marker = "boom" + System.nanoTime();
        // The uncaught exception must leave a non-empty ujoy_crash.log in the log dir by the time
        // join returns.
        Thread crash = new Thread(() -> { throw new RuntimeException(marker); });
        crash.start();
        crash.join();
        File log = new File(AppInfo.getLogDir(game), "ujoy_crash.log");
        assertTrue(log.length() > 0);
        // A second initSdk uploads the log: the file disappears, and the unique marker then shows
        // up in the stub's log.
        UJoySDK.initSdk(game, MainActivity.APP_ID, null);
        await(() -> !log.exists());
        assertTrue(stub("/stub/logs").contains(marker));
    }

    @Test
    public void unityBridgeQueuesThenInitsLogsInAndOut() throws Exception {
        UnityHost host = unityHost();
        // A message sent before initSDK names a callback object is held back, then delivered first
        // once it does.
        SdkBridge.invokeUnityMessage("early", new JSONObject("{x:1}"));
        assertTrue(unityMessages().isEmpty());
        UjoyProxy.initSDK("Obj", "onMsg", "10001");
        assertTrue(unityMessages().contains("Obj.onMsg:{\"function\":\"early\""));
        await(() -> unityMessages().contains("Obj.onMsg:{\"function\":\"init_success\""));
        UjoyProxy.getDeviceId();
        await(() -> unityMessages().contains("Obj.onMsg:{\"function\":\"get_deviceId\""));

        // The bridge's login opens the login screen on the Unity host, and a guest login there
        // reaches Unity as login_success.
        SdkBridge.accountLogin();
        DialogActivity dialog = next(host);
        click(dialog, R.id.ujoy_home_guest);
        click(dialog, R.id.ujoy_guest_play);
        await(() -> unityMessages().contains("\"function\":\"login_success\""));
        SdkBridge.pay("{gameOrderId:'g1',gameServerId:12,gameRoleId:'r1',productId:'gem1',price:4.99}");
        await(() -> unityMessages().contains("\"function\":\"pay_callback\""));
        SdkBridge.logout();
        await(() -> unityMessages().contains("\"function\":\"logout_success\""));
        // Querying two products in this setup answers query_detail with an empty skuList.
        SdkBridge.querySkuDetails("gem1,gem2");
        await(() -> unityMessages().contains("{\"function\":\"query_detail\",\"message\":{\"skuList\":[]}}"));
    }
}

/**
 * Stand-in for the Unity engine's UnityPlayer (not served by the registry): keeps the current
 * activity and records the messages sent to the game instead of delivering them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /**
     * Each message as {gameObject, method, message}, in the order sent.
     */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only records and logs; Unity's UnitySendMessage is static and reaches the GameObject.
     */
    public void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[]{obj, method, msg});
        Log.i("UnityPlayer", obj + "." + method + ": " + msg);
    }
}

/*
 * Links a Unity game to the SDK by finding, through reflection, Unity's current activity, the
 * UnityPlayer object it holds and that object's UnitySendMessage method. resolveUnityPlayer stores
 * the activity through SdkBridge's setActivity and caches the player and method in static fields.
 * unityCallback reads those fields on every send and forwards each SDK callback as a JSON string
 * to the recorded Unity object and method. initSDK and bindCallback record the target names before
 * resolving and then bind the SDK with unityCallback. getDeviceId uses fixed target names when
 * none were recorded.
 */
package com.sylavik.games.sdk.unity;

import android.app.Activity;
import android.content.Context;

import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.callback.SdkCallback;
import com.sylavik.games.sdk.support.SdkBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Unity 接入 UjoySDK 的代理模块
 */
public class UjoyProxy extends SdkBridge {

    public static String callbackObjectName;
    public static String callbackMethodName;
    public static Method unitySendMessageMethod;
    public static Object unityPlayer;
    /**
     * Each send wraps the callback name under "function" and the payload under "message" in one
     * JSON object. If the method has not been resolved, the callback is dropped without error, and
     * any failure during the call is printed rather than thrown.
     */
    public static final SdkCallback unityCallback = new SdkCallback() {
        @Override
        public void send(String method, Object extra) {
            Method unitySendMsgMethod = getUnitySendMessageMethod();
            if (unitySendMsgMethod != null) {
                try {
                    JSONObject value = new JSONObject();
                    value.put("function", method);
                    value.put("message", extra);
                    // When UnitySendMessage is static, Method.invoke ignores the player instance
                    // passed here.
                    unitySendMsgMethod.invoke(getUnityPlayerInstance(), getCallbackObjectName(), getCallbackMethodName(), value.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static Method getUnitySendMessageMethod() {
        return unitySendMessageMethod;
    }

    public static Object getUnityPlayerInstance() {
        return unityPlayer;
    }

    public static String getCallbackObjectName() {
        return callbackObjectName;
    }

    public static String getCallbackMethodName() {
        return callbackMethodName;
    }

    /**
     * 通过反射获取Unity活动与方法
     */
    public static void resolveUnityPlayer() {
        try {
            // UnityPlayer is looked up by name at runtime; when it is absent, the outer catch ends
            // resolution and nothing is stored.
            Class<?> unityPlayerClazz = Class.forName("com.unity3d.player.UnityPlayer");
            Field currActivityField = unityPlayerClazz.getDeclaredField("currentActivity");
            currActivityField.setAccessible(true);
            // get(null) reads a static field, so currentActivity is taken from the class itself,
            // not from an instance.
            Object currentActivity = currActivityField.get(null);
            if (currentActivity instanceof Activity) {
                setActivity((Activity) currentActivity);
            } else {
                // 如果currentActivity字段不是Activity则通过类型查找
                for (Field field : unityPlayerClazz.getDeclaredFields()) {
                    // Only a field whose declared type is exactly android.app.Activity matches,
                    // and the first match wins. It is read statically as well, and a failure ends
                    // resolution through the outer catch.
                    final String fieldType = field.getType().getName();
                    if ("android.app.Activity".equals(fieldType)) {
                        field.setAccessible(true);
                        setActivity((Activity) field.get(null));
                        break;
                    }
                }
            }

            // 获取 currentActivity 中的 UnityPlayer
            Activity activity = getActivity();
            if (activity != null) {
                Object unityPlayerInner = null;
                // 遍历查找类或父类的 UnityPlayer
                Class<?> cls = activity.getClass();
                // Climbs the activity's class hierarchy until a UnityPlayer field holds a player.
                while (cls != null && unityPlayerInner == null) {
                    // The catch is per class, so failing to read one class's fields still lets the
                    // search move on to its superclass.
                    try {
                        for (Field field : cls.getDeclaredFields()) {
                            final String fieldType = field.getType().getName();
                            if ("com.unity3d.player.UnityPlayer".equals(fieldType)) {
                                field.setAccessible(true);
                                // Only the first UnityPlayer-typed field in a class is read; if
                                // its value is null, the loop keeps climbing to the superclass.
                                unityPlayerInner = field.get(activity);
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    cls = cls.getSuperclass();
                }

                if (unityPlayerInner != null) {
                    Class<?> unityPlayerObjectClazz = unityPlayerInner.getClass();

                    // 获取UnitySendMessage方法
                    Method unitySendMsgMethod = null;
                    // getDeclaredMethods covers only the player's runtime class, not inherited
                    // methods. The first method with this name is taken whatever its parameters.
                    for (Method method : unityPlayerObjectClazz.getDeclaredMethods()) {
                        if (method.getName().equals("UnitySendMessage")) {
                            unitySendMsgMethod = method;
                            break;
                        }
                    }
                    // Player and method are stored only as a pair, and only when the method was
                    // found; otherwise any earlier values stay.
                    if (unitySendMsgMethod != null) {
                        unitySendMessageMethod = unitySendMsgMethod;
                        unitySendMsgMethod.setAccessible(true);
                        unityPlayer = unityPlayerInner;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * When an activity is already set, no Unity player search happens here. The SdkBridge current
     * activity is used only when reflection found none.
     */
    public static void ensureActivity() {
        if (getActivity() != null) return;
        resolveUnityPlayer();
        if (getActivity() == null) {
            setActivity(getCurrentActivity());
        }
    }

    /**
     * 绑定Unity回调
     */
    public static void bindCallback(String objectName, String methodName, String appKey) {
        // Target names are recorded only while no player is resolved. After resolution succeeds, a
        // later call with other names still sends to the first ones.
        if (unityPlayer == null) {
            callbackObjectName = objectName;
            callbackMethodName = methodName;
            ensureActivity();
        }

        Activity activity = getActivity();
        if (activity != null) {
            // The SDK is bound on every call that has an activity, even when the names were not
            // updated. With no activity, nothing is bound.
            SdkBridge.bindSDKWithPolyProxyCallback(activity, appKey, unityCallback);
        }
    }

    /**
     * 初始化SDK
     */
    public static void initSDK(String objectName, String methodName, String appKey) {
        bindCallback(objectName, methodName, appKey);
    }

    /**
     * 获取设备ID
     */
    public static void getDeviceId() {
        // Without a callback target from initSDK, the fixed names are used, and later callbacks
        // go there too.
        if (callbackObjectName == null) {
            callbackObjectName = "UjoySDK_Callback_Object";
            callbackMethodName = "onJavaCallback";
        }
        if (unityPlayer == null) {
            ensureActivity();
        }
        Context context = getActivity();
        if (context != null) {
            // The device id returns through unityCallback under the function name "get_deviceId",
            // using the application context of the resolved activity.
            UJoySDK.getDeviceId(context.getApplicationContext(), deviceId -> unityCallback.send("get_deviceId", deviceId));
        }
    }
}

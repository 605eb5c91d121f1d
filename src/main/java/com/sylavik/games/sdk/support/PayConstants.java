/*
 * Holds shared string keys and integer order-type codes. Each ORDER_TYPE_n constant equals n.
 * PayManager uses types 6, 7 and 8 to choose how a purchase record is built, which completion URL
 * it is posted to, and which request fields it carries.
 */
package com.sylavik.games.sdk.support;

/**
 * 常量定义类，用于存储应用中使用的各种常量
 */
public class PayConstants {
    public static final String KEY_ROUTER = "key_router";
    public static final String ACCOUNT_USER = "account_user";
    public static final String DEBUG_APP = "debug.ujoygames.app";
    public static final String KEY_IS_REMEMBER = "key_is_remember";
    public static final String KEY_SELF_ADID = "key_self_adid";

    public static final int ORDER_TYPE_2 = 2;

    public static final int ORDER_TYPE_4 = 4;

    public static final int ORDER_TYPE_3 = 3;

    public static final String CACHE_NAME = "ujoy.game.cache-v1.0";

    public static final int ORDER_TYPE_1 = 1;
    public static final int ORDER_TYPE_0 = 0;

    public static final String ACTION_LOGIN = "intent_key_action_login";   //登录
    public static final String ACTION_SWITCH = "intent_key_action_switch";
    public static final String ACTION_HOME = "intent_key_action_home";

    public static final String KEY_LAST_SHOW_TIME = "key_last_showtime";
    public static final String KEY_APP_OPEN = "key_app_open";
    public static final String KEY_LOGIN_OPEN = "key_login_open";

    /**
     * 待绑定
     */
    public static final String ACTION_BIND = "intent_key_action_bind";

    public static final String KEY_ACCOUNT_NAME = "key_account_name";


    public static final int ORDER_TYPE_5 = 5;
    /**
     * Type 7 marks records built from PurchaseData. It is the channel type chosen when the
     * configured channel is "OS".
     */
    public static final int ORDER_TYPE_7 = 7;
    /**
     * Type 6 marks Google Play Billing purchases. It is the default channel type, and
     * querySkuDetails always asks for it.
     */
    public static final int ORDER_TYPE_6 = 6;
    public static final String KEY_FIRST_GUEST_LOGIN = "key_first_guest_login";

    public static final String KEY_LOGIN_SHOW_NUM = "key_login_show_num";
    /**
     * Type 8 marks wallet orders saved by enqueueRecord. They are posted to the wallet query URL
     * and carry no purchase fields.
     */
    public static final int ORDER_TYPE_8 = 8;
}

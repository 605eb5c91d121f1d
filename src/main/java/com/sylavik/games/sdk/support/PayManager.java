/*
 * Runs in-app payments for a single shared PayManager. pay checks the in-flight flag, the failure
 * cooldown, login and channel availability, asks the server for an order, then hands off to a
 * PayChannel picked by type and reports progress through the pay callback. Finished store
 * purchases from handlePurchase, handlePurchaseData and enqueueRecord are saved to PayStore and
 * queued. addToQueue and processNextPending pass them to submitRecord, which posts them on a small
 * thread pool, retries server code 30007, and removes stored orders on success or on codes outside
 * a kept set. startPaymentChannel reloads stored records and starts the channel once per instance.
 */
package com.sylavik.games.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseData;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.activity.UjoyPayActivity;
import com.sylavik.games.sdk.analytics.AnalyticsTracker;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.bean.WalletInfo;
import com.sylavik.games.sdk.net.HttpRequests;
import com.sylavik.games.sdk.net.HttpResponse;
import com.sylavik.games.sdk.net.HttpTask;
import com.sylavik.games.sdk.util.BackgroundExecutor;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.SignatureUtil;
import com.sylavik.games.sdk.paychannel.PayChannel;
import com.sylavik.games.sdk.paychannel.PayChannelCallback;
import com.sylavik.games.sdk.paychannel.PayChannelFactory;
import com.sylavik.games.sdk.order.PayRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PayManager {
    /**
     * Created lazily by getInstance while holding the class lock.
     */
    public static PayManager instance;
    /**
     * Set when pay begins. It is cleared on pay's early returns, in finishPay, on channel success
     * and in release. While it is true, pay returns at once.
     */
    public boolean paying = false;
    /**
     * Inflated by showLoading only when null. removeLoadingView drops it, so the next showLoading
     * inflates a fresh view.
     */
    public View loadingView;
    /**
     * Time in milliseconds of the last failure recorded for the logged-in user. pay refuses new
     * attempts for 3000 ms after it; zero means no failure has been recorded.
     */
    public long lastPayFailTime = 0;

    /**
     * Replaced by ensurePayChannel whenever it does not support the requested type.
     */
    public PayChannel payChannel;
    /**
     * Created lazily by addToQueue, which skips a record that the queue already contains.
     */
    public LinkedBlockingQueue<PayRecord> pendingOrders;
    public ThreadPoolExecutor executor;
    /**
     * Used both as the pool's maximum thread count and as the active-count limit checked before a
     * queued record is submitted.
     */
    public final int maxConcurrent = 3;
    /**
     * Set on the first call that gets past the channel-value check. It stays set even when the
     * context is not an Activity or the channel is missing, so the channel is never started by a
     * later call.
     */
    public boolean started;

    public PayManager() {
    }

    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if (instance == null) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    /**
     * Stops and drops the channel so the next ensurePayChannel creates a new one, and clears
     * paying. The queue, the executor and started are left as they are.
     */
    public void release() {
        if (payChannel != null) {
            payChannel.stop();
            payChannel = null;
        }
        paying = false;
    }

    /**
     * 查询商品
     */
    public void querySkuDetails(List<String> skuList, UjoyGpSkuDetailsCallback callback) {
        // Swaps in a Google Play channel if the current one does not support that type.
        ensurePayChannel(PayConstants.ORDER_TYPE_6);
        payChannel.querySkuDetails(skuList, callback);
    }

    public void startPaymentChannel(Context context) {
        // Returns at once for the two excluded channel values, before started is checked or set.
        if (LoginState.getConfig().channel.equalsIgnoreCase("ZY") ||
                LoginState.getConfig().channel.equalsIgnoreCase("UJOY")) {
            return;
        }
        if (started) {
            return;
        }
        // Loads stored records before the channel starts, so purchases left from earlier runs are
        // posted again. addToQueue drops any record already queued.
        List<PayRecord> records = PayStore.getInstance().loadPending();
        if (records != null) {
            for (PayRecord r : records) {
                addToQueue(r);
            }
        }
        started = true;
        if (context instanceof Activity) {
            int type;
            if (LoginState.getConfig().channel.equalsIgnoreCase("OS")) {
                type = PayConstants.ORDER_TYPE_7;
            } else {
                type = PayConstants.ORDER_TYPE_6;
            }
            if (!PayChannelFactory.isChannelAvailable(type)) {
                SdkLogger.info(" the third pay sdk is not exist. ");
                return;
            }
            ensurePayChannel(type);
            payChannel.start((Activity) context);
        }
    }

    /**
     * Builds a type-7 record. A payload such as "a##b" gives openId a and userId b. A payload
     * without "##" becomes the openId, and userId falls back to the current account's openId. When
     * isBufu is false, the record asks for a code-10 payFinish once completion succeeds.
     */
    public void handlePurchaseData(PurchaseData data, boolean isBufu) {
        PayRecord record = new PayRecord();
        record.setType(PayConstants.ORDER_TYPE_7);
        String developerPayload = data.getDeveloperPayload();
        if (developerPayload.contains("##")) {
            String[] split = developerPayload.split("##");
            record.setOpenId(split[0]);
            record.setUserId(split[1]);
        } else {
            record.setOpenId(developerPayload);
            record.setUserId(LoginManager.getInstance().getCurrentAccount().getOpenId());
        }
        if (!isBufu) {
            record.setNeedNotify(true);
        }
        record.setPurchaseId(data.getPurchaseId());
        // The purchase token with a "v7_" prefix. buildRequestParams sends it only for type-7
        // records, and only after the signature has been computed.
        String transactionId = "v7_" + data.getPurchaseToken();
        record.setTransactionId(transactionId);
        String orderId = data.getOrderId();
        record.setOrderId(orderId);
        // Saved before queueing so the record survives restarts until a successful completion or a
        // dropped error code removes it.
        PayStore.getInstance().save(record);
        addToQueue(record);
    }

    /**
     * 处理支付
     */
    public void handlePurchase(Purchase purchase, boolean restore) {
        PayRecord record = new PayRecord();
        // Without account identifiers, openId, userId and orderId keep their PayRecord defaults.
        if (purchase.getAccountIdentifiers() != null) {
            String developerPayload = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            if (developerPayload.contains("##")) {
                String[] split = developerPayload.split("##");
                record.setOpenId(split[0]);
                record.setUserId(split[1]);
            } else {
                record.setOpenId(developerPayload);
                record.setUserId(LoginManager.getInstance().getCurrentAccount().getOpenId());
            }
            // The pay channel carries the SDK's order id as the obfuscated profile id.
            record.setOrderId(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        }
        // Only purchases that are not restores ask for the code-10 payFinish after completion.
        if (!restore) {
            record.setNeedNotify(true);
        }
        record.setType(PayConstants.ORDER_TYPE_6);
        // The signature and the original JSON are sent later as the inapp fields of the completion
        // request.
        record.setSignature(purchase.getSignature());
        record.setPurchaseData(purchase.getOriginalJson());
        PayStore.getInstance().save(record);
        addToQueue(record);
    }


    /**
     * 添加待处理队列
     */
    public void addToQueue(PayRecord record) {
        if (record == null) return;
        if (pendingOrders == null) {
            pendingOrders = new LinkedBlockingQueue<>();
        }
        // Queues the record, then starts one item at once if fewer than maxConcurrent tasks are
        // running. Otherwise the record waits until a finishing task calls processNextPending.
        if (pendingOrders.contains(record)) return;
        pendingOrders.offer(record);
        ensureExecutor();
        if (executor.getActiveCount() < maxConcurrent) {
            processNextPending();
        }
    }

    /**
     * Takes one record off the queue and does not put it back. A record is skipped when its
     * orderId is empty, its retryCount is not positive, or the pool is full. A skipped record
     * stays in PayStore.
     */
    public final void processNextPending() {
        if (executor == null) return;
        PayRecord r = pendingOrders.poll();
        if (r == null) return;
        if (r.getOrderId().isEmpty()) return;
        if (executor.getActiveCount() >= maxConcurrent) return;
        if (r.retryCount <= 0) return;
        submitRecord(r);
    }

    public final void ensureExecutor() {
        if (executor == null) {
            // With 2 core threads, a work queue of 2 and at most 3 threads: the first two tasks
            // run, the next two wait in the queue, a fifth starts the third thread, and a sixth
            // makes DiscardOldestPolicy drop the oldest waiting task.
            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(2);
            executor = new ThreadPoolExecutor(2, maxConcurrent, 4, TimeUnit.SECONDS, queue);
            // Lets idle threads, core ones included, end after 4 seconds.
            executor.allowCoreThreadTimeOut(true);
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public final void showLoading(Activity activity) {
        if (loadingView == null) {
            loadingView = View.inflate(activity, R.layout.ujoy_view_loading, null);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(loadingView, params);
    }

    public final void removeLoadingView() {
        CrashReporter.hideView(loadingView);
        loadingView = null;
    }





    /**
     * On success it sends payFinish 21 with the price and order id, then opens the pay activity
     * with the WalletInfo under the extra "WalletInfo". On failure it shows an error toast and
     * sends payFinish 1. It does not touch paying.
     */
    public void payWithWallet(Activity activity, OrderInfo orderInfo) {
        showLoading(activity);
        SdkApi.createWalletOrder(orderInfo, new ApiCallback<WalletInfo>() {
            @Override
            public void onSuccess(final WalletInfo result) {
                removeLoadingView();
                if (LoginState.getPayCallback() != null) {
                    LoginState.getPayCallback().payFinish(21, result.price + "", result.orderId);
                }
                Intent intent = new Intent(activity, UjoyPayActivity.class);
                Bundle bundle = new Bundle(); //创建Bundle对象
                bundle.putSerializable("WalletInfo", result);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(Throwable error, int code) {
                removeLoadingView();
                String text = activity.getString(R.string.ujoy_string_err_30003);
                CrashReporter.showToast(activity.getApplicationContext(), text);
                if (LoginState.getPayCallback() != null) {
                    LoginState.getPayCallback().payFinish(1, text, "");
                }
            }
        });
    }

    /**
     * 支付
     */
    public void pay(Activity activity, OrderInfo orderInfo, int payType) {
        // Order of checks: in-flight, cooldown, activity, login, channel availability. Each
        // failing check clears paying before returning.
        if (paying) {
            return;
        }
        paying = true;
        long currentTimeMillis = System.currentTimeMillis();
        // 支付失败后 3 秒内不允许再次发起
        if (lastPayFailTime > 0 && currentTimeMillis - lastPayFailTime < 3000) {
            paying = false;
            String text = activity.getString(R.string.ujoy_string_err_20014);
            LoginState.getPayCallback().payFinish(1, text, null);
            return;
        }

        if (activity == null) {
            SdkLogger.error("activity can't be null");
            paying = false;
            return;
        }

        LoginResult result = LoginManager.getInstance().getCurrentAccount();
        if (result == null || !result.isLoggedIn()) {
            SdkLogger.info("you must login first.");
            paying = false;
            LoginState.getPayCallback().payFinish(1, "you must login first.", null);
            return;
        }
        if (!PayChannelFactory.isChannelAvailable(payType)) {
            SdkLogger.info(" the third pay sdk is not exist. ");
            paying = false;
            return;
        }

        // Cleared in the channel success callback and in finishPay. onDismiss leaves it set.
        LoginState.setViewShown(true);
        showLoading(activity);
        // Creates the channel before the order request so that it exists when the order callback
        // uses it.
        ensurePayChannel(payType);

        SdkApi.createGameOrder(orderInfo, new ApiCallback<String>() {
            @Override
            public void onSuccess(String order) {
                // The reply has the form "orderId##amount". For example, "A1##4.99" gives order A1
                // and amount 4.99. payFinish 21 gets the amount text only when the amount is above
                // zero.
                String[] parts = order.split("##");
                String orderId = parts[0];
                double amount = Double.parseDouble(parts[1]);
                if (LoginState.getPayCallback() != null) {
                    LoginState.getPayCallback().payFinish(21, amount > 0 ? parts[1] : "", orderId);
                }
                // The channel callbacks post their UI work to the main thread through
                // BackgroundExecutor.
                payChannel.startPay(activity, orderInfo, orderId, new PayChannelCallback() {
                    @Override
                    public void onDismiss() {
                        BackgroundExecutor.runOnMainThread(() -> {
                            removeLoadingView();
                        });
                    }

                    @Override
                    public void onSuccess() {
                        BackgroundExecutor.runOnMainThread(() -> {
                            removeLoadingView();
                            AnalyticsTracker.getInstance().trackPurchase(orderInfo, orderId, amount);
                            if (LoginState.getPayCallback() != null) {
                                LoginState.getPayCallback().payFinish(20, "", orderId);
                            }
                            paying = false;
                            LoginState.setViewShown(false);
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        BackgroundExecutor.runOnMainThread(() -> {
                            finishPay(activity, code, message, orderId);
                        });
                        // Runs on the callback thread, outside the main-thread post. It compares
                        // the openId captured when pay began with the account logged in now.
                        recordPayAttempt(orderId, result.getOpenId());
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int code) {
                // A failed order request has no order id, so finishPay reports null.
                finishPay(activity, code, error.getMessage(), null);
            }
        });
    }

    /**
     * Keeps the current channel if it supports the type. Otherwise it stops that channel and
     * creates a new one from the factory, so alternating between types restarts the channel each
     * time.
     */
    public final void ensurePayChannel(int channelType) {
        if (payChannel != null && !payChannel.supports(channelType)) {
            payChannel.stop();
            payChannel = null;
        }
        if (payChannel == null) {
            payChannel = PayChannelFactory.create(channelType);
        }
    }

    /**
     * A positive code replaces the message with the ErrorMessages text for that code. A zero or
     * negative code keeps the given message. The method ends by clearing paying and the view-shown
     * flag.
     */
    public final void finishPay(Activity activity, int code, String message, String orderId) {
        removeLoadingView();
        if (code > 0) {
            message = ErrorMessages.getErrorMessage(code);
        }
        CrashReporter.showToast(activity.getApplicationContext(), message);
        if (LoginState.getPayCallback() != null) {
            LoginState.getPayCallback().payFinish(1, message, orderId);
        }
        paying = false;
        LoginState.setViewShown(false);
    }

    // 错误码 10000~10500、20004、20005、30016 的订单保留在本地，其余删除
    public final void handleOrderError(String orderId, int serverCode) {
        // Worked cases: 9999 is removed, 10500 and 20004 are kept, 30001 is removed. Kept orders
        // stay in PayStore but are not queued again here.
        if ((serverCode < 10_000 || serverCode > 10_500) && serverCode != 20_004 && serverCode != 20_005 && serverCode != 30_016) {
            PayStore.getInstance().removeOrder(orderId);
        }
    }

    public final void recordPayAttempt(String orderId, String openId) {
        if (TextUtils.isEmpty(orderId)) return;
        // Relies on a logged-in account, which pay checked before the order was created.
        String currentOpenId = LoginManager.getInstance().getCurrentAccount().getOpenId();
        // Only a failure for the logged-in user sets the cooldown and cancels the order.
        if (currentOpenId.equals(openId)) {
            lastPayFailTime = System.currentTimeMillis();
            SdkApi.cancelOrder(orderId);
        }
    }

    /**
     * 提交订单到服务器
     */
    public final void submitRecord(final PayRecord record) {
        LoginResult loginResult = LoginManager.getInstance().getCurrentAccount();
        // Posts only records that belong to the logged-in account. When it returns here,
        // processNextPending is not called, so other queued records wait for another trigger.
        if (loginResult == null || !loginResult.getOpenId().equals(record.getOpenId())) {
            return;
        }
        executor.execute(new HttpTask(() -> {
            boolean retryNeeded = false;
            try {
                // Type 7 and type 8 get their own URLs. Every other type, including 6, uses the
                // default URL.
                String url = ServerUrls.getGoogleTradeCompleteUrl();
                if (record.getType() == PayConstants.ORDER_TYPE_7) {
                    url = ServerUrls.getOneStoreTradeCompleteUrl();
                } else if (record.getType() == PayConstants.ORDER_TYPE_8) {
                    url = ServerUrls.getWalletQueryUrl();
                }
                HttpResponse response = HttpRequests.post(url, buildRequestParams(record), null);
                // A response other than 200 removes nothing and is not retried. The finally block
                // then moves on to the next record.
                if (response.getStatusCode() == 200) {
                    String requestFinish = response.getBody();
                    SdkLogger.info("requestFinish result:" + requestFinish + "  " + record.retryCount);
                    JSONObject jsonObject = new JSONObject(requestFinish);
                    int resultCode = jsonObject.optInt("code");
                    // Code 0 means completed: the order is removed from PayStore, and a code-10
                    // payFinish is posted when the record asked for one.
                    if (resultCode == 0) {
                        PayStore.getInstance().removeOrder(record.getOrderId());
                        if (record.shouldNotify() && LoginState.getPayCallback() != null) {
                            BackgroundExecutor.runOnMainThread(() -> LoginState.getPayCallback().payFinish(10, "", record.getOrderId()));
                        }
                    } else {
                        if (resultCode == 30007) {
                            // Sleeps on the worker thread for a delay chosen by retryCount, then
                            // counts down. For example, retryCount 3 allows at most three tries on
                            // 30007 before the queue moves on.
                            Thread.sleep(CrashReporter.getRetryDelay(record.retryCount));
                            record.retryCount--;
                            retryNeeded = true;
                        } else {
                            handleOrderError(record.getOrderId(), resultCode);
                        }
                    }
                }
            } catch (Exception e) {
                // A parse or network error also ends up in processNextPending. The record stays in
                // PayStore.
                e.printStackTrace();
            } finally {
                // Resubmits from inside the worker only while retries remain. Otherwise it hands
                // the slot to the next queued record.
                if (record.retryCount > 0 && retryNeeded) {
                    submitRecord(record);
                } else {
                    processNextPending();
                }
            }
        }));
    }

    /**
     * 保存待同步订单
     */
    public void enqueueRecord(String purchaseData, String purchaseId) {
        PayRecord payRecord = new PayRecord();
        payRecord.setType(PayConstants.ORDER_TYPE_8);
        // The first argument is the wallet order id, the second the account's openId, which
        // submitRecord compares with the logged-in openId.
        payRecord.setOrderId(purchaseData);
        payRecord.setOpenId(purchaseId);
        payRecord.setUserId(purchaseId);
        PayStore.getInstance().save(payRecord);
        addToQueue(payRecord);
    }

    /**
     * The signature covers the params put so far. transactionId is added after signing, and the
     * signed inapp_data_signature is the raw value, which is URL-encoded only afterwards. Moving
     * these steps changes what is signed.
     */
    public final String buildRequestParams(PayRecord record) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", LoginState.getConfig().channel);
        params.put("deviceId", LoginState.getConfig().deviceId);
        params.put("gameId", LoginState.getConfig().gameId);

        if (record.getType() == PayConstants.ORDER_TYPE_6) {
            params.put("inapp_data_signature", record.getSignature());
            params.put("inapp_purchase_data", record.getPurchaseData());
        } else if (record.getType() == PayConstants.ORDER_TYPE_7) {
            params.put("purchaseId", record.getPurchaseId());
        }
        params.put("openId", record.getOpenId());
        // submitRecord has already checked that an account is logged in.
        params.put("token", LoginManager.getInstance().getCurrentAccount().getToken());
        params.put("orderId", record.getOrderId());
        params.put("signature", SignatureUtil.sign(params, LoginState.getConfig().signKey));
        if (record.getType() == PayConstants.ORDER_TYPE_7) {
            params.put("transactionId", record.getTransactionId());
        }
        if (record.getType() == PayConstants.ORDER_TYPE_6) {
            try {
                // Replaces the raw signature, which was already signed, with its URL-encoded form.
                params.put("inapp_data_signature", URLEncoder.encode(record.getSignature(), "utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The whole map is turned into a query string that serves as the POST body.
        return CrashReporter.toQueryString(params);
    }
}

/*
 * Keeps unconfirmed purchase records under one PrefsUtils key and rewrites the whole JSON array on
 * every change. save and removeOrder both load the full list, edit it and write it back. These
 * methods are synchronized on the single shared instance, so two changes cannot interleave and
 * lose each other's edits. When the stored text is partly corrupt, loadPending returns only the
 * records it managed to parse.
 */
package com.sylavik.games.sdk.support;

import com.sylavik.games.sdk.order.PayRecord;
import com.sylavik.games.sdk.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the purchase records not yet confirmed by the server, as a JSON array in the SDK's
 * SharedPreferences, so they survive a restart.
 */
public class PayStore {
    public static final String KEY_PAY_RECORDS = "key_pay_records";

    public static PayStore instance;

    /**
     * Creates the shared instance lazily; the lock covers only creation, and every caller gets the
     * same object.
     */
    public static PayStore getInstance() {
        synchronized (PayStore.class) {
            if (instance == null) {
                instance = new PayStore();
            }
        }
        return instance;
    }

    /**
     * Stores the record, replacing a stored one with the same order id and type.
     */
    public synchronized void save(PayRecord record) {
        List<PayRecord> records = loadPending();
        // remove relies on PayRecord.equals to find the older copy, and removing before appending
        // moves a saved-again record to the end of the list.
        records.remove(record);
        records.add(record);
        write(records);
    }

    /**
     * Drops every stored record with this order id.
     */
    public synchronized void removeOrder(String orderId) {
        List<PayRecord> records = loadPending();
        List<PayRecord> kept = new ArrayList<>();
        for (PayRecord r : records) {
            if (!r.getOrderId().equals(orderId)) {
                kept.add(r);
            }
        }
        write(kept);
    }

    /**
     * The stored records in the order they were saved; an empty list when there are none.
     */
    public synchronized List<PayRecord> loadPending() {
        List<PayRecord> records = new ArrayList<>();
        String text = PrefsUtils.getString(LoginState.getContext(), KEY_PAY_RECORDS);
        // Empty text means nothing is stored yet, so parsing is skipped and an empty list is
        // returned.
        if (text.isEmpty()) {
            return records;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                PayRecord record = new PayRecord();
                record.fromJson(array.getJSONObject(i));
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    public final void write(List<PayRecord> records) {
        JSONArray array = new JSONArray();
        for (PayRecord r : records) {
            // Each record is written into a new JSON object. The whole array then replaces the
            // stored text, so an empty list is stored as "[]".
            array.put(r.toJson((JSONObject) null));
        }
        PrefsUtils.putString(LoginState.getContext(), KEY_PAY_RECORDS, array.toString());
    }
}

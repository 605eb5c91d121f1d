package com.sylavik.games.sdk;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface UjoyGpSkuDetailsCallback {
    void onResult(int code, List<ProductDetails> skuList);
}

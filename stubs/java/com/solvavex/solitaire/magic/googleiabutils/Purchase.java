// Stand-in for Google's in-app billing helper (copied into apps): an owned in-app product.
package com.solvavex.solitaire.magic.googleiabutils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String sku;
    private final String token;
    private final long purchaseTime;
    private final String originalJson;
    private final String signature;

    /** A consumable purchase of {@code sku}, with the token {@code inapp:<package>:<sku>} and no signature. */
    public Purchase(String packageName, String sku) {
        this.sku = sku;
        // The token is built from package and SKU and the signature is always empty here; the real
        // helper takes both from the store's billing response.
        this.token = "inapp:" + packageName + ":" + sku;
        this.purchaseTime = System.currentTimeMillis();
        this.signature = "";
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", packageName).put("productId", sku).put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0).put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.originalJson = json.toString();
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase{" + originalJson + "}";
    }
}

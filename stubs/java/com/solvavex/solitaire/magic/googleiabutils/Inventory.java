// Stand-in for Google's in-app billing helper (copied into apps): listed products and owned purchases.
package com.solvavex.solitaire.magic.googleiabutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists products and purchases in the order they were added, unlike Google's helper, whose hash
 * maps keep no order.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public List<SkuDetails> getAllProducts() {
        return new ArrayList<SkuDetails>(skuMap.values());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    @Override
    public String toString() {
        return "Inventory{products " + skuMap.values() + " purchases " + purchaseMap.values() + "}";
    }
}

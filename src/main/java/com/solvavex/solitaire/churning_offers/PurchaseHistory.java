/*
 * Stores every purchase credited on this device as one JSON list in private preferences.
 * addPurchase reads the whole list, appends the item's SKU, magic, price and currency stamped with
 * the current time, and writes the list back. getPurchases and getLastPurchase parse the stored
 * list afresh on each call. One instance, built on the application context, is shared, and its
 * read and append hold the same lock so that two appends cannot overwrite each other.
 */
package com.solvavex.solitaire.churning_offers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvavex.solitaire.models.MagicStoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases credited on this device, kept as JSON in preferences.
 */
public class PurchaseHistory {
    public static final String PREFS = "purchase_history";
    private static final String KEY_PURCHASES = "purchases";
    private static PurchaseHistory instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private PurchaseHistory(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PurchaseHistory getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseHistory(context);
        }
        return instance;
    }

    public synchronized List<PurchaseData> getPurchases() {
        // A missing key parses as "[]", an empty list; the null check still hands callers a list
        // they can append to.
        List<PurchaseData> list = gson.fromJson(prefs.getString(KEY_PURCHASES, "[]"),
                new TypeToken<List<PurchaseData>>() {}.getType());
        return list != null ? list : new ArrayList<PurchaseData>();
    }

    public synchronized void addPurchase(MagicStoreItem item) {
        PurchaseData data = new PurchaseData();
        data.sku = item.getId();
        data.magic = item.getMagic();
        data.price = item.getPriceValue();
        data.currency = item.getCurrency();
        data.transactionDate = System.currentTimeMillis();
        List<PurchaseData> list = getPurchases();
        list.add(data);
        prefs.edit().putString(KEY_PURCHASES, gson.toJson(list)).apply();
    }

    /** The latest purchase, null when there is none. */
    public PurchaseData getLastPurchase() {
        List<PurchaseData> list = getPurchases();
        // Appends keep call order, so the last entry is the newest.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}

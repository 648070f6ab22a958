// Stand-in for Google's in-app billing helper (copied into apps): lists products from stubs/data/billing_catalogue.json; every purchase answers unpaid.
package com.solvavex.solitaire.magic.googleiabutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import net.mready.android.utils.Logger;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Billing with no store behind it. Setup succeeds; the inventory lists the asked SKUs that the
 * catalogue {@code stubs/data/billing_catalogue.json} (relative to the working directory) prices,
 * and owns nothing; every purchase flow ends unpaid (user cancelled). Answers come on the main
 * thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final String CATALOGUE = "stubs/data/billing_catalogue.json";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** Decides how a launched purchase ends: the paid purchase, or null for unpaid. */
    interface PurchaseAnswer {
        Purchase answer(String packageName, String sku);
    }

    /** Every purchase ends unpaid. */
    static final PurchaseAnswer UNPAID = new PurchaseAnswer() {
        @Override
        public Purchase answer(String packageName, String sku) {
            return null;
        }
    };

    /** Package-private: only code in this package (tests alone) can install another answer. */
    static PurchaseAnswer purchaseAnswer = UNPAID;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private final String packageName;

    /**
     * The public key is ignored, so purchases are never signature-checked, unlike the real helper,
     * which verifies them with this key.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
    }

    /**
     * Setup always reports success at once, and later calls never check that it ran, unlike the
     * real helper, which throws when used before setup.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Purchases are answered without a store screen, so no activity result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here, unlike the real helper, which returns true for its own request code
        // after handling the store's answer.
        return false;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                synchronized (owned) {
                    // Only purchases made through the installed answer during this helper's life
                    // are listed, not anything a store holds.
                    for (Purchase p : owned.values()) inv.addPurchase(p);
                }
                if (querySkuDetails && moreSkus != null) {
                    Map<String, SkuDetails> catalogue = readCatalogue();
                    for (String sku : moreSkus) {
                        if (catalogue.containsKey(sku)) inv.addSkuDetails(catalogue.get(sku));
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    /**
     * No store screen opens and the activity and request code go unused; the installed answer
     * alone decides the result, by default a user-cancelled code with a null purchase.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Purchase paid = purchaseAnswer.answer(packageName, sku);
                IabResult result;
                if (paid == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid.");
                } else {
                    synchronized (owned) {
                        owned.put(paid.getSku(), paid);
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                }
                Logger.d("Billing stand-in: purchase", sku, "->", result);
                if (listener != null) listener.onIabPurchaseFinished(result, paid);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = consume(purchase);
                if (listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase p : purchases) results.add(consume(p));
                if (listener != null) listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /** Removes an owned purchase; one that isn't owned fails. */
    private IabResult consume(Purchase purchase) {
        synchronized (owned) {
            Purchase o = purchase == null ? null : owned.get(purchase.getSku());
            if (o == null || !o.getToken().equals(purchase.getToken())) {
                return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
            }
            owned.remove(purchase.getSku());
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
    }

    /** The catalogue's products by SKU; empty when the file is missing or unreadable. */
    static Map<String, SkuDetails> readCatalogue() {
        Map<String, SkuDetails> result = new LinkedHashMap<String, SkuDetails>();
        try {
            JSONObject file = new JSONObject(new String(Files.readAllBytes(new File(CATALOGUE).toPath()), StandardCharsets.UTF_8));
            String currency = file.getString("currency");
            String symbol = Currency.getInstance(currency).getSymbol(Locale.US);
            JSONObject products = file.getJSONObject("products");
            for (java.util.Iterator<String> skus = products.keys(); skus.hasNext(); ) {
                String sku = skus.next();
                JSONObject p = products.getJSONObject(sku);
                long micros = p.getLong("price_micros");
                String price = String.format(Locale.US, "%s%.2f", symbol, micros / 1e6);
                result.put(sku, new SkuDetails(sku, p.optString("title"), p.optString("description"), price, currency, micros));
            }
        } catch (Exception e) {
            Logger.e("Billing stand-in: no catalogue in " + CATALOGUE, e);
        }
        return result;
    }
}

/*
 * Connects the magic store to Google Play billing through IabHelper. init runs billing setup once
 * and, on success, queries the inventory; the product details become store items, and every owned
 * purchase is consumed, with each successfully consumed one credited via addMagicPurchased.
 * buyItem starts the purchase flow, which completes only after the hosting activity forwards its
 * results to onActivityResult. The inherited iabAvailable flag and storeItemsHelper are shared
 * between the setup, inventory and purchase callbacks.
 */
package com.solvavex.solitaire.magic;

import android.app.Activity;
import android.content.Intent;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.magic.googleiabutils.IabHelper;
import com.solvavex.solitaire.magic.googleiabutils.IabResult;
import com.solvavex.solitaire.magic.googleiabutils.Inventory;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.magic.googleiabutils.SkuDetails;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.modules.PurchaseValidator;
import com.solvavex.solitaire.modules.SwrveHelper;
import com.solvavex.solitaire.ui.GameFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.mready.android.utils.Logger;

public class GoogleMagicHelper extends MagicHelper {
    public static final String TEST_SKU = "android.test.purchased";
    private static final String IAB_BASE64_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Request code for launchPurchaseFlow, which IabHelper uses to recognise the matching result
     * in handleActivityResult.
     */
    private static final int PURCHASE_RESULT_CODE = 100;
    private IabHelper iabHelper;

    public GoogleMagicHelper(Activity activity) {
        super(activity);

        iabHelper = new IabHelper(activity, IAB_BASE64_KEY);
    }

    @Override
    public void init(Set<String> scheduledSku) {
        super.init(scheduledSku);

        // iabAvailable becomes true only after a successful setup and is reset to false when the
        // inventory query yields no inventory, so a later init call retries setup.
        if (!iabAvailable) {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        iabAvailable = true;
                        checkInventory();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to IabHelper, which matches it against the pending purchase
        // and calls the listener registered in buyItem.
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void checkInventory() {
        final List<String> skuList = getSkuList();

        // The true flag asks for product details of skuList along with the current purchases,
        // which generateProductDetails needs.
        iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                Logger.i(result, inv);

                if (inv != null) {
                    storeItemsHelper.buildStoreItems(generateProductDetails(inv.getAllProducts()));
                    // Owned purchases are consumed rather than kept, so each one is credited once,
                    // from the consume callback, and can be bought again.
                    consumeInventoryItems(inv.getAllPurchases());
                } else {
                    // A null inventory means billing can't be used, so the flag is cleared for the
                    // next init.
                    iabAvailable = false;
                }
            }
        });
    }

    private List<ProductDetails> generateProductDetails(List<SkuDetails> skuDetailsList) {
        List<ProductDetails> productDetails = new ArrayList<ProductDetails>();

        for (SkuDetails skuDetails : skuDetailsList) {
            ProductDetails product = new ProductDetails(skuDetails.getSku());
            product.setPriceDisplay(skuDetails.getPrice());
            product.setCurrencyCode(skuDetails.priceCurrencyCode);
            // Converts micro-units to a decimal price; for example, 1990000 becomes 1.99.
            product.setPriceValue(skuDetails.price_micros / 1e6);
            product.setTitle(skuDetails.getTitle());
            product.setDescription(skuDetails.getDescription());

            productDetails.add(product);
        }

        return productDetails;
    }

    private void consumeInventoryItems(List<Purchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            iabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    // Each result is paired with its purchase by index, so an item is credited
                    // only if its own consume succeeded.
                    for (int i = 0; i < purchases.size(); i++) {
                        Purchase purchase = purchases.get(i);
                        IabResult result = results.get(i);

                        if (result.isSuccess()) {
                            addMagicPurchased(storeItemsHelper.generateItemFromSku(purchase.getSku()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Consumes the test purchase with no listener, so the test SKU can be bought again; crediting
     * already happened in buyItem.
     */
    private void consumeDebugProduct() {
        Purchase purchase = new Purchase(getActivity().getPackageName(), TEST_SKU);
        iabHelper.consumeAsync(purchase, null);
    }

    @Override
    public void buyItem(final MagicStoreItem item, final PurchaseCallback callback) {
        try {
            iabHelper.launchPurchaseFlow(getActivity(), item.getId(), PURCHASE_RESULT_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Logger.i(result, info);

                    // Read before this purchase is credited, so the value passed to trackPurchase
                    // describes the user's state beforehand.
                    final boolean isUserBuyer = isUserBuyer();
                    // A successful test SKU is credited directly without calling the callback.
                    // Failures report false, and any other success is consumed first.
                    if (result.isSuccess() && item.getId().equals(TEST_SKU)) {
                        addMagicPurchased(item);
                        consumeDebugProduct();
                    } else if (result.isFailure()) {
                        if (callback != null) callback.onComplete(false);
                    } else {
                        iabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                if (result.isSuccess()) {
                                    addMagicPurchased(item);
                                }
                                // Reports true once the consume finishes, but the item is credited
                                // only when the consume succeeded.
                                if (callback != null) callback.onComplete(true);
                            }
                        });

                        // SWRVE
                        try {
                            // Tracking and validation start alongside the consume, and any
                            // exception here, including a failed activity cast, is logged without
                            // affecting the callback.
                            SwrveHelper.trackIapPlay(item, info);

                            ((GameFragmentActivity) getActivity()).getPurchaseValidator().validatePurchase(item, info, new PurchaseValidator.Callback() {
                                @Override
                                public void onValidated(boolean success) {
                                    // The activity may be gone by the time validation returns, so
                                    // tracking is skipped when it is null.
                                    if (success && getActivity() != null) {
                                        trackPurchase(getActivity(), item, info, isUserBuyer);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            AnalyticsHelper.logCrashlyticsException(e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // If the flow can't be launched, the caller is told the purchase failed.
            if (callback != null) callback.onComplete(false);

            AnalyticsHelper.logCrashlyticsException(e);
        }
    }
}

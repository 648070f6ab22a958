/*
 * Shows one sale two ways: its store item, through MagicStoreFragment's item list, and its web
 * page in a banner web view. The sale comes from setParams, or from the sales helper on the first
 * getSale call, and is then cached so later calls use the same sale. getSaleItem and getOldPrice
 * both go through getSale and map SKUs to store items. With no sale or no matching item, the list
 * is empty, there is no old-price message and no web view is attached. A tap in the page is posted
 * back to the view before buying.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.ui.views.CustomWebView;

import java.util.Collections;
import java.util.List;

/**
 * A sale: its full page (SalesHelper.getWebViewUrl) in a web view, told the new and old prices,
 * and the sale's store item; the page's click and the item's button both buy the item. Without a sale set through
 * setParams it shows the current sale for the user's buyer status.
 */
public class SalesFragment extends MagicStoreFragment {

    public enum DisplayType {
        Debug, EndTourney, Banner
    }

    /**
     * Banner unless set otherwise; the value also ends the screen name, as in "Sale Banner".
     */
    private DisplayType displayType = DisplayType.Banner;
    private SaleInfo saleInfo;

    public static SalesFragment get(DisplayType displayType, SaleInfo saleInfo) {
        return new SalesFragment().setParams(displayType, saleInfo);
    }

    public SalesFragment setParams(DisplayType displayType, SaleInfo saleInfo) {
        this.displayType = displayType;
        this.saleInfo = saleInfo;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sales;
    }

    @Override
    public String getScreenName() {
        return "Sale " + displayType;
    }

    @Override
    protected int getTitleRes() {
        return R.string.scr_sale_title;
    }

    @Override
    protected boolean offersBuyIntention() {
        return false;
    }

    protected SaleInfo getSale() {
        // The helper may be null; saleInfo then stays null and the next call tries the lookup
        // again.
        if (saleInfo == null && getNavManager().getSalesHelper() != null) {
            saleInfo = getNavManager().getSalesHelper().getCurrentSale(MagicHelper.isUserBuyer(getNavManager()));
        }
        return saleInfo;
    }

    private MagicStoreItem getSaleItem() {
        SaleInfo sale = getSale();
        return sale == null ? null : getNavManager().getMagicHelper().getMagicItem(sale.getSku());
    }

    /** The price the sale replaces (the item of the sale's old SKU), or null. */
    private String getOldPrice() {
        SaleInfo sale = getSale();
        // No old SKU, or an old SKU with no store item, gives null, and getMessage then returns
        // null as well.
        MagicStoreItem old = sale == null || sale.getOldSku() == null ? null
                : getNavManager().getMagicHelper().getMagicItem(sale.getOldSku());
        return old == null ? null : old.getPriceDisplay();
    }

    @Override
    protected String getMessage() {
        String oldPrice = getOldPrice();
        // The old item's display price is put into the scr_sale_old_price format string.
        return oldPrice == null ? null : getString(R.string.scr_sale_old_price, oldPrice);
    }

    @Override
    protected List<MagicStoreItem> getItems() {
        MagicStoreItem item = getSaleItem();
        // An empty list when there is no sale or its SKU has no store item, so nothing is offered
        // for sale.
        return item == null ? Collections.<MagicStoreItem>emptyList() : Collections.singletonList(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MagicStoreItem item = getSaleItem();
        // With no item there is nothing to buy, so no web view is attached.
        if (item == null) {
            return;
        }
        final CustomWebView webView = CustomWebView.attachBanner(findViewById(R.id.saleContainer, RelativeLayout.class));
        webView.setup(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // called from the page's script thread
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        buy(item);
                    }
                });
            }
        }, new CustomWebView.IOnFinish() {
            @Override
            public void onSuccess() {
                // The page can finish loading after the fragment has been removed; onLoad is
                // skipped then.
                if (isAdded()) {
                    webView.onLoad();
                }
            }
        }, true);
        // The old price can be null when the sale has no old SKU or that SKU has no item.
        webView.setPrices(item.getPriceDisplay(), getOldPrice());
        // getSale returns the cached sale here, the same one the item came from.
        webView.loadUrl(getNavManager().getSalesHelper().getWebViewUrl(getSale(), true));
    }
}

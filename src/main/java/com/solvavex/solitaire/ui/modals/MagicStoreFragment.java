package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.magic.PurchaseCallback;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.sales.BuyIntentionSale;

import java.util.List;

import net.mready.android.utils.Logger;

/**
 * The magic store: one row per store item (amount and price); a tap buys it through the
 * MagicHelper and the result shows under the list. Leaving without a purchase while a sale runs
 * may lead to the buy-intention sale (flag storeBuyIntention).
 */
public class MagicStoreFragment extends AnalyticsFragment {

    private boolean purchased;
    private boolean buying;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_magic_store;
    }

    @Override
    public String getScreenName() {
        return "Magic Store";
    }

    /** Title of the store variant. */
    protected int getTitleRes() {
        return R.string.scr_store_title;
    }

    /** Text above the items of the store variant, or null for none. */
    protected String getMessage() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.txtTitle, TextView.class).setText(getTitleRes());
        String message = getMessage();
        TextView txtMessage = findViewById(R.id.txtMessage, TextView.class);
        txtMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
        txtMessage.setText(message);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showItems(getItems());
    }

    /** The items this screen sells. */
    protected List<MagicStoreItem> getItems() {
        return getNavManager().getMagicHelper().getStoreItems();
    }

    /** Whether leaving without a purchase may lead to the buy-intention sale. */
    protected boolean offersBuyIntention() {
        return true;
    }

    private void showItems(List<MagicStoreItem> items) {
        ViewGroup container = findViewById(R.id.itemContainer, ViewGroup.class);
        container.removeAllViews();
        if (items.isEmpty()) {
            setStatus(R.string.scr_store_empty);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final MagicStoreItem item : items) {
            View row = inflater.inflate(R.layout.item_magic_store, container, false);
            ((TextView) row.findViewById(R.id.txtAmount)).setText(getString(R.string.scr_store_item, item.getMagic()));
            Button btnBuy = (Button) row.findViewById(R.id.btnBuy);
            btnBuy.setText(item.getPriceDisplay());
            row.findViewById(R.id.imgArrow).setVisibility(showBuyArrow() ? View.VISIBLE : View.GONE);
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(item);
                }
            });
            container.addView(row);
        }
    }

    /** Starts the purchase of an item; one purchase at a time. */
    protected void buy(MagicStoreItem item) {
        if (buying || item == null) {
            return;
        }
        buying = true;
        Logger.d("buy " + item);
        getNavManager().getMagicHelper().buyItem(item, new PurchaseCallback() {
            @Override
            public void onComplete(boolean success) {
                buying = false;
                purchased |= success;
                if (isAdded()) {
                    onPurchaseResult(success);
                }
            }
        });
    }

    /** Shows the result; a successful purchase closes the store. */
    protected void onPurchaseResult(boolean success) {
        setStatus(success ? R.string.scr_store_buy_ok : R.string.scr_store_buy_failed);
        if (success) {
            onClose();
        }
    }

    protected void setStatus(int resId) {
        TextView txtStatus = findViewById(R.id.txtStatus, TextView.class);
        txtStatus.setVisibility(View.VISIBLE);
        txtStatus.setText(resId);
    }

    @Override
    public boolean onBackPressed() {
        if (!purchased && offersBuyIntention() && Config.enabled(FeatureDef.FT_STORE_BUY_INTENTION)
                && NavDef.getNode(NavDef.Event.store_sale).isValid(getNavManager().getNavigation())
                && BuyIntentionSale.getInstance().canShow(getNavManager())) {
            navigationEvent(NavDef.Event.finish, NavDef.Event.store_sale_buy_intention);
            return true;
        }
        return super.onBackPressed();
    }

    /** Whether the buy buttons carry the arrow mark (churning offer art). */
    protected boolean showBuyArrow() {
        return false;
    }
}

package com.solvavex.solitaire.magic;

import com.solvavex.solitaire.models.MagicStoreItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps store SKUs to magic packs. A SKU reads "magic_<amount>" with an optional "_<suffix>" for
 * sale packs (e.g. "magic_60_sale"), so the amount of any pack, a restored one included, follows
 * from its SKU. The store's product list fills in the prices.
 */
public class StoreItemsHelper {
    public static final String SKU_PREFIX = "magic_";
    /** The packs the store always lists. */
    public static final List<String> STORE_SKUS = Collections.unmodifiableList(Arrays.asList(
            "magic_10", "magic_25", "magic_60", "magic_150", "magic_400"));

    private final Map<String, MagicStoreItem> items = new LinkedHashMap<String, MagicStoreItem>();

    /** The store packs plus the given sale SKUs, each once. */
    public static List<String> getSkuList(Collection<String> extraSkus) {
        List<String> skus = new ArrayList<String>(STORE_SKUS);
        if (extraSkus != null) {
            for (String sku : extraSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        return skus;
    }

    /** The magic a SKU gives, 0 for one that doesn't follow the pattern. */
    public static int getMagicAmount(String sku) {
        if (sku == null || !sku.startsWith(SKU_PREFIX)) return 0;
        String amount = sku.substring(SKU_PREFIX.length());
        int end = amount.indexOf('_');
        try {
            return Integer.parseInt(end < 0 ? amount : amount.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Replaces the items with those the store listed; products that give no magic are left out. */
    public synchronized void buildStoreItems(List<ProductDetails> products) {
        items.clear();
        for (ProductDetails p : products) {
            int magic = getMagicAmount(p.getSku());
            if (magic > 0) {
                items.put(p.getSku(), new MagicStoreItem(p.getSku(), magic, p.getPriceDisplay(),
                        p.getCurrencyCode(), p.getPriceValue()));
            }
        }
    }

    /** The listed item of that SKU, or a price-less one built from the SKU alone. */
    public synchronized MagicStoreItem generateItemFromSku(String sku) {
        MagicStoreItem item = items.get(sku);
        return item != null ? item : new MagicStoreItem(sku, getMagicAmount(sku));
    }

    /** The listed item of that SKU, null when the store didn't list it. */
    public synchronized MagicStoreItem getItem(String sku) {
        return items.get(sku);
    }

    public synchronized boolean hasItems() {
        return !items.isEmpty();
    }

    /** The listed store packs (sale packs excluded), smallest first. */
    public synchronized List<MagicStoreItem> getStoreItems() {
        List<MagicStoreItem> list = new ArrayList<MagicStoreItem>();
        for (MagicStoreItem item : items.values()) {
            if (STORE_SKUS.contains(item.getId())) list.add(item);
        }
        Collections.sort(list, new Comparator<MagicStoreItem>() {
            @Override
            public int compare(MagicStoreItem a, MagicStoreItem b) {
                return a.getMagic() - b.getMagic();
            }
        });
        return list;
    }
}

/*
 * Pairs a store SKU and its magic amount, both fixed, with optional listed price fields.
 */
package com.solvavex.solitaire.models;

/**
 * A magic pack the store sells: its SKU, the magic it gives and its listed price.
 */
public class MagicStoreItem {
    private final String id;
    private final int magic;
    private String priceDisplay;
    private String currency;
    private double priceValue;

    /**
     * Used by StoreItemsHelper.generateItemFromSku for unlisted SKUs. It leaves priceDisplay and
     * currency null and priceValue 0, so toString shows "null".
     */
    public MagicStoreItem(String id, int magic) {
        this.id = id;
        this.magic = magic;
    }

    public MagicStoreItem(String id, int magic, String priceDisplay, String currency, double priceValue) {
        this(id, magic);
        this.priceDisplay = priceDisplay;
        this.currency = currency;
        this.priceValue = priceValue;
    }

    /** The store SKU. */
    public String getId() {
        return id;
    }

    public int getMagic() {
        return magic;
    }

    public String getPriceDisplay() {
        return priceDisplay;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * In currency units; for example, 4.99 becomes Math.round(4.99 * 100) = 499 cents in
     * MagicHelper's dolphin check and analytics value.
     */
    public double getPriceValue() {
        return priceValue;
    }

    @Override
    public String toString() {
        return id + " (" + magic + " magic, " + priceDisplay + ")";
    }
}

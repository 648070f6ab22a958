/*
 * Holds one store product's details, with the SKU fixed at construction and the other fields
 * filled in by setters. StoreItemsHelper.buildStoreItems copies the SKU, price display, currency
 * code and price value into a MagicStoreItem, dropping SKUs that yield no magic.
 */
package com.solvavex.solitaire.magic;

/**
 * A product as the app store lists it (price and texts), independent of the store's own types.
 */
public class ProductDetails {
    private final String sku;
    private String priceDisplay;
    private String currencyCode;
    /**
     * Stays 0.0 until set. Its value is in currency units, not cents; magic code multiplies it by
     * 100 where cents are needed.
     */
    private double priceValue;
    private String title;
    private String description;

    public ProductDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceDisplay() {
        return priceDisplay;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceDisplay = priceDisplay;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(double priceValue) {
        this.priceValue = priceValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

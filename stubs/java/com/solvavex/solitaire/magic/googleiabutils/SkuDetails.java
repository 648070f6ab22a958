// Stand-in for Google's in-app billing helper (copied into apps): a product's store listing.
package com.solvavex.solitaire.magic.googleiabutils;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    public String priceCurrencyCode;
    public long price_micros;

    public SkuDetails(String sku, String title, String description, String price, String priceCurrencyCode, long priceMicros) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.price_micros = priceMicros;
    }

    public String getSku() {
        return sku;
    }

    /** The price as shown to the user, e.g. "$1.99". */
    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + " " + price + " " + title + "}";
    }
}

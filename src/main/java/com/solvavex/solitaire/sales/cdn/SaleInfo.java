package com.solvavex.solitaire.sales.cdn;

/**
 * One sale as the CDN sales file (or the app's non-payer sales asset) describes it: the pack it
 * sells, the regular pack it replaces, who gets it, when it runs (epoch seconds) and its page.
 */
public class SaleInfo {
    private String id;
    private String sku;
    private String oldSku;
    /** true: buyers only, false: non-buyers only, absent: everyone. */
    private Boolean buyer;
    private long start;
    private long end;
    private String page;
    /** Asset sales only: the length of the sale in hours, counted from its start. */
    private int hours;

    public SaleInfo() {
    }

    public SaleInfo(SaleInfo template, long start, long end) {
        id = template.id;
        sku = template.sku;
        oldSku = template.oldSku;
        buyer = template.buyer;
        page = template.page;
        hours = template.hours;
        this.start = start;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    /** The SKU the sale sells. */
    public String getSku() {
        return sku;
    }

    /** The regular pack whose price shows as the old price. */
    public String getOldSku() {
        return oldSku;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getPage() {
        return page;
    }

    public int getHours() {
        return hours;
    }

    public boolean isFor(boolean isBuyer) {
        return buyer == null || buyer == isBuyer;
    }

    public boolean isRunning(long nowSeconds) {
        return start <= nowSeconds && nowSeconds < end;
    }

    @Override
    public String toString() {
        return id + " " + sku + " [" + start + ", " + end + ")";
    }
}

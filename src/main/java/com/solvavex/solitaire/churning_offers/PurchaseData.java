package com.solvavex.solitaire.churning_offers;

/**
 * One credited purchase: its SKU, magic, price and when it was made (ms).
 */
public class PurchaseData {
    public String sku;
    public int magic;
    public double price;
    public String currency;
    public Long transactionDate;
}

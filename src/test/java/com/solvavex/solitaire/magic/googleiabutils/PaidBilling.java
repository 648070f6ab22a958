package com.solvavex.solitaire.magic.googleiabutils;

/** Test-only switch of the billing stand-in: purchases answer paid until reset. */
public final class PaidBilling {
    private PaidBilling() {
    }

    public static void pay() {
        IabHelper.purchaseAnswer = new IabHelper.PurchaseAnswer() {
            @Override
            public Purchase answer(String packageName, String sku) {
                return new Purchase(packageName, sku);
            }
        };
    }

    public static void reset() {
        IabHelper.purchaseAnswer = IabHelper.UNPAID;
    }
}

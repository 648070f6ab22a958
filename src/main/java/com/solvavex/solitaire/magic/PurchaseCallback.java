package com.solvavex.solitaire.magic;

/**
 * Told when a store purchase flow ends; success is false when billing refused or failed.
 */
public interface PurchaseCallback {
    void onComplete(boolean success);
}

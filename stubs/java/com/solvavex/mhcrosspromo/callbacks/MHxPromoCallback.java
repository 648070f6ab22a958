// Stand-in for the maker's cross-promotion callback interface.
package com.solvavex.mhcrosspromo.callbacks;

public interface MHxPromoCallback {
    void onFail();

    void onClose();

    void onClick();

    void onView();
}

// Stand-in for the Facebook SDK 3.x Settings: nothing to set up for the local account.
package com.facebook;

import android.content.Context;

import net.mready.android.utils.Logger;

public class Settings {
    public static void sdkInitialize(Context context) {
        Logger.d("Facebook stand-in: initialized, account from", LocalAccount.FILE);
    }
}

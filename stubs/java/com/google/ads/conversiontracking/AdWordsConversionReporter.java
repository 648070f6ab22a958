// Stand-in for the AdWords conversion tracking SDK: logs what it is given.
package com.google.ads.conversiontracking;

import android.content.Context;

import net.mready.android.utils.Logger;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        Logger.d("AdWords conversion:", conversionId, label, value, "repeatable", repeatable);
    }
}

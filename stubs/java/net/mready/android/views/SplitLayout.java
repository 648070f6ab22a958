// Stand-in for mReady's SplitLayout: a horizontal LinearLayout whose children share the width by weight.
package net.mready.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SplitLayout extends LinearLayout {
    public SplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }
    }
}

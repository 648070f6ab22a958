/*
 * Hosts an HTML banner page in a WebView and bridges it to Java. attachBanner replaces the
 * contents of a RelativeLayout with a full-size instance. setup configures scrolling and touch,
 * and exposes a JsCallback under the name "callback" so page script can report clicks and load
 * completion. onLoad then pushes the device language and the stored prices into the page through
 * its navigation object, so setPrices(String, String) should be called before onLoad.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.R;

import net.mready.android.utils.Logger;

public class CustomWebView extends WebView {

    private String localizedPrice;
    private String localizedPriceOld;

    /**
     * Matched against the start of the locale's language code; anything else falls back to "en".
     */
    private static final String[] suportedLanguages = {"en", "es", "fr", "it", "de"};

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    /**
     * Returns null for a null root; otherwise it clears every existing child before adding the web
     * view.
     */
    public static CustomWebView attachBanner(RelativeLayout rootLayout) {
        if (rootLayout == null) return null;
        rootLayout.removeAllViews();
        CustomWebView mButtonWebView = new CustomWebView(rootLayout.getContext());
        mButtonWebView.setId(R.id.webview);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mButtonWebView.setLayoutParams(lp);
        rootLayout.addView(mButtonWebView);
        return mButtonWebView;
    }

    public void init() {
    }

    public void addJsCallback(OnClickListener onClick, IOnFinish onLoadCallback, String jsObjectName) {
        // JavaScript must be on for the interface to be callable; jsObjectName becomes the global
        // name the page script uses.
        getSettings().setJavaScriptEnabled(true);
        JsCallback jsCallbackObj = JsCallback.getCallbackObj(onClick).registerOnLoad(onLoadCallback);
        addJavascriptInterface(jsCallbackObj, jsObjectName);
    }

    public void setup(OnClickListener mClick, IOnFinish onPageLoaded, boolean isTransparent) {
        setWebChromeClient(new WebChromeClient());
        // Returning true consumes ACTION_MOVE, so drags do not scroll the page; other actions
        // still reach the WebView.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        addJsCallback(mClick, onPageLoaded, "callback");
        getSettings().setAllowFileAccess(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (isTransparent) setBackgroundColor(Color.TRANSPARENT);
    }

    public void setPrices(String localizedPrice, String localizedPriceOld) {
        // Nulls are stored as empty strings, so the page receives '' rather than the text null.
        this.localizedPrice = localizedPrice == null ? "" : localizedPrice;
        this.localizedPriceOld = localizedPriceOld == null ? "" : localizedPriceOld;
    }

    public void onLoad() {
        // post runs the body on the view's UI thread, so onLoad can be called from any thread,
        // such as a JavascriptInterface callback thread.
        post(new Runnable() {
            @Override
            public void run() {
                Logger.d("onLoad");
                setLanguage();
                setPrices();
                callAfterLoad();
            }
        });
    }

    static class JsCallback {
        private View.OnClickListener mClickListener;
        private IOnFinish mLoadCallback;

        private JsCallback(View.OnClickListener mClick) {
            mClickListener = mClick;
        }

        public JsCallback registerOnLoad(IOnFinish onLoadCallback) {
            mLoadCallback = onLoadCallback;
            return this;
        }

        @JavascriptInterface
        public boolean onClick() {
            Logger.d("JsCallback.onClick");
            // The listener receives null as its view argument.
            if (mClickListener != null) mClickListener.onClick(null);
            return false;
        }

        @JavascriptInterface
        public void onLoad() {
            Logger.d("JsCallback.onLoad");
            if (mLoadCallback != null) mLoadCallback.onSuccess();
        }

        public static JsCallback getCallbackObj(View.OnClickListener mClick) {
            return new JsCallback(mClick);
        }
    }
    public interface IOnFinish {
        public void onSuccess();
    }

    private String getLanguage() {
        // Example: "fr" returns "fr", while "pt" matches nothing and returns "en".
        String curLang = getResources().getConfiguration().locale.getLanguage();
        if (curLang != null) {
            for (int i = 0; i < suportedLanguages.length; i++) {
                if (curLang.startsWith(suportedLanguages[i])) return suportedLanguages[i];
            }
            return "en";
        }
        return "en";
    }

    private void setLanguage() {
        Logger.d(" " + getLanguage());
        // A javascript: URL runs the script in the page that is currently loaded.
        loadUrl("javascript:navigation.changeLanguage('" + getLanguage() + "')");
    }

    private void setPrices() {
        Logger.d(" " + localizedPrice + " " + localizedPriceOld);
        loadUrl("javascript:navigation.setPrice('" + escapeJs(localizedPrice) + "')");
        loadUrl("javascript:navigation.setPriceOld('" + escapeJs(localizedPriceOld) + "')");
    }

    // escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // O'Brien becomes O\'Brien.
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void callAfterLoad() {
        loadUrl("javascript:navigation.afterLoad()");
    }
}

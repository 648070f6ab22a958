package com.solvavex.solitaire.sales;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.async.volley.VolleyHelper;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

/**
 * Picks the sale a user sees. Sales come from the CDN sales file (loaded at app start and kept
 * for the next start), and non-buyers also get the sales of the app's asset on given days after
 * install.
 */
public class SalesHelper {
    public static final String PREFS = "sales";
    private static final String KEY_SALES = "sales_json";
    private static final String SALES_FILE = "sales.json";
    private static final String ASSET_NON_PAYER_SALES = "sales_nonpayer.json";
    private static final String PAGE_BANNER = "banner.html";
    private static final String PAGE_FULL = "sale.html";

    /** The non-buyer sales of the asset; each starts this many days after install. */
    public enum NonPayerSale {
        Day10(10), Day16(16);

        private final int day;

        NonPayerSale(int day) {
            this.day = day;
        }

        public int getDay() {
            return day;
        }
    }

    private final Context context;
    private final Gson gson = new Gson();
    private List<SaleInfo> sales;
    private Map<String, SaleInfo> assetSales;
    private boolean debug;
    private boolean destroyed;

    public SalesHelper(Context context) {
        this.context = context.getApplicationContext();
        sales = parse(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SALES, null));
    }

    private List<SaleInfo> parse(String json) {
        List<SaleInfo> list = null;
        if (json != null) {
            try {
                list = gson.fromJson(json, new TypeToken<List<SaleInfo>>() {}.getType());
            } catch (JsonSyntaxException e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
        return list != null ? list : new ArrayList<SaleInfo>();
    }

    /** With debug on, asset sales start now instead of on their install day. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getSalesUrl() {
        return UrlConfig.CDN_SALES.get() + (ReleaseConfig.isPlay() ? "google/" : "amazon/") + SALES_FILE;
    }

    /** Loads the sales file from the CDN; the new list replaces the kept one. */
    public void onAppStart() {
        Logger.d("loading sales " + getSalesUrl());
        VolleyHelper.getString(context, getSalesUrl(), true, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                if (destroyed) return;
                List<SaleInfo> loaded = parse(json);
                Logger.d("sales loaded: " + loaded);
                sales = loaded;
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SALES, json).apply();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("sales not loaded", error);
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
    }

    private Map<String, SaleInfo> getAssetSales() {
        if (assetSales == null) {
            try {
                Reader reader = new InputStreamReader(context.getAssets().open(ASSET_NON_PAYER_SALES), "UTF-8");
                try {
                    assetSales = gson.fromJson(reader, new TypeToken<Map<String, SaleInfo>>() {}.getType());
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
        return assetSales;
    }

    /** The asset sale for a non-buyer installed at that time (epoch s), null when the asset lacks it. */
    public SaleInfo getAssetSaleInfo(NonPayerSale sale, long installUtcSeconds) {
        Map<String, SaleInfo> templates = getAssetSales();
        SaleInfo template = templates != null ? templates.get(sale.name()) : null;
        if (template == null) return null;
        long start = debug ? TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                : installUtcSeconds + TimeUnit.DAYS.toSeconds(sale.getDay());
        return new SaleInfo(template, start, start + TimeUnit.HOURS.toSeconds(template.getHours()));
    }

    private List<SaleInfo> getSalesFor(boolean isBuyer) {
        List<SaleInfo> list = new ArrayList<SaleInfo>();
        for (SaleInfo s : sales) {
            if (s.isFor(isBuyer)) list.add(s);
        }
        if (!isBuyer) {
            long install = StatsHelper.getAppInstallUtcTimeSeconds(context);
            for (NonPayerSale np : NonPayerSale.values()) {
                SaleInfo s = getAssetSaleInfo(np, install);
                if (s != null) list.add(s);
            }
        }
        return list;
    }

    /** The sale running now for a buyer or a non-buyer, null when there is none. */
    public SaleInfo getCurrentSale(boolean isBuyer) {
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        for (SaleInfo s : getSalesFor(isBuyer)) {
            if (s.isRunning(now)) return s;
        }
        return null;
    }

    /** The next sale to start for a buyer or a non-buyer, null when none is coming. */
    public SaleInfo getNextSale(boolean isBuyer) {
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        SaleInfo next = null;
        for (SaleInfo s : getSalesFor(isBuyer)) {
            if (s.getStart() > now && (next == null || s.getStart() < next.getStart())) next = s;
        }
        return next;
    }

    public boolean canShowSale(SaleInfo s) {
        return s != null && (debug || s.isRunning(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
    }

    /** The sale's page on the CDN: the banner, or the full offer when full is set. */
    public String getWebViewUrl(SaleInfo s, boolean full) {
        return UrlConfig.CDN_SALES.get() + s.getPage() + "/" + (full ? PAGE_FULL : PAGE_BANNER);
    }

    /** The SKUs of the sales not yet over, so the store can price them. */
    public Set<String> getScheduledSkus() {
        Set<String> skus = new HashSet<String>();
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        for (SaleInfo s : sales) {
            if (s.getEnd() > now && s.getSku() != null) skus.add(s.getSku());
        }
        Map<String, SaleInfo> templates = getAssetSales();
        if (templates != null) {
            for (SaleInfo s : templates.values()) {
                if (s.getSku() != null) skus.add(s.getSku());
            }
        }
        return skus;
    }
}

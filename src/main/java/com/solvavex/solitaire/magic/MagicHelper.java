package com.solvavex.solitaire.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.churning_offers.PurchaseHistory;
import com.solvavex.solitaire.events.BuySuccessfulEvent;
import com.solvavex.solitaire.events.MagicAmountChangedEvent;
import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.receivers.FreeMagicReceiver;
import com.solvavex.solitaire.receivers.MegaSaleReceiver;
import com.solvavex.solitaire.sync.MobileSyncHistory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;

/**
 * The magic currency: free and purchased balances, spending, the daily free magic, invite rewards,
 * the buyer / dolphin paying status, the mega sale window and the store items. Subclasses talk to
 * an app store's billing; magic is credited only through addMagicPurchased once billing reports a
 * purchase paid.
 */
public abstract class MagicHelper {
    public static final String PREFS_MAGIC = "magic";
    private static final String KEY_FREE = "magic_free";
    private static final String KEY_PURCHASED = "magic_purchased";
    private static final String KEY_BUYER = "user_buyer";
    private static final String KEY_DOLPHIN = "user_dolphin";
    private static final String KEY_FREE_LAST_CLAIM = "free_magic_last_claim";
    private static final String KEY_FREE_PENDING = "free_magic_pending";
    private static final String KEY_REWARD_INVITE = "pending_reward_invite";
    private static final String KEY_SALE_END = "mega_sale_end";

    /** Magic a new user starts with. */
    public static final int INITIAL_FREE_MAGIC = 5;
    /** Magic the daily gift gives. */
    public static final int DAILY_FREE_MAGIC = 1;
    /** Magic given per accepted invitation. */
    public static final int MAGIC_PER_INVITE = 1;
    public static final long MEGA_SALE_DURATION_MS = TimeUnit.HOURS.toMillis(24);
    /** A purchase of at least this value (in cents of the price's currency) makes the user a dolphin. */
    public static final IntegerDimension MIN_PACK_VALUE_DOLPHIN_CENTS =
            new IntegerDimension(DimensionDef.DimensionId.dolphin_conversion, DimensionDef.IntegerKey.minPackValueDolphinCents);

    private final Activity activity;
    protected boolean iabAvailable;
    protected StoreItemsHelper storeItemsHelper = new StoreItemsHelper();
    private final Set<String> scheduledSkus = new HashSet<String>();

    private int currentRoundMagic;
    private int tourneyMagic;
    private boolean magicUsedInGame;

    public MagicHelper(Activity activity) {
        this.activity = activity;
    }

    /** Sets up the store with the scheduled sale SKUs besides the regular packs. */
    public void init(Set<String> scheduledSku) {
        if (scheduledSku != null) scheduledSkus.addAll(scheduledSku);
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void buyItem(MagicStoreItem item, PurchaseCallback callback);

    public Activity getActivity() {
        return activity;
    }

    /** The SKUs to ask the store about: the regular packs and the scheduled sale packs. */
    public List<String> getSkuList() {
        return StoreItemsHelper.getSkuList(scheduledSkus);
    }

    public boolean isIabAvailable() {
        return iabAvailable;
    }

    public boolean hasStoreItems() {
        return storeItemsHelper.hasItems();
    }

    /** The regular packs the store listed, smallest first. */
    public List<MagicStoreItem> getStoreItems() {
        return storeItemsHelper.getStoreItems();
    }

    /** The listed item of a SKU, null when the store didn't list it. */
    public MagicStoreItem getMagicItem(String sku) {
        return storeItemsHelper.getItem(sku);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_MAGIC, Context.MODE_PRIVATE);
    }

    // ---- balances

    /** Free magic; a user with nothing stored yet has the starting magic. */
    public static int getAvailableFreeMagic(Context context) {
        return prefs(context).getInt(KEY_FREE, INITIAL_FREE_MAGIC);
    }

    public static int getAvailablePurchasedMagic(Context context) {
        return prefs(context).getInt(KEY_PURCHASED, 0);
    }

    public static int getAvailableMagic(Context context) {
        return getAvailableFreeMagic(context) + getAvailablePurchasedMagic(context);
    }

    public int getAvailableMagic() {
        return getAvailableMagic(activity);
    }

    /** Whether a balance was ever stored, i.e. this is not the very first start. */
    public boolean hasStoredMagic() {
        return prefs(activity).contains(KEY_FREE);
    }

    private void storeBalances(int free, int purchased, boolean isPurchase) {
        prefs(activity).edit().putInt(KEY_FREE, free).putInt(KEY_PURCHASED, purchased).apply();
        GlobalEventBus.get().post(new MagicAmountChangedEvent(this, isPurchase));
    }

    private void sendSyncEvent(String event, int count) {
        MobileSyncHistory.getInstance(activity.getApplicationContext()).sendEvent(event, count);
    }

    /** Adds free magic (gifts, rewards). */
    protected void addMagicFree(int amount) {
        if (amount <= 0) return;
        storeBalances(getAvailableFreeMagic(activity) + amount, getAvailablePurchasedMagic(activity), false);
        sendSyncEvent(MobileSyncHistory.FREE_MAGIC, amount);
    }

    /**
     * Credits a pack that billing reported paid: the magic, the purchase history and the buyer
     * (and, for a large pack, dolphin) status.
     */
    public void addMagicPurchased(MagicStoreItem item) {
        Logger.i("magic purchased", item);
        EventDefinitions.PayingStatus before = getStatus(activity);
        storeBalances(getAvailableFreeMagic(activity), getAvailablePurchasedMagic(activity) + item.getMagic(), true);
        sendSyncEvent(MobileSyncHistory.PURCHASED_MAGIC, item.getMagic());
        PurchaseHistory.getInstance(activity).addPurchase(item);

        setUserBuyer(true);
        if (Math.round(item.getPriceValue() * 100) >= MIN_PACK_VALUE_DOLPHIN_CENTS.get()) {
            setUserDolphin(true);
        }
        EventDefinitions.PayingStatus after = getStatus(activity);
        if (after != before) {
            GoogleAnalyticsHandler.setPayingStatus(after);
            GlobalEventBus.get().post(new UserDetailsChangedEvent(this).setPayingStatus(after));
        }
        GlobalEventBus.get().post(new BuySuccessfulEvent(this));
    }

    /** Spends one magic, the free magic first. */
    public void useMagic() {
        int free = getAvailableFreeMagic(activity);
        int purchased = getAvailablePurchasedMagic(activity);
        if (free > 0) {
            storeBalances(free - 1, purchased, false);
            sendSyncEvent(MobileSyncHistory.FREE_MAGIC, -1);
        } else if (purchased > 0) {
            storeBalances(free, purchased - 1, false);
            sendSyncEvent(MobileSyncHistory.PURCHASED_MAGIC, -1);
        }
    }

    public void setMagicFreeFromServer(int magic) {
        storeBalances(magic, getAvailablePurchasedMagic(activity), false);
    }

    public void setMagicPurchasedFromServer(int magic) {
        storeBalances(getAvailableFreeMagic(activity), magic, false);
    }

    /** Debug gift. */
    public void addTestMagic(int amount) {
        addMagicFree(amount);
    }

    // ---- game and tourney counters

    public int getCurrentRoundMagic() {
        return currentRoundMagic;
    }

    public void setCurrentRoundMagic(int magic) {
        currentRoundMagic = magic;
    }

    public void incrementCurrentRoundMagic(int magic) {
        currentRoundMagic += magic;
    }

    public boolean hasUsedMagicInGame() {
        return magicUsedInGame;
    }

    public void setMagicUsedInGame(boolean used) {
        magicUsedInGame = used;
    }

    /** Ends a round: its magic counts towards the tourney when countRound is set. */
    public void onGameFinished(boolean countRound) {
        if (countRound) tourneyMagic += currentRoundMagic;
        magicUsedInGame = false;
    }

    /** Ends a tourney: a tourney played with magic is tracked as such. */
    public void onTourneyFinished(boolean won) {
        Logger.d("tourney finished, won " + won + ", magic used " + tourneyMagic);
        if (tourneyMagic > 0) {
            GoogleAnalyticsHandler.trackTournament(EventDefinitions.ActionTournament.end, EventDefinitions.LabelTournament.with_magic);
        }
        tourneyMagic = 0;
    }

    // ---- paying status

    public static boolean isUserBuyer(Context context) {
        return prefs(context).getBoolean(KEY_BUYER, false);
    }

    public static boolean isUserDolphin(Context context) {
        return prefs(context).getBoolean(KEY_DOLPHIN, false);
    }

    public boolean isUserBuyer() {
        return isUserBuyer(activity);
    }

    public boolean isUserNonPayer() {
        return !isUserBuyer(activity);
    }

    public boolean isUserDolphin() {
        return isUserDolphin(activity);
    }

    public void setUserBuyer(boolean buyer) {
        prefs(activity).edit().putBoolean(KEY_BUYER, buyer).apply();
    }

    public void setUserDolphin(boolean dolphin) {
        prefs(activity).edit().putBoolean(KEY_DOLPHIN, dolphin).apply();
    }

    /** dolphin above payer above non_payer. */
    public static EventDefinitions.PayingStatus getStatus(Context context) {
        if (isUserDolphin(context)) return EventDefinitions.PayingStatus.dolphin;
        if (isUserBuyer(context)) return EventDefinitions.PayingStatus.payer;
        return EventDefinitions.PayingStatus.non_payer;
    }

    /** Sets the status from its ordinal (as the server sends it). */
    public static void setUserPayingStatus(Context context, int status) {
        prefs(context).edit()
                .putBoolean(KEY_BUYER, status >= EventDefinitions.PayingStatus.payer.ordinal())
                .putBoolean(KEY_DOLPHIN, status >= EventDefinitions.PayingStatus.dolphin.ordinal())
                .apply();
    }

    /** Reports a purchase the game server found valid. */
    public void trackPurchase(Activity activity, MagicStoreItem item, Purchase purchase, boolean wasBuyerBefore) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sku", item.getId());
        params.put("price", String.valueOf(item.getPriceValue()));
        params.put("currency", String.valueOf(item.getCurrency()));
        params.put("first_purchase", String.valueOf(!wasBuyerBefore));
        AnalyticsHelper.logEvent("EV_PURCHASE", params);
        GoogleAnalyticsHandler.track(EventDefinitions.Category.magic, wasBuyerBefore ? "purchase" : "first_purchase",
                item.getId(), (int) Math.round(item.getPriceValue() * 100));
    }

    // ---- daily free magic

    /** When the daily free magic was last given; the first start counts as a claim. */
    public static long getLastFreeMagicClaim(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains(KEY_FREE_LAST_CLAIM)) {
            p.edit().putLong(KEY_FREE_LAST_CLAIM, System.currentTimeMillis()).apply();
        }
        return p.getLong(KEY_FREE_LAST_CLAIM, System.currentTimeMillis());
    }

    /** The start of the day after the last claim, when the next free magic is due. */
    public static long getNextFreeMagicTime(Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getLastFreeMagicClaim(context));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** One free magic gift per calendar day. */
    public static boolean isFreeMagicAvailable(Context context) {
        return System.currentTimeMillis() >= getNextFreeMagicTime(context);
    }

    public boolean isFreeMagicPending() {
        return prefs(activity).getBoolean(KEY_FREE_PENDING, false);
    }

    /** Marks the free magic as waiting for the user (e.g. for a Facebook login). */
    public void setPendingFreeMagic(boolean pending) {
        prefs(activity).edit().putBoolean(KEY_FREE_PENDING, pending).apply();
    }

    /** Gives today's free magic if it is due, and arms the reminder for the next one. */
    public void claimFreeMagic() {
        if (!isFreeMagicAvailable(activity)) return;
        prefs(activity).edit().putLong(KEY_FREE_LAST_CLAIM, System.currentTimeMillis())
                .putBoolean(KEY_FREE_PENDING, false).apply();
        addMagicFree(DAILY_FREE_MAGIC);
        FreeMagicReceiver.setupAlarm(activity);
    }

    // ---- invite rewards

    /** Accepted invitations not yet rewarded. */
    public static int getPendingRewardInvite(Context context) {
        return prefs(context).getInt(KEY_REWARD_INVITE, 0);
    }

    public static void setPendingRewardInvite(Context context, int count) {
        prefs(context).edit().putInt(KEY_REWARD_INVITE, count).apply();
    }

    /** Gives the magic for the accepted invitations and returns it. */
    public int claimRewardInvite() {
        int magic = getPendingRewardInvite(activity) * MAGIC_PER_INVITE;
        setPendingRewardInvite(activity, 0);
        addMagicFree(magic);
        return magic;
    }

    // ---- mega sale

    public static long getSaleEnd(Context context) {
        return prefs(context).getLong(KEY_SALE_END, 0);
    }

    public static boolean isSaleActive(Context context) {
        return System.currentTimeMillis() < getSaleEnd(context);
    }

    public long getSaleEnd() {
        return getSaleEnd(activity);
    }

    public boolean isSaleActive() {
        return isSaleActive(activity);
    }

    /** Opens a mega sale window from now on, tells the screens and arms its reminder. */
    public void updateSale() {
        prefs(activity).edit().putLong(KEY_SALE_END, System.currentTimeMillis() + MEGA_SALE_DURATION_MS).apply();
        GlobalEventBus.get().post(new MegaSaleEvent(this));
        MegaSaleReceiver.setupAlarm(activity);
    }
}

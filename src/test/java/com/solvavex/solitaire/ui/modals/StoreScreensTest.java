/*
 * Opens the store, the free-magic prompts and the update prompt through MainActivity with the
 * Screens base class. It checks the screen on top, the user's magic and what the buttons start.
 * The account starts with 5 magic, and each balance check counts from that. Server answers are set
 * with ServerData.write before the step that fetches them and restored in a finally block, so
 * later tests get the shipped data.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.behaviour.update.Nagging;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.magic.googleiabutils.PaidBilling;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.sales.BuyIntentionSale;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.standin.ServerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.solvavex.solitaire.MoneyKit.await;
import static com.solvavex.solitaire.MoneyKit.backDate;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The store, the free-magic claims and the update prompt, opened the way the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest extends Screens {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storeListsThePacksWithPricesAndATapBuysOnlyWhenPaid() {
        MainActivity activity = launch();
        MagicHelper magic = activity.getMagicHelper();
        activity.findViewById(R.id.btnStore).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Event.store, top(activity));
        MagicStoreFragment store = (MagicStoreFragment) modal(activity);
        ViewGroup rows = (ViewGroup) store.findViewById(R.id.itemContainer);
        List<MagicStoreItem> items = magic.getStoreItems();
        // One row per store item, in the same order, so row i is checked against item i.
        assertEquals(items.size(), rows.getChildCount());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(items.get(i).getPriceDisplay(), text(rows.getChildAt(i), R.id.btnBuy));
            assertEquals(items.get(i).getMagic() + " magic", text(rows.getChildAt(i), R.id.txtAmount));
        }

        rows.getChildAt(0).findViewById(R.id.btnBuy).performClick();
        ShadowLooper.idleMainLooper();
        // Before pay() a tap fails: the status shows the failure, the 5 magic stays and the store
        // stays open.
        assertEquals(activity.getString(R.string.scr_store_buy_failed), text(store, R.id.txtStatus));
        assertEquals(5, magic.getAvailableMagic());
        assertEquals(Event.store, top(activity));

        PaidBilling.pay();
        rows.getChildAt(0).findViewById(R.id.btnBuy).performClick();
        ShadowLooper.idleMainLooper();
        // After PaidBilling.pay() the same tap credits the first pack on top of the 5.
        assertEquals(5 + items.get(0).getMagic(), magic.getAvailableMagic());
        assertEquals("a purchase closes the store", Event.root, top(activity));
    }

    @Test
    public void leavingTheStoreWithNoSaleRunningReturnsWhereTheUserCameFrom() {
        Config.set(FeatureDef.FT_STORE_BUY_INTENTION.get(), true);
        // The show counter is reset to 0 before launch; with that, back from the store goes
        // straight to the root.
        BuyIntentionSale.getInstance().setShowCounter(0);
        MainActivity activity = launch();
        activity.findViewById(R.id.btnStore).performClick();
        ShadowLooper.idleMainLooper();
        back(activity);
        assertEquals(Event.root, top(activity));
    }

    @Test
    public void withNoMagicTheMenuOpensTheZeroMagicStoreWhileTheFlagAllows() {
        MainActivity activity = launch();
        // Five uses spend the starting 5 magic, leaving 0.
        for (int i = 0; i < 5; i++) activity.getMagicHelper().useMagic();
        activity.findViewById(R.id.btnStore).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Event.store_zerom, top(activity));
        assertEquals(View.VISIBLE, ((MagicStoreFragment) modal(activity)).findViewById(R.id.txtMessage).getVisibility());
        back(activity);
        assertEquals(Event.root, top(activity));

        activity.showMagicStore(false);
        ShadowLooper.idleMainLooper();
        assertEquals("the settings' store is the plain one", Event.store, top(activity));
        back(activity);

        // With FT_OFFER_ZERO_M off, even showMagicStore(true) opens the plain store while magic is
        // 0.
        Config.set(FeatureDef.FT_OFFER_ZERO_M.get(), false);
        activity.showMagicStore(true);
        ShadowLooper.idleMainLooper();
        assertEquals(Event.store, top(activity));
    }

    @Test
    public void dailyFreeMagicAndInviteRewardsAreClaimedOnTheirScreens() throws Exception {
        MainActivity activity = launch();
        MagicHelper magic = activity.getMagicHelper();
        post(Event.free_magic_daily);
        assertEquals("not due on the first day", Event.root, top(activity));
        // Moves the last-claim time back by 1 so the daily claim is due; the claim then adds 1
        // magic, taking 5 to 6.
        backDate(activity, MagicHelper.PREFS_MAGIC, "free_magic_last_claim", 1);
        post(Event.free_magic_daily);
        assertEquals(Event.free_magic_daily, top(activity));
        click(modal(activity), R.id.btnAction);
        assertEquals(6, magic.getAvailableMagic());
        assertEquals(Event.root, top(activity));

        Config.set(FeatureDef.FT_INVITE_FRIENDS_REWARD.get(), true);
        post(Event.free_magic_invite);
        assertEquals("no invite accepted yet", Event.root, top(activity));
        // the server answers three accepted invites when Facebook logs in
        ServerData.write("{\"invitation_accepted\":{\"100000000000001\":[\"local-friend-1\",\"local-friend-2\",\"local-friend-3\"]}}");
        try {
            post(Event.settings);
            click(modal(activity), R.id.btnFbToggleContainer);
            // Connecting through the settings toggle fetches the accepted invites; the 3 entries
            // give 3 pending rewards.
            assertTrue(await(() -> MagicHelper.getPendingRewardInvite(activity) == 3));
            back(activity);
        } finally {
            ServerData.restore();
        }
        post(Event.free_magic_invite);
        assertEquals(Event.free_magic_invite, top(activity));
        assertTrue(((PromptFragment) modal(activity)).findViewById(R.id.txtMessage, TextView.class).getText().toString().startsWith("3 friends"));
        click(modal(activity), R.id.btnAction);
        // One magic per accepted invite: 6 + 3 = 9, and the pending count goes back to 0.
        assertEquals(9, magic.getAvailableMagic());
        assertEquals(0, MagicHelper.getPendingRewardInvite(activity));
        assertEquals(Event.root, top(activity));
    }

    @Test
    public void blockingUpdatePromptIgnoresBackAndUpdateOpensTheStorePage() throws Exception {
        Config.set(FeatureDef.FT_NAGGING_STORE_CHECK.get(), true);
        // A store version from the server is what makes an update show as available, awaited right
        // after launch.
        ServerData.write("{\"store_version\":\"1.1\"}");
        MainActivity activity;
        try {
            activity = launch();
            // The launch and the wait both happen while the file holds 1.1; restore runs only
            // after the update is seen.
            assertTrue(await(() -> Nagging.get(activity).isUpdateAvailable()));
        } finally {
            ServerData.restore();
        }
        post(Event.nagging);
        assertEquals(Event.nagging, top(activity));
        back(activity);
        assertEquals("a plain prompt closes on back", Event.root, top(activity));

        // With FT_UPDATE_BLOCK on, the prompt hides Close and ignores back, so only the Update
        // button leaves it.
        Config.set(FeatureDef.FT_UPDATE_BLOCK.get(), true);
        post(Event.nagging);
        NaggingFragment prompt = (NaggingFragment) modal(activity);
        assertEquals(View.GONE, prompt.findViewById(R.id.btnClose).getVisibility());
        back(activity);
        assertEquals(Event.nagging, top(activity));
        click(prompt, R.id.btnAction);
        // The update button starts a view intent on the market URI for this app's package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}

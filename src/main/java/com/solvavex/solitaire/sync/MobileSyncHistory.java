/*
 * Gathers numbers for a sync payload from two sources. One is event rows kept in a local data
 * source and summed per event name; the other is live device state read from helper classes. A
 * single shared instance opens the data source when created, sendEvent appends rows, and onPause
 * and onDestroy close it. getDataToSync sends summed event totals, while getAllDeviceData fills
 * the same fields from current stored totals; both add device id, paying status, AI level, version
 * code and seconds since install.
 */
package com.solvavex.solitaire.sync;

import android.content.Context;

import com.solvavex.android.util.IDManager;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.sync.db.MobileSyncEventsDataSource;
import com.solvavex.solitaire.sync.db.MobileSyncSQLiteHelper;
import com.solvavex.solitaire.sync.model.MobileSyncData;
import com.solvavex.solitaire.sync.model.MobileSyncEventModel;
import com.solvavex.solitaire.tourney.TourneyHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.mready.android.utils.Logger;
import net.mready.android.utils.PlatformUtils;

public class MobileSyncHistory {

    final static public String FREE_MAGIC = "freeMagic";
    final static public String PURCHASED_MAGIC = "purchasedMagic";
    final static public String GAMES_PLAYED = "gamesPlayed";
    final static public String TOURNEY_WINS = "tourneyWins";
    public static final String PREFS_SYNC_DATA = "sync_data_history";

    public boolean magic_down_enabled = false;

    private static MobileSyncHistory _instance = null;
    public int freeMagic, purchasedMagic, tourneyWins,
    gamesPlayed, payingStatus, aiLevel, firstInstallVersion;
    public boolean isClearData = true;
    public long timeSinceInstall;

    public MobileSyncEventsDataSource eventDataSource;
    
    private MobileSyncSQLiteHelper dbHelper;
    
    
    private MobileSyncHistory(Context context) {
        eventDataSource = new MobileSyncEventsDataSource(context);
        eventDataSource.open();
    }

    /**
     * Created on the first call, so only that call's context reaches the data source; later
     * contexts are not used.
     */
    public static MobileSyncHistory getInstance(Context context) {
        if(_instance == null) {
            _instance = new MobileSyncHistory(context);
        }
        return _instance;
    }

    public MobileSyncData getDataToSync(Context context) {
        MobileSyncData mobileSyncData = new MobileSyncData();

        TourneyHelper tourneyHelper = new TourneyHelper(context);

        List<MobileSyncEventModel> listEvents = eventDataSource.getAllEvents();

        int freeMagicSum = 0;
        int purchasedMagicSum = 0;
        int gamesPlayedSum = 0;
        int tourneyWinsSum = 0;

        // Rows with any other event name are skipped. Each value is cast to int before adding, so
        // a stored 2.7 contributes 2.
        for (MobileSyncEventModel e : listEvents) {

            if (e.event.equals(FREE_MAGIC)) {
                freeMagicSum += (int) e.value;
                Logger.d("freeMagicSum is " + freeMagicSum);
            }else if (e.event.equals(PURCHASED_MAGIC)) {
                purchasedMagicSum += (int) e.value;
                Logger.d("purchasedMagicSum is " + purchasedMagicSum);
            }else if(e.event.equals(TOURNEY_WINS)){
                tourneyWinsSum += (int) e.value;
            }else if(e.event.equals(GAMES_PLAYED)){
                gamesPlayedSum += (int) e.value;
            }
        }

        mobileSyncData.magic_free = freeMagicSum;
        mobileSyncData.magic_purchased = purchasedMagicSum;
        mobileSyncData.tourney_wins = tourneyWinsSum;
        mobileSyncData.games_played = gamesPlayedSum;

        IDManager mgr = new IDManager(context);
        // Both payload builders use the same FALLBACK strategy, so the device id matches between
        // them.
        mobileSyncData.device_id = mgr.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        // Sends the enum ordinal, so reordering the status constants changes the numbers sent.
        mobileSyncData.paying_status = MagicHelper.getStatus(context).ordinal();
        User user = new User(context);
        mobileSyncData.ai_level = user.getLevel();
        // Filled with the version code of the running app.
        mobileSyncData.first_install_version = PlatformUtils.getApplicationVersionCode(context);

        Long timeNow = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // Both sides are in seconds; an install at 1000 s and a current time of 4600 s give 3600.
        Long time_since_ins = timeNow - StatsHelper.getAppInstallUtcTimeSeconds(context);

        mobileSyncData.time_since_install = time_since_ins;

        return mobileSyncData;
    }

    public MobileSyncData getAllDeviceData(Context context){

        MobileSyncData deviceData = new MobileSyncData();

        TourneyHelper tourneyHelper = new TourneyHelper(context);

        User user = new User(context);
        IDManager mgr = new IDManager(context);
        deviceData.device_id = mgr.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        deviceData.paying_status = MagicHelper.getStatus(context).ordinal();
        // Here magic counts come from what is available now, not from summed event rows as in
        // getDataToSync.
        deviceData.magic_purchased = MagicHelper.getAvailablePurchasedMagic(context);
        deviceData.magic_free = MagicHelper.getAvailableFreeMagic(context);
        deviceData.ai_level = user.getLevel();
        deviceData.first_install_version = PlatformUtils.getApplicationVersionCode(context);
        deviceData.games_played = tourneyHelper.getGamesPlayed();
        deviceData.tourney_wins = tourneyHelper.getTotalTourneyWins();
        Long timeNow = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        Long time_since_ins = timeNow - StatsHelper.getAppInstallUtcTimeSeconds(context);
        deviceData.time_since_install = time_since_ins;

        return deviceData;
    }

    public void sendEvent(String event, Integer count){
        // The count is unboxed and widened to float, so a null count throws NullPointerException.
        eventDataSource.insertEvent(new MobileSyncEventModel(event, Float.valueOf(count)));
    }

    public void onPause() {

        // Closes without catching errors, unlike onDestroy.
        eventDataSource.close();
    }

    public void onDestroy() {
        // Any failure on close is ignored, e.g. when the source was already closed in onPause.
        try {
            eventDataSource.close();
        } catch (Exception e) {
            // ignored
        }
    }




}

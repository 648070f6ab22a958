package com.solvavex.solitaire.sync.db;

import com.solvavex.solitaire.sync.model.MobileSyncEventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MobileSyncEventsDataSourceTest {

    private static String names(List<MobileSyncEventModel> events) {
        StringBuilder sb = new StringBuilder();
        for (MobileSyncEventModel e : events) {
            sb.append(e.event).append('=').append(e.value).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void aGoodSyncDropsOnlyTheSentBatchAndAFailedOneSendsItAgain() {
        MobileSyncEventsDataSource events = new MobileSyncEventsDataSource(RuntimeEnvironment.getApplication());
        events.open();
        events.insertEvent(new MobileSyncEventModel("gamesPlayed", 1));
        assertEquals("gamesPlayed=1.0", names(events.getAllEvents()));
        events.insertEvent(new MobileSyncEventModel("tourneyWins", 1));
        events.clearLastSentEvents();
        assertEquals("tourneyWins=1.0", names(events.getAllEvents()));

        events.resetLastSentEvent();
        events.insertEvent(new MobileSyncEventModel("freeMagic", 2.5f));
        events.clearLastSentEvents();
        assertEquals("tourneyWins=1.0 freeMagic=2.5", names(events.getAllEvents()));
        events.clearLastSentEvents();
        assertEquals("", names(events.getAllEvents()));
        events.close();
    }
}

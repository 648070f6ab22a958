/*
 * Keeps a fixed, static registry of tutorial hints keyed by view id and stores which of them have
 * been consumed in the preferences file named by getFile. Construction runs onCreate, which loads
 * the saved JSON list and copies each consumed flag onto the registry entry with the same label.
 * consumeClick marks an entry consumed and at once rewrites the whole list. Message lookups
 * resolve the entry's string resource through the context. Because the registry is static, every
 * FtueHelper instance shares and changes the same entries.
 */
package com.solvavex.solitaire.game.ftue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtueHelper extends SharedPreferencesHelper {
    private static final String FILE_NAME = "FILE_FTUE";
    private static final String PREF_FTUE_MAP = "PREF_FTUE_MAP";

    /**
     * View ids of the five buttons that isAttachedToMenu counts as menu items.
     */
    static List<Integer> sMenuViewIds = new ArrayList<>();
    static {
        sMenuViewIds.add(R.id.btnSettings);
        sMenuViewIds.add(R.id.btnStore);
        sMenuViewIds.add(R.id.btnMagnet);
        sMenuViewIds.add(R.id.btnHelp);
        sMenuViewIds.add(R.id.btnExit);
    }


    /**
     * One entry per view id, and a later put with the same id would replace an earlier one. The
     * label given here is the key used to match persisted state, so renaming one leaves its saved
     * consumed flag unmatched.
     */
    private static final Map<Integer, FtueEntity> idMap = new HashMap<>();

    static {
        FtueEntity ent = new FtueEntity(R.id.btnOpenMenu, R.string.ftue_message_button_open_menu, "btnOpenMenu", FtueEntity.PositionType.ABOVE);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnNewGame, R.string.ftue_message_button_new_game, "btnNewGame", FtueEntity.PositionType.BELOW);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.deckFaceDownReservedId, R.string.ftue_message_deck, "deckFaceDown", FtueEntity.PositionType.LEFT);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnHint, R.string.ftue_message_button_hint, "btnHint", FtueEntity.PositionType.RIGHT, FtueEntity.PositionType.LEFT);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnUndo, R.string.ftue_message_button_undo, "btnUndo", FtueEntity.PositionType.RIGHT, FtueEntity.PositionType.LEFT);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnAddMagic, R.string.ftue_message_button_plus, "btnAddMagic");
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnMagic, R.string.ftue_message_button_magic, "btnMagic", FtueEntity.PositionType.BELOW);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.anyCardViewReservedId, R.string.ftue_message_any_card_touch, "anyCard", FtueEntity.PositionType.ABOVE);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnFbConnect, R.string.ftue_message_button_free_magic, "btnFbConnect");
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnMegaSale, R.string.ftue_message_button_megasale, "btnMegaSale");
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnSettings, R.string.ftue_message_button_settings, "btnSettings", FtueEntity.PositionType.ABOVE);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnStore, R.string.ftue_message_button_plus, "btnShare", FtueEntity.PositionType.ABOVE);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnMagnet, R.string.ftue_message_button_magnet, "btnMagnet", FtueEntity.PositionType.ABOVE);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnHelp, R.string.ftue_message_button_help, "btnHelp", FtueEntity.PositionType.ABOVE);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.btnExit, R.string.ftue_message_button_exit, "btnExit", FtueEntity.PositionType.ABOVE);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.ftueSingleScore, R.string.ftue_message_single_score, "singleScore", FtueEntity.PositionType.RIGHT);
        // Only the two score hints get a nonzero duration; every other entry keeps the default of
        // 0.
        ent.setDuration(2000);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.ftueDoubleScore, R.string.ftue_message_double_score, "doubleScore", FtueEntity.PositionType.RIGHT);
        ent.setDuration(2000);
        idMap.put(ent.getViewId(), ent);

        ent = new FtueEntity(R.id.soundButton, R.string.ftue_volume, "soundButton", FtueEntity.PositionType.ABOVE);
        idMap.put(ent.getViewId(), ent);
    }


    /**
     * Loading happens here, so the shared entries' consumed flags reflect storage as soon as any
     * helper is built.
     */
    public FtueHelper(Context context) {
        super(context);
        onCreate();
    }

    @Override
    public void onCreate() {
        loadValues();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }

    /**
     * Throws NullPointerException for a view id missing from the registry, and so do both
     * getMessage overloads that call it.
     */
    private int getStringId(Integer viewId) {
        return idMap.get(viewId).getStringResId();
    }

    public String getMessage(FtueEntity ent) {
        return getMessage(ent.getViewId());
    }

    public String getMessage(Integer viewId) {
        int stringId = getStringId(viewId);
        return getContext().getResources().getString(stringId);
    }

    public boolean isAttachedToMenu(FtueEntity ent) {
        return ent != null && sMenuViewIds.contains(ent.getViewId());
    }

    /**
     * Returns true only when the id is registered and its entry is not yet consumed, after marking
     * and saving it; unknown or already consumed ids return false without writing.
     */
    public boolean consumeClick(Integer viewId) {
        boolean ret = false;
        FtueEntity ent = idMap.get(viewId);
        if (ent != null && !ent.isConsumed()) {
            ent.setConsumed(true);
            saveValues();
            ret = true;
        }

        return ret;
    }

    private List<FtueEntity> getSavedList() {
        List<FtueEntity> ret;
        // With nothing stored, the default "[]" parses to an empty list, so a first run leaves the
        // registry's flags untouched.
        String s = getSharedPrefs().getString(PREF_FTUE_MAP, "[]");

        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<ArrayList<FtueEntity>>() {}.getType();
        ret = gson.fromJson(s, type);

        return ret;
    }

    /**
     * Only the consumed flag is copied; saved labels with no registry match are skipped, and
     * registry entries absent from storage keep their current flag.
     */
    private void populateValues(List<FtueEntity> ftueList) {
        for(FtueEntity ent : ftueList) {
            FtueEntity mine = getEntityByLabel(ent.getLabel());
            if (mine != null) {
                mine.setConsumed(ent.isConsumed());
            }
        }
    }

    /**
     * Linear scan over the registry values; a null saved label never matches, since equals(null)
     * is false.
     */
    private FtueEntity getEntityByLabel(String label) {
        FtueEntity ret = null;
        for(FtueEntity ent: idMap.values()) {
            if (ent.getLabel().equals(label)) {
                ret = ent;
                break;
            }
        }

        return ret;
    }

    private String getListJson() {
        String ret;
        // The HashMap order is unspecified, which does no harm because loading matches by label
        // rather than by position.
        List<FtueEntity> list = new ArrayList<>(idMap.values());
        Gson gson = new GsonBuilder().create();

        ret = gson.toJson(list);

        return ret;

    }

    private void saveValues() {
        SharedPreferences sp = getSharedPrefs();
        String s = getListJson();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(PREF_FTUE_MAP, s);
        // commit writes synchronously and blocks the caller until the preferences are stored.
        edit.commit();
    }

    private void loadValues() {
        populateValues(getSavedList());
    }

    /**
     * Returns null for an id not in the registry.
     */
    public FtueEntity getEntity(int viewId) {
        return idMap.get(viewId);
    }
}

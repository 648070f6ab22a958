/*
 * The parent hands each page its friends and inflater through setData before the view is built,
 * and its index through setPosition. Selection lives in selectedUids, keyed by friend uid, so it
 * outlives recycled grid rows. Every checkbox change and every applied select-all is posted on the
 * global bus as a SelectionEvent with this page as sender. The page's visibility is posted the
 * same way. Events from the parent's select-all box arrive through the bus subscription, which is
 * held from onCreate to onDestroy.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.SelectionEvent;
import com.solvavex.solitaire.events.VisibilityChangedEvent;
import com.solvavex.solitaire.social.facebook.SelectableFriend;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One page of InviteFriendsFragment's pager: a grid of selectable friends (one column when
 * single). It reports selection changes and whether it is the page shown, and follows the
 * parent's select-all box.
 */
public class FriendListFragment extends Fragment {

    /**
     * Handed straight to the adapter in onCreateView, so a later setData does not change rows
     * already built.
     */
    private List<SelectableFriend> friends = new ArrayList<>();
    /**
     * A set, so selecting the same friend twice keeps one entry.
     */
    private final Set<String> selectedUids = new HashSet<>();
    /**
     * Used to inflate rows; falls back to the inflater passed to onCreateView.
     */
    private LayoutInflater inflater;
    private boolean singleColumn;
    private int position;
    private ArrayAdapter<SelectableFriend> adapter;

    public void setData(List<SelectableFriend> friends, LayoutInflater inflater, boolean singleColumn) {
        this.friends = friends;
        this.inflater = inflater;
        this.singleColumn = singleColumn;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Replaces the whole selection: true selects every friend on this page, false clears it. Rows
     * refresh only once the adapter exists; this method posts no event itself.
     */
    public void setSelectAll(boolean selectAll) {
        selectedUids.clear();
        if (selectAll) {
            for (SelectableFriend friend : friends) {
                selectedUids.add(friend.getUid());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public Collection<String> getSelectedUids() {
        // A copy, so callers cannot change this page's selection.
        return new ArrayList<>(selectedUids);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not just while its view exists, so select-all
        // reaches pages the pager has kept without a view.
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalEventBus.get().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.inflater == null) {
            this.inflater = inflater;
        }
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_friend_list, container, false);
        // Single mode uses one column, otherwise two.
        grid.setNumColumns(singleColumn ? 1 : 2);
        adapter = new ArrayAdapter<SelectableFriend>(inflater.getContext(), R.layout.item_friend, friends) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the grid offers one.
                CheckBox box = (CheckBox) (convertView != null ? convertView
                        : FriendListFragment.this.inflater.inflate(R.layout.item_friend, parent, false));
                final SelectableFriend friend = getItem(position);
                // The old listener is removed before setChecked, otherwise restoring a recycled
                // row's state would fire the previous friend's listener and change the selection.
                box.setOnCheckedChangeListener(null);
                box.setText(friend.getName());
                box.setChecked(selectedUids.contains(friend.getUid()));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedUids.add(friend.getUid());
                        } else {
                            selectedUids.remove(friend.getUid());
                        }
                        // Posted with this page as sender, which onSelectAll ignores, so a single
                        // tap does not trigger select-all.
                        GlobalEventBus.get().post(new SelectionEvent(FriendListFragment.this, isChecked));
                    }
                });
                return box;
            }
        };
        grid.setAdapter(adapter);
        return grid;
    }

    /** The pager marks the page shown; only that page's selection counts in the parent. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        GlobalEventBus.get().post(new VisibilityChangedEvent(this, isVisibleToUser));
    }

    /** Follows the parent's select-all box and reports the new selection. */
    @Subscribe
    public void onSelectAll(SelectionEvent e) {
        // Events sent by any page, this one included, are skipped, which stops each page's
        // re-posted event from looping. Example: the parent posts true, each page selects all its
        // friends and posts its own event, and the other pages ignore it.
        if (!(e.sender instanceof FriendListFragment)) {
            setSelectAll(e.isSelected());
            GlobalEventBus.get().post(new SelectionEvent(this, e.isSelected()));
        }
    }
}

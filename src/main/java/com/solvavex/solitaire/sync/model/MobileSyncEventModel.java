package com.solvavex.solitaire.sync.model;

/**
 * One queued sync event: its name (see MobileSyncHistory) and its value.
 */
public class MobileSyncEventModel {
    public String event;
    public float value;

    public MobileSyncEventModel(String event, float value) {
        this.event = event;
        this.value = value;
    }
}

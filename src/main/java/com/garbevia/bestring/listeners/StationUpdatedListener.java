/*
 * Single callback signalling that a station was updated.
 */
package com.garbevia.bestring.listeners;

public interface StationUpdatedListener {
    void onStationUpdated();
}

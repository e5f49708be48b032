/*
 * Single callback fired when a tab has been unlocked.
 */
package com.garbevia.bestring.listeners;

public interface CloudTabUnlockListener {
    void onTabUnlocked();
}

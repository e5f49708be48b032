/*
 * Two callbacks without arguments, so the listener learns only whether the update succeeded or was
 * cancelled, with no detail.
 */
package com.garbevia.tools.listeners;

/**
 * Told how a firmware or config update of the card reader ended, once the user has closed the
 * result dialog.
 */
public interface FirmwareOrConfigUpdateListener {

    void onFirmwareOrConfigUpdateSuccess();

    void onFirmwareOrConfigUpdateCancel();
}

/*
 * Callbacks for dismissal of an app status check and for its install prompt being shown.
 */
package com.garbevia.bestring.listeners;

public interface CheckAppStatusDismissListener {
    void onCheckAppStatusDismiss();

    void onAppInstallShown();
}

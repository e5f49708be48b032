package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Renders the split-payment guest label consistently across the split-bill screens. Activities that
 * carry a guest implement {@link Source}; any other activity has no guest label.
 */
public final class SplitGuestLabel {

  // The guest-label accessor implemented by activities that carry a guest.
  public interface Source {
    String splitGuestLabel();
  }

  private SplitGuestLabel() {}

  /**
   * The guest label carried by the given activity, or null when it has none.
   */
  public static String of(Activity activity) {
    // Any activity that does not implement Source counts as having no guest.
    return (activity instanceof Source) ? ((Source) activity).splitGuestLabel() : null;
  }

  /** The screen title, suffixed with the guest after a " · " separator when there is one. */
  public static String title(Activity activity, int baseTitleRes) {
    String title = activity.getString(baseTitleRes);
    String guest = of(activity);
    // For a title "Payment" and guest "Guest 2" this gives "Payment · Guest 2".
    return (guest == null) ? title : (title + " \u00B7 " + guest);
  }

  /** Fills the guest indicator view, shown only when the activity actually carries a guest. */
  public static void show(Activity activity, TextView guestView) {
    // A layout without a guest view is allowed, and the call then does nothing.
    if (guestView == null) {
      return;
    }
    String guest = of(activity);
    guestView.setText(guest);
    guestView.setVisibility((guest == null) ? View.GONE : View.VISIBLE);
  }
}

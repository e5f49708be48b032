/*
 * Three static helpers with no state of their own. An activity pairs setupForegroundDispatch in
 * onResume with stopForegroundDispatch in onPause, and passes each intent it receives in between
 * to handleIntent, which reads only the intent's EXTRA_ID bytes.
 */
package com.garbevia.tools.devices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;

/**
 * Reads tags with the device's own NFC antenna through foreground dispatch: while an activity is
 * resumed and has called {@link #setupForegroundDispatch}, every tag that is tapped is delivered to
 * that activity's onNewIntent, where {@link #handleIntent} gives its UID.
 */
public class DeviceNFCReader {

    /**
     * Sends every tag tapped while the activity is in the foreground to the activity itself. Call
     * from onResume.
     */
    public static void setupForegroundDispatch(Activity activity, NfcAdapter adapter) {
        // The intent names the activity's own class, so a tag read while it is in front comes back
        // to that same activity.
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        // SINGLE_TOP lets the activity already on top receive the intent in onNewIntent rather
        // than being started again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The system adds the tag to the intent, so it must stay mutable
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        // Request code 0 with an intent that only names the activity, so repeated calls refer to
        // the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, flags);
        // No filters and no tech lists: all tags are dispatched, as ACTION_TAG_DISCOVERED
        adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    /**
     * Call from onPause.
     */
    public static void stopForegroundDispatch(Activity activity, NfcAdapter adapter) {
        // Has to be called while the activity is still resumed; after that, tags no longer reach
        // it.
        adapter.disableForegroundDispatch(activity);
    }

    /**
     * @return the UID of the tag an NFC intent carries, as upper-case hex, or null for an intent
     * without a tag
     */
    public static String handleIntent(Intent intent) {
        // An intent that carries no tag id gives null here, so any intent can be passed in.
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            return null;
        }
        StringBuilder uid = new StringBuilder();
        for (byte b : id) {
            // & 0xFF keeps negative bytes as two digits. For example the bytes {0x04, (byte) 0xA1}
            // become "04A1", with no separators.
            uid.append(String.format("%02X", b & 0xFF));
        }
        return uid.toString();
    }
}

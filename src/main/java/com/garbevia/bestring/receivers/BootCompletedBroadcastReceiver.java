/*
 * Reacts to device boot by launching AppInitializationActivity through a Handler post. If
 * CompanyLoginActivity.appStarting is set, the start task runs, and it launches only while
 * BestRingApp.isAppInitialized is false, clearing any existing task. Otherwise the foreground task
 * launches the activity in every case, using single-top so an instance already on top is reused.
 * Each task sets mHandler to null after it runs.
 */
package com.garbevia.bestring.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garbevia.bestring.BestRingApp;
import com.garbevia.bestring.activities.AppInitializationActivity;
import com.garbevia.bestring.activities.CompanyLoginActivity;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BootCompletedBroadcastReceiver.class.getName();
    /**
     * Set on every onReceive; both tasks start their activity from this context.
     */
    Context appContext;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * receiver.
     */
    private android.os.Handler mHandler = new android.os.Handler();
    private Runnable mStartApplicationTask = new Runnable() {
        @Override
        public void run() {
            try {
                mHandler.removeCallbacks(mStartApplicationTask);
                mHandler = null;
                if (!BestRingApp.isAppInitialized) {
                    Intent intent = new Intent(appContext, AppInitializationActivity.class);
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // CLEAR_TASK removes the activities already in that task first.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("source", "mStartApplicationTask");
                    appContext.startActivity(intent);
                }
            } catch (Exception e) {
                Log.d("BootReceiver", "Unable to start CompanyLoginActivity");
            }
        }
    };

    private Runnable mBringAppToForegroundTask = new Runnable() {
        @Override
        public void run() {
            try {
                mHandler.removeCallbacks(mStartApplicationTask);
                mHandler = null;
                Intent intent = new Intent(appContext, AppInitializationActivity.class);
                intent.putExtra("source", "mBringAppToForegroundTask");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                appContext.startActivity(intent);
            } catch (Exception e) {
                Log.d("BootReceiver", "Unable to start CompanyLoginActivity");
            }
        }
    };



    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;

        String action = intent.getAction();

        Log.d(TAG, "@@@@@@@@@@@@@@@@ BootCompletedBroadcastReceiver.onReceive: action=" + action + ", appStarting=" + CompanyLoginActivity.appStarting);

        // Only ACTION_BOOT_COMPLETED is handled, and any other action is only logged. The null
        // check keeps equals from being called on a missing action.
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED) && CompanyLoginActivity.appStarting) {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ Starting app mStartApplicationTask");
            // Removing the task before posting it leaves at most one copy of it queued on this
            // handler.
            mHandler.removeCallbacks(mStartApplicationTask);
            mHandler.post(mStartApplicationTask);
        } else if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "@@@@@@@@@@@@@@@@ Starting app mBringAppToForegroundTask");
            mHandler.removeCallbacks(mBringAppToForegroundTask);
            mHandler.post(mBringAppToForegroundTask);
        }
    }
}

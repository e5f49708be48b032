package com.garbevia.bestring;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import butterknife.internal.ButterKnifeTestReset;
import standin.StandInWristbandReader;

/**
 * Plays Android's part around the app under Robolectric, the way a device would: it starts the
 * manifest's launcher activity, starts the activities and services the app asks for, finishes
 * activities and hands their results back, fires due alarms and lets time pass. It also acts as
 * the person at the screen: types into a view, clicks a view or a list row, picks a toolbar menu item
 * (only what is on the screen as a person sees it: a shown, enabled view or a visible, enabled item, in
 * the dialog on top, else the activity in front), presses back, and reads the screen as text.
 * It never calls the app's own methods.
 */
public class AppHost {

    private static final long TICK_MS = 20;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private int toastsSeen;
    private Intent unanswered; // the last intent for another app (an installer, a browser): none answers here

    /** A step's target a person cannot reach: not on the screen, hidden, disabled, or behind the dialog on top. */
    public static class NotOnScreen extends IllegalArgumentException {
        NotOnScreen(String message) {
            super(message);
        }
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Plugs the card reader into the tablet's USB port, as a person does before starting the app. */
    public AppHost plugCardReader() {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(cardReader(), true);
        return this;
    }

    private static UsbDevice cardReader() {
        UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(reader, "mVendorId", 1155);
        ReflectionHelpers.setField(reader, "mProductId", 22352);
        return reader;
    }

    /** Pulls the card reader's USB cable (false) or plugs it back in (true): Android updates its device list and broadcasts the detach or attach. */
    public void cardReaderCable(boolean plugged) throws InterruptedException {
        if (plugged) plugCardReader(); else shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(cardReader());
        app.sendBroadcast(new Intent(plugged ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, cardReader()));
        pump(300);
    }

    /**
     * The next card the person presents to the card reader (the stand-in reader reads the bbpos.card.* properties when
     * it waits for a card); a part not given is the reader's default card's.
     */
    public void nextCard(String number, String expiry, String entry, String holder) {
        String[] values = {number, expiry, entry, holder};
        String[] names = {"number", "expiry", "entry", "holder"};
        for (int i = 0; i < names.length; i++) {
            if (values[i] == null) System.clearProperty("bbpos.card." + names[i]); else System.setProperty("bbpos.card." + names[i], values[i]);
        }
    }

    /** Plugs the USB wristband reader (StandInWristbandReader) into the tablet, as a person does before starting the app. */
    public AppHost plugWristbandReader() {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(StandInWristbandReader.plug(), true);
        return this;
    }

    /**
     * Puts the tablet on the venue's staff Wi-Fi (the network the server provisions, so the app keeps it) with a good
     * signal and a DHCP lease whose gateway and DNS are this machine, as before starting the app.
     */
    public AppHost joinWifi() {
        wifiState(true);
        return this;
    }

    /** The tablet's Wi-Fi connects or drops: Android tells the network callbacks and broadcasts CONNECTIVITY_ACTION. */
    public void wifiChanged(boolean connected) throws InterruptedException {
        wifiState(connected);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(100);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (connected) callback.onAvailable(network); else callback.onLost(network);
        }
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (!connected) change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        app.sendBroadcast(change);
        pump(300);
    }

    private void wifiState(boolean connected) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        DhcpInfo dhcp = new DhcpInfo();
        if (connected) {
            shadowOf(info).setSSID("Festival-Staff");
            shadowOf(info).setBSSID("02:00:00:00:01:00");
            shadowOf(info).setRssi(-55);
            shadowOf(info).setFrequency(5180);
            dhcp.ipAddress = dhcp.gateway = dhcp.dns1 = 0x0100007f; // 127.0.0.1
            dhcp.leaseDuration = 3600;
        }
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Hands the app a new FCM registration token as Firebase Messaging does: a NEW_TOKEN intent to its messaging service. */
    public void deliverFcmToken(String token) throws InterruptedException {
        new FcmBroadcastProcessor(app).process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        pump(300);
    }

    /** A push message arrives as Firebase Messaging delivers it: a RECEIVE intent (a title as a notification, the data as extras) to the app's messaging service. */
    public void deliverPush(String title, Map<String, String> data) throws InterruptedException {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId))
                .putExtra("google.message_id", "0:" + System.nanoTime());
        if (title != null) push.putExtra("gcm.n.e", "1").putExtra("gcm.n.title", title);
        for (Map.Entry<String, String> e : data.entrySet()) push.putExtra(e.getKey(), e.getValue());
        new FcmBroadcastProcessor(app).process(push);
        pump(300);
    }

    /** Taps a wristband on the wristband reader: it lies there until the reader is asked for its UID (a second at most). */
    public void tapWristband(String uid) throws InterruptedException {
        StandInWristbandReader.lay(uid);
        await(1_000, StandInWristbandReader::uidRead);
        StandInWristbandReader.lay(null);
        pump(300);
    }

    /** A tablet with its own NFC antenna (set before the start). */
    public AppHost phoneNfc() {
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return this;
    }

    /** Taps a tag on the tablet's NFC antenna: Android fills the tag's id into the foreground-dispatch intent and sends it. */
    public void tapPhoneNfc(String uid) throws Exception {
        Intent tag = new Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(android.nfc.NfcAdapter.EXTRA_ID, java.util.HexFormat.of().parseHex(uid));
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).getIntent().send(app, 0, tag);
        pump(300);
    }

    /** Grants the permissions the manifest asks for (as a kiosk set-up does) and launches the app. */
    public AppHost start() throws Exception {
        setUpDevice();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch, -1);
        pump(500);
        return this;
    }

    /** Boots the tablet instead of launching the app: Android sends BOOT_COMPLETED to the app's receivers. */
    public AppHost boot() throws Exception {
        setUpDevice();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        pump(500);
        return this;
    }

    private void setUpDevice() throws PackageManager.NameNotFoundException {
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        ShadowAlarmManager.setAutoSchedule(true);
        // as on a device, the public folders (Download, ...) lie in the shared storage's root
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
    }

    /** Plugs in (true) or unplugs the charger: Android updates the sticky battery status and broadcasts the power change. */
    public void charger(boolean plugged) throws InterruptedException {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        pump(300);
    }

    /** Turns the screen off (false) or on: the activity in front stops or comes back, Android broadcasts SCREEN_OFF or SCREEN_ON. */
    public void screen(boolean on) throws InterruptedException {
        shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        Entry front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (front != null && on) {
            resume(front);
        } else if (front != null && isAtLeast(front.controller.get(), androidx.lifecycle.Lifecycle.State.RESUMED)) {
            front.controller.pause().stop();
        }
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        pump(300);
    }

    /** Rebuilds the activity in front from its saved state, as Android does when the tablet turns. */
    public void recreate() throws InterruptedException {
        stack.get(stack.size() - 1).controller.recreate();
        pump(300);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The dialog on top of the activity in front (an activity's dialogs go behind the activity started over it). */
    public Dialog topDialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (!(c instanceof Activity) || c == top())) top = d;
        }
        return top;
    }

    /** The windows a touch reaches: the dialog on top, and the activity only where that dialog lets touches outside through. */
    private List<View> touchable() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
            if ((dialog.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) return roots;
        }
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The view a step's target names, if a person can touch it: shown, enabled, in a window a touch reaches. */
    private View reach(String target) {
        View v = find(target);
        if (!v.isShown() || !v.isEnabled() || !touchable().contains(v.getRootView())) {
            throw new NotOnScreen("#" + target + " is hidden, disabled or behind the dialog on top\n" + screen());
        }
        return v;
    }

    /** Lets the given time pass: background threads work, the main looper and the clock move on. */
    public void pump(long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += TICK_MS) {
            shadowOf(getMainLooper()).idle();
            hostStep();
            Thread.sleep(TICK_MS);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
        }
        shadowOf(getMainLooper()).idle();
        hostStep();
    }

    /** Waits (up to the timeout) until the condition holds, letting time pass. */
    public boolean await(long timeoutMillis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long t = 0; t < timeoutMillis; t += 100) {
            if (condition.getAsBoolean()) return true;
            pump(100);
        }
        return condition.getAsBoolean();
    }

    public <T extends Activity> boolean awaitActivity(long timeoutMillis, Class<T> cls) throws InterruptedException {
        return await(timeoutMillis, () -> cls.isInstance(top()));
    }

    // ---- the person at the screen ----

    /**
     * The view a target names: a view id, "id[k]" for the k-th (0-based) of the shown views sharing that id, or
     * "text=..." for the view showing that text (in the dialog on top, else the activity).
     */
    public View find(String idName) {
        Dialog dialog = topDialog();
        View dialogRoot = dialog != null && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null;
        if (idName.startsWith("text=") || idName.endsWith("]")) {
            String text = idName.startsWith("text=") ? idName.substring(5) : null;
            int id = text != null ? 0 : id(idName.substring(0, idName.lastIndexOf('[')));
            int k = text != null ? 0 : Integer.parseInt(idName.substring(idName.lastIndexOf('[') + 1, idName.length() - 1));
            List<View> found = new ArrayList<>();
            for (View root : new View[]{dialogRoot, top() != null ? top().getWindow().getDecorView() : null}) {
                if (root != null && found.isEmpty()) shown(root, text, id, found);
            }
            if (found.size() <= k) throw new NotOnScreen("no view " + idName + " on the screen\n" + screen());
            return found.get(k);
        }
        int id = id(idName);
        View v = dialogRoot != null ? dialogRoot.findViewById(id) : null;
        if (v == null && top() != null) v = top().getWindow().getDecorView().findViewById(id);
        // a framework (android.app) alert names its list with the platform's id, not the app's copy
        int platformId = app.getResources().getIdentifier(idName, "id", "android");
        if (v == null && dialog != null && platformId != 0 && platformId != id) v = dialog.getWindow().getDecorView().findViewById(platformId);
        if (v == null) throw new NotOnScreen("no view #" + idName + " on the screen\n" + screen());
        // rows of a list may repeat an id in parts they hide: the person means the one shown
        View shown = v.isShown() ? null : shownWithId(v.getRootView(), v.getId());
        return shown != null ? shown : v;
    }

    /** The shown views showing this text (else having this id), in screen order. */
    private static void shown(View v, String text, int id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (text != null ? v instanceof TextView && text.equals(((TextView) v).getText().toString()) : v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), text, id, found);
        }
    }

    private static View shownWithId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownWithId(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls a list ("list#3") until that row is on the screen, as a finger does. */
    public void scroll(String target) throws InterruptedException {
        String[] parts = target.split("#");
        ((AbsListView) reach(parts[0])).setSelection(Integer.parseInt(parts[1]));
        pump(100);
    }

    public void type(String idName, String text) throws InterruptedException {
        View v = reach(idName);
        v.requestFocus();
        ((EditText) v).setText(text);
        pump(100);
    }

    /** Clicks a view; "list#3" clicks the 4th row of a list, grid, recycler view or spinner. */
    public void click(String target) throws InterruptedException {
        ButterKnifeTestReset.reset();
        String[] parts = target.startsWith("text=") ? new String[]{target} : target.split("#");
        View v = reach(parts[0]);
        if (parts.length > 1) {
            clickRow(v, Integer.parseInt(parts[1]));
        } else if (target.startsWith("text=") && !v.isClickable()) {
            // the finger on a text reaches the view or the list row around it that takes the tap
            while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) v = (View) v.getParent();
            if (v.getParent() instanceof AdapterView) {
                clickRow((View) v.getParent(), ((AdapterView<?>) v.getParent()).getPositionForView(v));
            } else if (v.isEnabled()) {
                v.performClick();
            } else {
                throw new NotOnScreen(target + " is disabled");
            }
        } else {
            v.performClick();
        }
        pump(300);
    }

    private void clickRow(View v, int position) throws InterruptedException {
        if (v instanceof Spinner) {
            if (position >= ((Spinner) v).getCount()) throw new NotOnScreen("no row " + position + " in the spinner");
            ((Spinner) v).setSelection(position);
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (position >= list.getCount()) throw new NotOnScreen("no row " + position + " in the list");
            if (list instanceof AbsListView) ((AbsListView) list).setSelection(position);
            pump(100);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            View tap = row != null && list.getOnItemClickListener() == null ? clickable(row) : null;
            // a row that handles its own taps takes the tap, as on a device
            if (row != null && row.hasOnClickListeners()) {
                row.performClick();
            } else if (tap != null) {
                tap.performClick();
            } else {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
            return;
        }
        if (v instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) v;
            recycler.scrollToPosition(position);
            pump(100);
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            if (holder == null) throw new NotOnScreen("no row " + position + " in the list");
            holder.itemView.performClick();
            return;
        }
        throw new IllegalArgumentException(v + " has no rows");
    }

    /** Draws a stroke across a view with a finger, as a customer signs on a pad. */
    public void draw(String idName) throws InterruptedException {
        View v = reach(idName);
        float w = v.getWidth(), h = v.getHeight();
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.6f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.3f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.8f, h * 0.6f, 0));
        pump(100);
    }

    /** Presses a view, or a row of a list ("list#2"), with a finger and holds it past the long-press time before lifting it. */
    public void longPress(String target) throws InterruptedException {
        String[] parts = target.split("#");
        View v = reach(parts[0]);
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        if (parts.length > 1) {
            AbsListView list = (AbsListView) v;
            int position = Integer.parseInt(parts[1]);
            list.setSelection(position);
            pump(100);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            y = row.getTop() + row.getHeight() / 2f;
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pump(android.view.ViewConfiguration.getLongPressTimeout() + 200);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        pump(300);
    }

    /** Picks a visible, enabled item of the toolbar's (options) menu, as a tap on it does. */
    public void menu(String idName) throws InterruptedException {
        int id = id(idName);
        View root = top().getWindow().getDecorView();
        Toolbar toolbar = findToolbar(root);
        Menu menu = toolbar != null && toolbar.isShown() ? toolbar.getMenu() : shadowOf(top()).getOptionsMenu();
        MenuItem item = menu != null && touchable().contains(root) ? menu.findItem(id) : null;
        if (item == null || !item.isVisible() || !item.isEnabled()) throw new NotOnScreen("no menu item #" + idName + " on the screen");
        if (toolbar != null && menu == toolbar.getMenu()) {
            menu.performIdentifierAction(id, 0);
        } else {
            shadowOf(top()).clickMenuItem(id);
        }
        pump(300);
    }

    public void back() throws InterruptedException {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        pump(300);
    }

    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    public boolean shows(String text) {
        return screen().contains(text);
    }

    /** The screen as text: the activity's views, its menu, the dialog on top, new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        if (activity == null) return "(no activity)\n";
        out.append("== ").append(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), "  ", out);
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        Menu menu = toolbar != null ? toolbar.getMenu() : null;
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) out.append("  menu #").append(name(item.getItemId())).append(" \"").append(item.getTitle()).append("\"\n");
            }
        }
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.append("== dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            dump(dialog.getWindow().getDecorView(), "  ", out);
        }
        if (unanswered != null) {
            out.append("== asked Android: ").append(unanswered.getAction()).append(' ').append(unanswered.getData())
                    .append(' ').append(unanswered.getType()).append('\n');
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("== toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return out.toString();
    }

    public void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawARGB(100, 0, 0, 0);
            canvas.translate(Math.max(0, (root.getWidth() - d.getWidth()) / 2f), Math.max(0, (root.getHeight() - d.getHeight()) / 2f));
            d.draw(canvas);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends the run: destroys the activities and services as the system does when the process goes. */
    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) destroy(stack.get(i));
        stack.clear();
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        services.clear();
    }

    // ---- the host ----

    private void hostStep() {
        fireDueAlarms();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) { // no other app answers here
                unanswered = next.intent;
                continue;
            }
            launch(next.intent, next.requestCode);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
        }
        finishActivities();
    }

    /** Fires the alarms that are due; Robolectric's auto-schedule times RTC alarms as if they were elapsed-time ones. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> s = services.get(name);
        if (s == null) {
            s = Robolectric.buildService(classOf(name).asSubclass(Service.class), intent).create();
            services.put(name, s);
        }
        s.withIntent(intent).startCommand(0, ++startId);
    }

    private void launch(Intent intent, int requestCode) {
        Class<? extends Activity> cls = classOf(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
            top = null;
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == cls) { found = i; break; }
            }
            if (found >= 0) {
                while (stack.size() > found + 1) destroy(stack.remove(stack.size() - 1));
                Entry existing = stack.get(found);
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(cls) != ActivityInfo.LAUNCH_MULTIPLE) {
                    // as on a device, a resumed activity is paused to receive the new intent
                    if (isAtLeast(existing.controller.get(), androidx.lifecycle.Lifecycle.State.RESUMED)) existing.controller.pause();
                    existing.controller.newIntent(intent);
                    resume(existing);
                    return;
                }
                destroy(stack.remove(found));
                top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            }
        } else if (top != null && top.controller.get().getClass() == cls
                && ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(cls) == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            top.controller.pause();
            top.controller.newIntent(intent);
            top.controller.resume();
            return;
        }
        // FORWARD_RESULT: the new activity answers the request its starter was started for
        Entry resultTo = (flags & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && top != null ? top : null;
        if (top != null && isAtLeast(top.controller.get(), androidx.lifecycle.Lifecycle.State.RESUMED)) top.controller.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(resultTo != null ? new Entry(controller, resultTo.intent, resultTo.requestCode) : new Entry(controller, intent, requestCode));
        if (top != null && stack.contains(top) && !top.controller.get().isDestroyed()) top.controller.stop();
    }

    private void finishActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            destroy(e);
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                if (e.requestCode >= 0) {
                    shadowOf(below.controller.get()).receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                resume(below);
            }
        }
    }

    private void resume(Entry e) {
        Activity a = e.controller.get();
        if (isAtLeast(a, androidx.lifecycle.Lifecycle.State.RESUMED)) return;
        if (!isStarted(a)) e.controller.restart();
        e.controller.resume().visible();
    }

    private static boolean isStarted(Activity a) {
        return isAtLeast(a, androidx.lifecycle.Lifecycle.State.STARTED);
    }

    private static boolean isAtLeast(Activity a, androidx.lifecycle.Lifecycle.State wanted) {
        return a instanceof androidx.lifecycle.LifecycleOwner
                && ((androidx.lifecycle.LifecycleOwner) a).getLifecycle().getCurrentState().isAtLeast(wanted);
    }

    private static void destroy(Entry e) {
        Activity a = e.controller.get();
        if (a.isDestroyed()) return;
        if (isAtLeast(a, androidx.lifecycle.Lifecycle.State.RESUMED)) e.controller.pause();
        if (isStarted(a)) e.controller.stop();
        e.controller.destroy();
    }

    private int launchMode(Class<?> cls) {
        try {
            return app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, cls), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    // ---- helpers ----

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no view id " + name);
        return id;
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return Integer.toHexString(id);
        }
    }

    /** The first view in the row that handles its own taps (a tile's button). */
    private static View clickable(View v) {
        if (v.hasOnClickListeners() && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    private static Toolbar findToolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Toolbar t = findToolbar(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean named = v.getId() != View.NO_ID && v.getId() > 0;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
        if (named || !text.isEmpty()) {
            out.append(indent).append(v.getClass().getSimpleName());
            if (named) out.append(" #").append(name(v.getId()));
            if (!text.isEmpty()) out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            if (!v.isEnabled()) out.append(" [disabled]");
            if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) out.append(" [checked]");
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                out.append(" [").append(((AdapterView<?>) v).getAdapter().getCount()).append(" rows]");
            }
            if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
                out.append(" [selected \"").append(((Spinner) v).getSelectedItem()).append("\"]");
            }
            out.append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), named ? indent + "  " : indent, out);
        }
    }
}

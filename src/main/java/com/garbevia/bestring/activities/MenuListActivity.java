/*
 * Shows the menus for the location stored in preferences and hands the chosen one to MenuActivity.
 * buildScreen reads the location, loads its menus once into the menus field and either forwards
 * straight to the selling screen or shows the list. The same menus list backs the adapter and
 * onItemClick, so a row position is also an index into menus. Both the item click and the
 * single-menu shortcut go through openMenu, which saves MENU_ID before the intent is used. Logout
 * and back both finish with RESULT_OK; only logout adds the CLOSE_LOCATION_LIST extra.
 */
package com.garbevia.bestring.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.MenuDao;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.utils.FirebaseLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the menus of the chosen location; picking one stores it and opens the selling screen.
 */
public class MenuListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.list_view)
    ListView menuListView;
    @BindView(R.id.message)
    TextView messageView;

    private List<Menu> menus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_view_and_message;
    }

    @Override
    protected void buildScreen() {
        // Must run before the views below are touched; until then menuListView and messageView are
        // null.
        ButterKnife.bind(this);

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Falls back to 0 when no location has been stored.
        long locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        // A name passed in the intent wins; otherwise the stored name is used, and an empty string
        // when neither exists.
        String locationName = getIntent().getStringExtra("com.garbevia.bestring.extra.LOCATION_NAME");
        if (locationName == null) {
            locationName = sharedPref.getString("com.garbevia.bestring.pref.LOCATION_NAME", "");
        }
        messageView.setText(getString(R.string.activity_menu_message, locationName));

        // Kept in a field because onItemClick looks rows up by position in this same list.
        menus = new MenuDao(this).findByLocationId(locationId);

        // With exactly one menu the list is skipped. The result this screen owes to the location
        // list is forwarded to the selling screen, so the location list hears back when selling
        // ends, not now.
        boolean stayOpen = getIntent().getBooleanExtra("com.garbevia.bestring.extra.STAY_OPEN", false);
        // STAY_OPEN set to true shows the list even for a single menu; with zero menus the list is
        // shown empty.
        if (!stayOpen && menus.size() == 1) {
            Intent intent = openMenu(menus.get(0));
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            // Finishing here removes this screen from the back stack, and the return skips the
            // adapter setup below.
            finish();
            return;
        }

        // ArrayAdapter labels each row with the Menu's toString.
        menuListView.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_view, menus));
        menuListView.setOnItemClickListener(this);

        screenTitle.setText(R.string.title_menus);
    }

    @Override
    protected int getActionBarMenuId() {
        // The action_logout item handled in onOptionsItemSelected has to be present in this menu
        // resource.
        return R.menu.app_bar_locations;
    }

    /**
     * Logout drops the clerk and asks the location list to close too, back to the clerk login.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            SharedPreferences sharedPref = getSharedPreferences(
                    "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            // Only the clerk keys are removed; the stored location and menu stay.
            sharedPref.edit()
                    .remove("com.garbevia.bestring.pref.USER_ID")
                    .remove("com.garbevia.bestring.pref.USER_NAME")
                    .apply();
            userBlockedWalkerUpdate = false;

            Intent data = new Intent();
            data.putExtra("com.garbevia.bestring.extra.CLOSE_LOCATION_LIST", true);
            // The extra is what separates logout from a plain back press, which sets RESULT_OK
            // without data.
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back returns to the location list, which refreshes its data on the result.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the single-menu path, no result is forwarded, so this screen stays under the
        // selling screen.
        startActivity(openMenu(menus.get(position)));
    }

    /**
     * Stores the menu as the current one and returns the intent for the selling screen.
     */
    private Intent openMenu(Menu menu) {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Written before the intent is returned, so the new MENU_ID is already in the preferences
        // when MenuActivity starts.
        sharedPref.edit().putLong("com.garbevia.bestring.pref.MENU_ID", menu.getId()).apply();

        Map<String, Object> extraData = new HashMap<>();
        extraData.put("menu_name", menu.getName());
        // The event carries the menu name under the key menu_name.
        FirebaseLogUtils.getInstance().logEvent(this, "chooseMenu", extraData);

        return new Intent(this, MenuActivity.class);
    }
}

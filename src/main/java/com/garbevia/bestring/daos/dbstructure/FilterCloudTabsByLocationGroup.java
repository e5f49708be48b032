/*
 * Recreates CLOUD_TAB with location_group_id and menu_id columns, which discards every cloud tab
 * stored before. A static helper deletes the shared-preference entries whose keys start with the
 * cloud tab last-updated prefix. The helper is separate from the upgrade methods, so the caller
 * chooses when to run it.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FilterCloudTabsByLocationGroup extends AndroidDatabaseUpgrade {
    @Override
    protected void upgradeTables(SQLiteDatabase sqlDatabase) {
        String sql = "DROP TABLE CLOUD_TAB;";
        sqlDatabase.execSQL(sql);

        // The total and locked columns are declared with "number", which SQLite stores with
        // NUMERIC affinity.
        sql = "CREATE TABLE CLOUD_TAB ("
                + "id integer primary key, "
                + "order_id integer not null, "
                + "location_group_id integer not null, "
                + "menu_id integer not null, "
                + "name text not null, "
                + "status integer not null, "
                + "icon_id integer not null, "
                + "total_items_count integer not null, "
                + "total number not null, "
                + "locked number not null, "
                + "FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id), "
                + "FOREIGN KEY (menu_id) REFERENCES MENU(id)"
                + ");";
        sqlDatabase.execSQL(sql);
    }

    @Override
    protected void upgradeTriggers(SQLiteDatabase sqlDatabase) {

    }

    public static void removeAllSharedPrefsForCloudTabs(Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(
                        "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        // Iteration runs over a copy of the preference map, and removals are staged on the editor
        // rather than the map.
        Map<String, ?> allPrefs = new HashMap<>(sharedPref.getAll());
        Iterator<String> iterator = allPrefs.keySet().iterator();
        String prefKey;

        while (iterator.hasNext()) {
            prefKey = iterator.next();

            // A key made of this prefix followed by a number, such as ..._12, is removed; every
            // other key is kept.
            if (prefKey.startsWith("com.garbevia.bestring.pref.CLOUD_TAB_LAST_UPDATED_")) {
                editor.remove(prefKey);
            }
        }

        // apply writes all staged removals as one batch, updating the in-memory values at once and
        // saving to disk in the background.
        editor.apply();
    }
}

/*
 * Maps promotions, each with an id, a name and a location group id, onto the LOADED_FUNDS_SPONSOR
 * table for the BaseDao machinery. The inherited example search can filter by id and by location
 * group id. getPromotionsByLocationGroupIdAsMap runs its own parameterised query for one location
 * group and returns the rows keyed by id, closing both the cursor and the database afterwards.
 * Updates only rename a promotion, so its group stays as inserted.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Promotion;

import java.util.HashMap;
import java.util.Map;

public class PromotionDao extends BaseDao<Promotion> {

    private static final String NAME_COLUMN = "name";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";

    public PromotionDao(Context context) {
        super(context);
    }


    public PromotionDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }


    @Override
    protected String getTableName() {
        return "LOADED_FUNDS_SPONSOR";
    }


    @Override
    protected String getInsertStatementString() {
        // Three placeholders are bound in the same order by fillInInsertStatement, and on a
        // uniqueness conflict the existing row is replaced.
        return "INSERT OR REPLACE INTO " + this.getTableName()
                + " (id,name,location_group_id) VALUES (?,?,?)";
    }


    @Override
    protected void fillInInsertStatement(Promotion object,
                                         SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindString(2, object.getName());
        statement.bindLong(3, object.getLocationGroupId());
    }


    @Override
    protected String getUpdateStatementString() {
        // Only the name is updatable. location_group_id is left untouched and id selects the row.
        return "UPDATE " + this.getTableName()
                + " SET name = ? WHERE id = ?";
    }


    @Override
    protected void fillInUpdateStatement(Promotion object,
                                         SQLiteStatement statement) {
        statement.bindString(1, object.getName());
        statement.bindLong(2, object.getId());
    }


    @Override
    protected Promotion getObject(Cursor cursor) {
        Promotion object = new Promotion();
        object.setId(cursor.getInt(cursor
                .getColumnIndexOrThrow("id")));
        object.setName(cursor.getString(cursor
                .getColumnIndexOrThrow(NAME_COLUMN)));
        object.setLocationGroupId(cursor.getLong(cursor
                .getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        return object;
    }


    @Override
    protected void loadChildren(Promotion object) {
        // Nothing to do here
    }


    @Override
    protected void saveChildren(Promotion object,
                                SQLiteDatabase database) throws SQLiteException {
        // Nothing to do here
    }


    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(
            Promotion example) {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();
        // Zero or negative values add no filter, so an empty example puts no restriction on the
        // search.
        if (example.getId() > 0) {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(example.getId()));
        }
        if (example.getLocationGroupId() > 0) {
            wrapper.addRestriction("location_group_id = ?");
            wrapper.addRestrictionValue(Long.toString(example
                    .getLocationGroupId()));
        }
        return wrapper;
    }

    /**
     * Reads the rows through its own raw query instead of findByExample. The group id is passed as
     * a bound argument and is not spliced into the SQL.
     */
    public Map<Long, Promotion> getPromotionsByLocationGroupIdAsMap(long groupId) {
        String query = "select * from " + this.getTableName() + " where " +
                LOCATION_GROUP_ID_COLUMN + " = ?;";
        String[] values = {
                String.valueOf(groupId)
        };

        SQLiteDatabase database = this.getReadableDatabase();
        Map<Long, Promotion> collection = null;

        try {
            Cursor cursor = database.rawQuery(query, values);

            // On an empty result moveToFirst fails and the cursor already reports isAfterLast, so
            // the loop never runs and an empty map is returned.
            cursor.moveToFirst();

            collection = new HashMap<>();

            while (!cursor.isAfterLast()) {
                Promotion object = this.getObject(cursor);
                // The map is keyed by promotion id, so a repeated id keeps the last row read.
                collection.put(object.getId(), object);
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            // The database is closed in finally even if reading throws. In that case the exception
            // propagates and no map is returned.
            database.close();
        }
        return collection;
    }
}

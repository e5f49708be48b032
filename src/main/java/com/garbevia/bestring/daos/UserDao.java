/*
 * Maps User objects to and from the USER table (id, username, password, company_id) and, on save,
 * also writes the user's location links into LOCATIONS_USERS. Each SQL string has a matching
 * binding method whose parameter order must line up with its placeholders. getObject rebuilds a
 * user from one cursor row but leaves its locations unset, because loadChildren does nothing.
 * getQueryRestrictions turns whichever of id, company id and username are set into restriction
 * clauses with their values.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.User;

public class UserDao extends BaseDao<User> {
    private static final String USERNAME_COLUMN = "username";
    private static final String PASSWORD_COLUMN = "password";
    private static final String COMPANY_ID_COLUMN = "company_id";

    public UserDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "USER";
    }

    @Override
    protected String getInsertStatementString() {
        return "INSERT OR REPLACE INTO " + this.getTableName() + " (id,username,password,company_id) VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(User object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindString(2, object.getUsername());
        statement.bindString(3, object.getPassword());
        statement.bindLong(4, object.getCompanyId());
    }

    @Override
    protected String getUpdateStatementString() {
        // Placeholders run username, password, company_id, then id in the WHERE clause, and
        // fillInUpdateStatement binds in that same order.
        return "UPDATE " + this.getTableName() + " SET username = ?, password = ?, company_id = ? WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(User object, SQLiteStatement statement) {
        statement.bindString(1, object.getUsername());
        statement.bindString(2, object.getPassword());
        statement.bindLong(3, object.getCompanyId());
        statement.bindLong(4, object.getId());
    }

    @Override
    protected User getObject(Cursor cursor) {
        User object = new User();
        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        object.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(USERNAME_COLUMN)));
        object.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(PASSWORD_COLUMN)));
        object.setCompanyId(cursor.getLong(cursor.getColumnIndexOrThrow(COMPANY_ID_COLUMN)));
        return object;
    }

    @Override
    protected void loadChildren(User object) {
    }

    @Override
    protected void saveChildren(User object, SQLiteDatabase db) throws SQLiteException {
        // A null location list writes no links and compiles no statement. Existing link rows are
        // never deleted here, so a save only adds or replaces links.
        if (object.getLocations() != null) {
            String insertSql = "INSERT OR REPLACE INTO LOCATIONS_USERS (location_id, user_id) VALUES (?,?)";
            SQLiteStatement insertStatement = db.compileStatement(insertSql);

            for (Location location : object.getLocations()) {
                insertStatement.bindLong(1, location.getId());
                insertStatement.bindLong(2, object.getId());
                insertStatement.executeInsert();
                // One compiled statement is reused for every location; clearing the bindings after
                // each execution resets both parameters before the next pair is bound.
                insertStatement.clearBindings();
            }
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(User object) {
        SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
        // Ids and company ids of zero or below count as unset and add no filter. For example, a
        // User with id 0, company id 5 and username "admin" yields the clauses company_id = ? and
        // username = ? with the values "5" and "admin".
        if (object.getId() > 0) {
            restrictions.addRestriction("id = ?");
            restrictions.addRestrictionValue(Long.toString(object.getId()));
        }

        if (object.getCompanyId() > 0) {
            restrictions.addRestriction("company_id = ?");
            restrictions.addRestrictionValue(Long.toString(object.getCompanyId()));
        }

        if (object.getUsername() != null) {
            restrictions.addRestriction("username = ?");
            restrictions.addRestrictionValue(object.getUsername());
        }

        return restrictions;
    }
}

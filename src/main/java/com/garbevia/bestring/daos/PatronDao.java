/*
 * Maps rows of the PATRON table to Patron objects and back for BaseDao. The insert string names
 * nine columns and fillInInsertStatement binds them in that order. The update string sets eight
 * columns and binds id last, to match its WHERE clause. Every text field goes through the same
 * null-to-"N/A" substitution on both paths, and getObject reads the stored text back unchanged. No
 * query restrictions or child records are defined here.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.Patron;

public class PatronDao extends BaseDao<Patron> {

    /**
     * These are instance fields rather than static constants. Insert, update and getObject all
     * build from them, so renaming one column value changes all three paths together.
     */
    private String FIRST_NAME_COLUMN = "first_name";
    private String LAST_NAME_COLUMN = "last_name";
    private String EMAIL_COLUMN = "email";
    private String PHONE_COLUMN = "phone";
    private String EMERGENCY_CONTACT_NAME_COLUMN = "emergency_contact_name";
    private String EMERGENCY_CONTACT_PHONE_COLUMN = "emergency_contact_phone";
    private String ALLERGIES_COLUMN = "allergies";
    private String LAST_UPDATED_COLUMN = "last_updated";

    public PatronDao(Context context) {
        super(context);
    }

    public PatronDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getTableName() {
        return "PATRON";
    }

    @Override
    protected String getInsertStatementString() {
        // The nine placeholders are bound in this column order: id at 1, the seven text columns at
        // 2 to 8, and last_updated at 9.
        return "INSERT OR REPLACE INTO " + getTableName() + " (id,"
                + FIRST_NAME_COLUMN + ","
                + LAST_NAME_COLUMN + ","
                + EMAIL_COLUMN + ","
                + PHONE_COLUMN + ","
                + EMERGENCY_CONTACT_NAME_COLUMN + ","
                + EMERGENCY_CONTACT_PHONE_COLUMN + ","
                + ALLERGIES_COLUMN + ","
                + LAST_UPDATED_COLUMN
                + ") VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(Patron object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        // bindString rejects null, so each missing text field is stored as "N/A". Reading it back
        // yields the string "N/A", not null, so a patron saved without an email comes back with
        // "N/A" as its email.
        statement.bindString(2, object.getFirstName() == null ? "N/A" : object.getFirstName());
        statement.bindString(3, object.getLastName() == null ? "N/A" : object.getLastName());
        statement.bindString(4, object.getEmail() == null ? "N/A" : object.getEmail());
        statement.bindString(5, object.getPhone() == null ? "N/A" : object.getPhone());
        statement.bindString(6, object.getEmergencyContactName() == null ? "N/A" : object.getEmergencyContactName());
        statement.bindString(7, object.getEmergencyContactPhone() == null ? "N/A" : object.getEmergencyContactPhone());
        // The test is written the other way round here, but it has the same effect as the lines
        // above: null becomes "N/A".
        statement.bindString(8, object.getAllergies() != null ? object.getAllergies() : "N/A");
        statement.bindLong(9, object.getLastUpdated());
    }

    @Override
    protected String getUpdateStatementString() {
        // Every column except id is rewritten, so an update replaces the whole record rather than
        // only the fields that changed.
        return "UPDATE " + getTableName() + " SET "
                + FIRST_NAME_COLUMN + " = ?, "
                + LAST_NAME_COLUMN + " = ?, "
                + EMAIL_COLUMN + " = ?, "
                + PHONE_COLUMN + " = ?, "
                + EMERGENCY_CONTACT_NAME_COLUMN + " = ?, "
                + EMERGENCY_CONTACT_PHONE_COLUMN + " = ?, "
                + ALLERGIES_COLUMN + " = ?, "
                + LAST_UPDATED_COLUMN + " = ? "
                + " WHERE id = ? ";
    }


    @Override
    protected void fillInUpdateStatement(Patron object, SQLiteStatement statement) {
        // Placeholder numbers are shifted down by one from the insert binder because id moves from
        // first to last position.
        statement.bindString(1, object.getFirstName() == null ? "N/A" : object.getFirstName());
        statement.bindString(2, object.getLastName() == null ? "N/A" : object.getLastName());
        statement.bindString(3, object.getEmail() == null ? "N/A" : object.getEmail());
        statement.bindString(4, object.getPhone() == null ? "N/A" : object.getPhone());
        statement.bindString(5, object.getEmergencyContactName() == null ? "N/A" : object.getEmergencyContactName());
        statement.bindString(6, object.getEmergencyContactPhone() == null ? "N/A" : object.getEmergencyContactPhone());
        statement.bindString(7, object.getAllergies() != null ? object.getAllergies() : "N/A");
        statement.bindLong(8, object.getLastUpdated());
        // Id is bound at 9 to fill the WHERE id = ? placeholder, which follows the eight SET
        // values.
        statement.bindLong(9, object.getId());
    }

    @Override
    protected Patron getObject(Cursor cursor) {
        Patron object = new Patron();

        object.setId(cursor.getLong(cursor.getColumnIndexOrThrow(
                "id")));
        // getString returns the stored text as is, so the "N/A" placeholders written by the
        // binders come back as real field values.
        object.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow(
                FIRST_NAME_COLUMN)));
        object.setLastName(cursor.getString(cursor.getColumnIndexOrThrow(
                LAST_NAME_COLUMN)));
        object.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(
                EMAIL_COLUMN)));
        object.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(
                PHONE_COLUMN)));
        object.setEmergencyContactName(cursor.getString(cursor.getColumnIndexOrThrow(
                EMERGENCY_CONTACT_NAME_COLUMN)));
        object.setEmergencyContactPhone(cursor.getString(cursor.getColumnIndexOrThrow(
                EMERGENCY_CONTACT_PHONE_COLUMN)));
        object.setAllergies(cursor.getString(cursor.getColumnIndexOrThrow(
                ALLERGIES_COLUMN)));
        // last_updated round-trips as a long, unchanged between bind and read.
        object.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow(
                LAST_UPDATED_COLUMN)));

        return object;
    }

    /**
     * Patron has no child rows, so loading and saving stop at this table.
     */
    @Override
    protected void loadChildren(Patron object) {
    }

    @Override
    protected void saveChildren(Patron object, SQLiteDatabase db) throws SQLiteException {

    }
}

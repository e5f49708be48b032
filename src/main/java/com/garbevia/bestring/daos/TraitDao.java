/*
 * Maps Trait objects to and from rows of the TRAIT table, which holds an id and a name, by
 * supplying the SQL text, parameter binding and cursor reading that the overridden BaseDao hooks
 * ask for. Traits have no child rows, so both child hooks do nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Trait;

public class TraitDao extends BaseDao<Trait> {
	private static final String NAME_COLUMN = "name";

	public TraitDao(Context context) {
		super(context);
	}
	
	public TraitDao(Context context, FetchType fetchType) {
		super(context, fetchType);
	}

	@Override
	protected String getTableName() {
		return "TRAIT";
	}

	@Override
	protected String getInsertStatementString() {
		// OR REPLACE means that when an insert hits a uniqueness constraint, SQLite deletes the
		// conflicting row and inserts this one instead of failing.
		return "INSERT OR REPLACE INTO " + getTableName() + " (id,name) VALUES (?,?)";
	}

	@Override
	protected void fillInInsertStatement(Trait object, SQLiteStatement statement) {
		statement.bindLong(1, object.getId());
		statement.bindString(2, object.getName());
	}

	@Override
	protected String getUpdateStatementString() {
		return "UPDATE " + getTableName() + " SET name = ? WHERE id = ?";
	}

	@Override
	protected void fillInUpdateStatement(Trait object, SQLiteStatement statement) {
		// Bind indexes are 1-based and follow the placeholders of the update text, so name comes
		// first and id last, the reverse of the insert.
		statement.bindString(1, object.getName());
		statement.bindLong(2, object.getId());
	}

	@Override
	protected Trait getObject(Cursor cursor) {
		Trait object = new Trait();
		object.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		object.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
		return object;
	}

	@Override
	protected void loadChildren(Trait object) {
	}

	@Override
	protected void saveChildren(Trait object, SQLiteDatabase db) throws SQLiteException {
	}
}

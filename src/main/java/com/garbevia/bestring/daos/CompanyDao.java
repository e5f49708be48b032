/*
 * Saves companies in COMPANY and, when a company carries location groups, saves those groups
 * through LocationGroupDao. It then rewrites the company's links in the COMPANIES_LOCATION_GROUPS
 * join table. Loading reads only id and name; location groups are not loaded back here.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.models.Company;
import com.garbevia.bestring.models.LocationGroup;

public class CompanyDao extends BaseDao<Company> {

    private static final String NAME_COLUMN = "name";

    public CompanyDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "COMPANY";
    }

    @Override
    protected String getInsertStatementString() {
        return String.format("INSERT OR REPLACE INTO %s (id,%s) VALUES (?,?)"
                , getTableName(), NAME_COLUMN);
    }

    @Override
    protected void fillInInsertStatement(Company object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        statement.bindString(2, object.getName());
    }

    @Override
    protected String getUpdateStatementString() {
        return String.format("UPDATE %s SET %s = ? WHERE %s = ?"
                , getTableName(), NAME_COLUMN, ID_COLUMN);
    }

    @Override
    protected void fillInUpdateStatement(Company object, SQLiteStatement statement) {
        statement.bindString(1, object.getName());
        statement.bindLong(2, object.getId());
    }

    @Override
    protected Company getObject(Cursor c) {
        Company company = new Company();
        company.setId(c.getLong(c.getColumnIndexOrThrow(ID_COLUMN)));
        company.setName(c.getString(c.getColumnIndexOrThrow(NAME_COLUMN)));
        return company;
    }

    @Override
    protected void loadChildren(Company company) {
        //no children
    }

    @Override
    protected void saveChildren(Company company, SQLiteDatabase db) throws SQLiteException {
        // A null group list leaves existing join rows untouched, while an empty list deletes them
        // all and inserts none.
        if(company.getLocationGroups() != null)
        {
            LocationGroupDao groupDao = new LocationGroupDao(getContext());
            String deleteSql = "DELETE FROM COMPANIES_LOCATION_GROUPS WHERE company_id = ?";
            // Old links are deleted first so the join table ends up matching the current list
            // exactly.
            SQLiteStatement deleteStatement = db.compileStatement(deleteSql);
            deleteStatement.bindLong(1, company.getId());
            deleteStatement.executeUpdateDelete();
            String insertSql = "INSERT INTO COMPANIES_LOCATION_GROUPS (company_id, location_group_id) VALUES (?,?)";
            SQLiteStatement insertStatement = db.compileStatement(insertSql);

            SQLiteStatement groupInsertStatement = db.compileStatement(groupDao.getInsertStatementString());
            for(LocationGroup group : company.getLocationGroups()){
                // Each group row is written before its link row, and both use the caller's
                // database.
                groupDao.save(groupInsertStatement, group, db);
                insertStatement.bindLong(1, company.getId());
                insertStatement.bindLong(2, group.getId());
                insertStatement.executeInsert();
                // Bindings are cleared so the next iteration starts from a fresh statement.
                insertStatement.clearBindings();
            }
        }
    }

    /**
     * Removes every row from COMPANY only; join-table rows are not touched. It opens and closes
     * its own writable database.
     */
    public void clearTable(){
        SQLiteDatabase db = getWritableDatabase();
        String query = "DELETE FROM " + getTableName();
        db.execSQL(query);
        db.close();
    }
}

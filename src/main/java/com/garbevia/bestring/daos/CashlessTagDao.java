/*
 * Stores cashless tags in one SQLite table and assembles each tag with the related records kept by
 * other DAOs: open loop data, patron-loaded funds, sponsor-loaded funds, item tokens and the
 * patron. Writes use REPLACE with an explicit id, so saving a tag whose id already exists
 * overwrites that row. save and saveList, and delete when it removes a tag of a positive location
 * group, then broadcast the number of tags in that group. saveChildren writes the related records
 * through the caller's database handle, stamping each with the tag's id. loadChildren reads them
 * back by building example objects keyed on that id, and getQueryRestrictions turns an example tag
 * into WHERE clauses for lookups.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.models.cashless.ClosedLoop;
import com.garbevia.bestring.models.cashless.ItemToken;
import com.garbevia.bestring.models.cashless.OpenLoop;
import com.garbevia.bestring.models.cashless.Patron;
import com.garbevia.bestring.models.cashless.PatronLoadedFunds;
import com.garbevia.bestring.models.cashless.SponsorLoadedFunds;

import java.util.List;

/**
 * CashlessTagDao
 * Data access object for the CASHLESS_TAG table
 */
public class CashlessTagDao extends BaseDao<CashlessTag> {

    private static final String TAG = CashlessTagDao.class.getName();

    /**
     * Column names are shared by the SQL strings and the cursor lookups in getObject and must
     * match the table schema.
     */
    private static final String UID_COLUMN = "uid";
    private static final String LOCATION_GROUP_ID_COLUMN = "location_group_id";
    private static final String STATUS_COLUMN = "status";
    private static final String HUMAN_READABLE_NUMBER_COLUMN = "human_readable_number";
    private static final String PIN_COLUMN = "pin";
    private static final String PATRON_ID_COLUMN = "patron_id";

    public CashlessTagDao(Context context) {
        super(context);
    }


    public CashlessTagDao(Context context, FetchType fetchType) {
        super(context, fetchType);

    }


    @Override
    protected String getTableName() {
        return "CASHLESS_TAG";
    }


    @Override
    public void save(CashlessTag object) throws SQLiteException {
        // Locks only on this instance, so writes are not serialised across separate CashlessTagDao
        // objects; Java monitors are re-entrant, so the nested lock on the same object does not
        // block.
        synchronized (this) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    SQLiteStatement save = db.compileStatement(getInsertStatementString());
                    super.save(save, object, db);
                    db.setTransactionSuccessful();
                    // Counts only tags in the saved tag's location group, read inside the
                    // still-open transaction so the new row is included; a failing broadcast does
                    // not undo the insert, because the transaction is already marked successful.
                    long count = DatabaseUtils.queryNumEntries(db, getTableName(), LOCATION_GROUP_ID_COLUMN + " = ?", new String[]{Long.toString(object.getLocationGroupId())});
                    Intent intent = new Intent();
                    intent.setAction("com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED");
                    intent.putExtra("com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT", count);
                    getContext().sendBroadcast(intent);
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }


    public void saveList(List<CashlessTag> list, long locationGroupId) throws SQLiteException {
        // An empty list opens no database and sends no broadcast.
        if (list.size() > 0) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    // One statement is compiled and reused for every tag, and the whole list
                    // shares one transaction, so an exception before setTransactionSuccessful
                    // rolls back every tag in the batch.
                    SQLiteStatement save = db.compileStatement(getInsertStatementString());

                    for (CashlessTag tag : list) {
                        // Overwrites each tag's group with the argument, so tags that came with
                        // another group id are stored under this one.
                        tag.setLocationGroupId(locationGroupId);
                        super.save(save, tag, db);
                    }

                    db.setTransactionSuccessful();
                    // After the loop every tag carries locationGroupId, so this counts that group;
                    // for example, three new tags saved into group 7, which already held two tags,
                    // broadcast a count of 5.
                    long count = DatabaseUtils.queryNumEntries(db, getTableName(), LOCATION_GROUP_ID_COLUMN + " = ?", new String[]{Long.toString(list.get(0).getLocationGroupId())});
                    Intent intent = new Intent();
                    intent.setAction("com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED");
                    intent.putExtra("com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT", count);
                    getContext().sendBroadcast(intent);
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }


    @Override
    public void delete(CashlessTag object) {
        synchronized (this) {
            synchronized (this) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    // Deletes by row id alone; the id is concatenated into the clause as a number
                    // rather than bound.
                    int rowsDeleted = db.delete(getTableName(), "id" + " = " + object.getId(), null);
                    // Marked successful before the count and broadcast, so an exception after this
                    // point is logged and swallowed, yet the delete still commits.
                    db.setTransactionSuccessful();
                    // Tags whose location group is zero or negative are deleted without a
                    // broadcast.
                    if (rowsDeleted > 0 && object.getLocationGroupId() > 0) {
                        long count = DatabaseUtils.queryNumEntries(db, getTableName(), LOCATION_GROUP_ID_COLUMN + " = ?", new String[]{Long.toString(object.getLocationGroupId())});
                        Intent intent = new Intent();
                        intent.setAction("com.garbevia.bestring.broadcast.CASHLESS_TAG_COUNT_CHANGED");
                        intent.putExtra("com.garbevia.bestring.extra.CASHLESS_TAGS_COUNT", count);
                        getContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }


    @Override
    protected String getInsertStatementString() {
        // REPLACE removes any row that conflicts on a key such as the bound id and inserts the new
        // values, so save acts as an insert-or-overwrite.
        String sql = "REPLACE INTO " + getTableName()
                + " (" + "id" + ","
                + UID_COLUMN + ","
                + LOCATION_GROUP_ID_COLUMN + ","
                + STATUS_COLUMN + ","
                + HUMAN_READABLE_NUMBER_COLUMN + ","
                + PIN_COLUMN + ","
                + PATRON_ID_COLUMN
                + ") VALUES (?,?,?,?,?,?,?)";

        return sql;
    }


    @Override
    protected void fillInInsertStatement(CashlessTag object, SQLiteStatement save) {
        save.bindLong(1, object.getId());
        // The uid is upper-cased with the default locale before storing; getUid must not return
        // null.
        save.bindString(2, (object.getUid().toUpperCase()));
        save.bindLong(3, object.getLocationGroupId());
        save.bindLong(4, object.getStatus().getIntValue());
        // A null number or PIN is stored as an empty string, so it reads back as "" rather than
        // null.
        save.bindString(5, (object.getHumanReadableNumber() == null ? "" : object.getHumanReadableNumber()));
        save.bindString(6, ((object.getPin() != null) ? object.getPin() : ""));
        // A patron id of 0 stands for no patron; getObject creates a Patron only when the stored
        // id is greater than 0.
        save.bindLong(7, (object.getPatron() != null) ? object.getPatron().getId() : 0);
    }


    @Override
    protected String getUpdateStatementString() {
        // Updates only status, number, PIN and patron; uid and location group keep their stored
        // values.
        String sql = "UPDATE " + getTableName()
                + " SET " + STATUS_COLUMN + " = ?, "
                + HUMAN_READABLE_NUMBER_COLUMN + " = ?, "
                + PIN_COLUMN + " = ?, "
                + PATRON_ID_COLUMN + " = ?"
                + " WHERE " + "id" + " = ? ";
        return sql;
    }


    @Override
    protected void fillInUpdateStatement(CashlessTag object, SQLiteStatement save) {
        save.bindLong(1, object.getStatus().getIntValue());
        save.bindString(2, (object.getHumanReadableNumber() == null ? "" : object.getHumanReadableNumber()));
        save.bindString(3, ((object.getPin() != null) ? object.getPin() : ""));
        save.bindLong(4, (object.getPatron() != null) ? object.getPatron().getId() : 0);
        // The id is bound last, as the fifth value, to fill the WHERE placeholder.
        save.bindLong(5, object.getId());
    }


    @Override
    protected CashlessTag getObject(Cursor cursor) {
        CashlessTag cashlessTag = new CashlessTag();
        cashlessTag.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        cashlessTag.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID_COLUMN)));
        cashlessTag.setLocationGroupId(cursor.getLong(cursor.getColumnIndexOrThrow(LOCATION_GROUP_ID_COLUMN)));
        // The stored integer is mapped back to a status through
        // CashlessTagStatus.getCashlessTagStatus, the counterpart of getIntValue on insert.
        cashlessTag.setStatus(CashlessTagStatus.getCashlessTagStatus(cursor.getInt(cursor.getColumnIndexOrThrow(STATUS_COLUMN))));
        cashlessTag.setHumanReadableNumber(cursor.getString(cursor.getColumnIndexOrThrow(HUMAN_READABLE_NUMBER_COLUMN)));
        cashlessTag.setPin(cursor.getString(cursor.getColumnIndexOrThrow(PIN_COLUMN)));
        long patronId = cursor.getLong(cursor.getColumnIndexOrThrow(PATRON_ID_COLUMN));
        if (patronId > 0) {
            // This Patron carries only its id; loadChildren swaps in the stored patron record when
            // one is found.
            cashlessTag.setPatron(new Patron());
            cashlessTag.getPatron().setId(patronId);
        }
        return cashlessTag;
    }


    @Override
    protected void loadChildren(CashlessTag object) {

        // Load Open Loop data
        OpenLoopDao openLoopDao = new OpenLoopDao(getContext(), FetchType.EAGER);
        // Each example object sets only the cashless tag id, so every child lookup is keyed on
        // this tag's id.
        OpenLoop exampleOpenLoop = new OpenLoop();
        exampleOpenLoop.setCashlessTagId(object.getId());
        object.setOpenLoop(openLoopDao.findOneByExample(exampleOpenLoop));

        // Load Closed Loop data
        object.setClosedLoop(new ClosedLoop());
        PatronLoadedFundsDao patronLoadedFundsDao = new PatronLoadedFundsDao(getContext(), FetchType.EAGER);
        PatronLoadedFunds exampleFunds = new PatronLoadedFunds();
        exampleFunds.setCashlessTagId(object.getId());
        object.getClosedLoop().setPatronLoadedFunds(patronLoadedFundsDao.findOneByExample(exampleFunds));

        SponsorLoadedFundsDao sponsorLoadedFundsDao = new SponsorLoadedFundsDao(getContext(), FetchType.EAGER);
        SponsorLoadedFunds exampleSponsorLoadedFunds = new SponsorLoadedFunds();
        exampleSponsorLoadedFunds.setCashlessTagId(object.getId());
        // Sponsor funds and item tokens load as lists through findByExample, while open loop and
        // patron funds are single results.
        object.getClosedLoop().setSponsorLoadedFunds(sponsorLoadedFundsDao.findByExample(exampleSponsorLoadedFunds));

        ItemTokenDao itemTokenDao = new ItemTokenDao(getContext(), FetchType.EAGER);
        ItemToken exampleItemToken = new ItemToken();
        exampleItemToken.setCashlessTagId(object.getId());
        object.getClosedLoop().setItemTokens(itemTokenDao.findByExample(exampleItemToken));

        if (object.getPatron() != null) {
            PatronDao patronDao = new PatronDao(getContext());
            // If no stored patron matches, the tag keeps the id-only Patron built in getObject.
            Patron dbPatron = patronDao.findOneByExample(object.getPatron());
            if (dbPatron != null) {
                object.setPatron(dbPatron);
            }
        }

    }


    @Override
    protected void saveChildren(CashlessTag object, SQLiteDatabase db) throws SQLiteException {

        // Save Open Loop data
        if (object.getOpenLoop() != null) {
            // Each child write goes through the caller's db handle, so it joins whatever
            // transaction the caller has open.
            OpenLoopDao openLoopDao = new OpenLoopDao(getContext());
            // Stamping the tag id before saving ties the child row to this tag, which is the key
            // loadChildren queries on.
            object.getOpenLoop().setCashlessTagId(object.getId());
            openLoopDao.save(object.getOpenLoop(), db);
        }

        // Save Patron data
        if (object.getPatron() != null) {
            PatronDao patronDao = new PatronDao(getContext());
            // The patron is saved as given; the link from tag to patron lives in this table's
            // patron_id column, not in the patron row.
            patronDao.save(object.getPatron(), db);
        }

        // Save Closed Loop data
        if (object.getClosedLoop() != null) {
            if (object.getClosedLoop().getPatronLoadedFunds() != null) {
                object.getClosedLoop().getPatronLoadedFunds().setCashlessTagId(object.getId());
                PatronLoadedFundsDao patronLoadedFundsDao = new PatronLoadedFundsDao(getContext());
                patronLoadedFundsDao.save(object.getClosedLoop().getPatronLoadedFunds(), db);
            }
            if (object.getClosedLoop().getSponsorLoadedFunds() != null && object.getClosedLoop().getSponsorLoadedFunds().size() > 0) {
                SponsorLoadedFundsDao sponsorLoadedFundsDao = new SponsorLoadedFundsDao(getContext());
                // The insert is compiled once and reused for each element in the list.
                SQLiteStatement loadedFundsStatement = db.compileStatement(sponsorLoadedFundsDao.getInsertStatementString());
                for (SponsorLoadedFunds sponsorLoadedFunds : object.getClosedLoop().getSponsorLoadedFunds()) {
                    sponsorLoadedFunds.setCashlessTagId(object.getId());
                    sponsorLoadedFundsDao.save(loadedFundsStatement, sponsorLoadedFunds, db);
                }
            }
            if (object.getClosedLoop().getItemTokens() != null && object.getClosedLoop().getItemTokens().size() > 0) {
                ItemTokenDao itemTokenDao = new ItemTokenDao(getContext());
                SQLiteStatement loadedFundsStatement = db.compileStatement(itemTokenDao.getInsertStatementString());
                for (ItemToken itemToken : object.getClosedLoop().getItemTokens()) {
                    itemToken.setCashlessTagId(object.getId());
                    itemTokenDao.save(loadedFundsStatement, itemToken, db);
                }
            }
        }

    }


    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(CashlessTag object) {
        SqlRestrictionsWrapper sqlRestrictionsWrapper = new SqlRestrictionsWrapper();
        // A positive id takes precedence, and uid and location group are then ignored.
        if (object.getId() > 0) {
            sqlRestrictionsWrapper.addRestriction("id" + " = ?");
            sqlRestrictionsWrapper.addRestrictionValue(String.valueOf(object.getId()));
        } else {
            // Stored uids are upper-cased on insert, so an example uid matches only if it is given
            // in upper case.
            if (object.getUid() != null) {
                sqlRestrictionsWrapper.addRestriction(UID_COLUMN + " = ?");
                sqlRestrictionsWrapper.addRestrictionValue(object.getUid());
            }
            if (object.getLocationGroupId() > 0) {
                sqlRestrictionsWrapper.addRestriction(LOCATION_GROUP_ID_COLUMN + " = ?");
                sqlRestrictionsWrapper.addRestrictionValue(Long.toString(object.getLocationGroupId()));
            }
        }
        return sqlRestrictionsWrapper;
    }


    public long getCashlessTagCountByLocationGroupId(long locationGroupId) {
        // Locks on BatchedOrderDao.class rather than this instance, so this count serialises with
        // BatchedOrderDao's methods but not with this DAO's save, saveList and delete.
        synchronized (BatchedOrderDao.class) {
            SQLiteDatabase db = getReadableDatabase();
            long count = DatabaseUtils.queryNumEntries(db, getTableName(), LOCATION_GROUP_ID_COLUMN + " = ?", new String[]{Long.toString(locationGroupId)});
            db.close();

            return count;
        }
    }
}

/*
 * Maps each domain model to one SQLite table in a single shared database file, with subclasses
 * supplying the table name, the SQL text, the parameter binding and the row mapping. The database
 * schema is built by running numbered migration steps in order. onCreate runs every step from 1,
 * and onUpgrade runs only the steps above the stored version. Save, update and delete each open
 * the writable database, run compiled statements, and close it again. Overloads that take a
 * SQLiteDatabase leave the transaction and closing to the caller. The finders build a cursor, map
 * each row through getObject, and load child rows only when the fetch type is EAGER.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.garbevia.bestring.daos.dbstructure.AddBatchedLogsTable;
import com.garbevia.bestring.daos.dbstructure.AddBatchedOrderFinalizeColumns;
import com.garbevia.bestring.daos.dbstructure.AddButtonColorEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddCardTypeStringToSponsorLoadedFundsPromotion;
import com.garbevia.bestring.daos.dbstructure.AddCashCalculatorDisplayTypeColumn;
import com.garbevia.bestring.daos.dbstructure.AddCashCoinRounding;
import com.garbevia.bestring.daos.dbstructure.AddCashCoinRoundingUp;
import com.garbevia.bestring.daos.dbstructure.AddCashless;
import com.garbevia.bestring.daos.dbstructure.AddClerkLockColumns;
import com.garbevia.bestring.daos.dbstructure.AddClosedLoopCurrency;
import com.garbevia.bestring.daos.dbstructure.AddCloudTabs;
import com.garbevia.bestring.daos.dbstructure.AddCombos;
import com.garbevia.bestring.daos.dbstructure.AddCombosAndModifiersToLocalTabs;
import com.garbevia.bestring.daos.dbstructure.AddContactlessFeature;
import com.garbevia.bestring.daos.dbstructure.AddCouponPromotions;
import com.garbevia.bestring.daos.dbstructure.AddCreditCardType;
import com.garbevia.bestring.daos.dbstructure.AddCustomFees;
import com.garbevia.bestring.daos.dbstructure.AddDiningPreferenceColumn;
import com.garbevia.bestring.daos.dbstructure.AddDiningPreferenceSelectionEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddEXOStationTable;
import com.garbevia.bestring.daos.dbstructure.AddExpiryDateToCreditCardInfo;
import com.garbevia.bestring.daos.dbstructure.AddGenerateQRCEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddGiftProductIdsColumn;
import com.garbevia.bestring.daos.dbstructure.AddGiftWithPurchasePromotions;
import com.garbevia.bestring.daos.dbstructure.AddHistoricalOrderTypeColumn;
import com.garbevia.bestring.daos.dbstructure.AddItemAttributes;
import com.garbevia.bestring.daos.dbstructure.AddItemAttributesPosition;
import com.garbevia.bestring.daos.dbstructure.AddItemTokenByProductPromotions;
import com.garbevia.bestring.daos.dbstructure.AddItemTokenPromotionImages;
import com.garbevia.bestring.daos.dbstructure.AddItemTokenPromotionMessage;
import com.garbevia.bestring.daos.dbstructure.AddItemTokens;
import com.garbevia.bestring.daos.dbstructure.AddLocationGroupActiveColumn;
import com.garbevia.bestring.daos.dbstructure.AddMenuLocationUpdateCheckpointColumn;
import com.garbevia.bestring.daos.dbstructure.AddModifiers;
import com.garbevia.bestring.daos.dbstructure.AddMultiProductDiscountPromotions;
import com.garbevia.bestring.daos.dbstructure.AddMultipleDiscounts;
import com.garbevia.bestring.daos.dbstructure.AddOrderErrorFields;
import com.garbevia.bestring.daos.dbstructure.AddOrderNoteEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddOrderNoteToTab;
import com.garbevia.bestring.daos.dbstructure.AddPastOrdersManagerCodeRequiredColumn;
import com.garbevia.bestring.daos.dbstructure.AddPaymentTypeColumn;
import com.garbevia.bestring.daos.dbstructure.AddPrintColumn;
import com.garbevia.bestring.daos.dbstructure.AddProductButtonColorColumn;
import com.garbevia.bestring.daos.dbstructure.AddProductGroupButtonColorColumn;
import com.garbevia.bestring.daos.dbstructure.AddProductGroupImages;
import com.garbevia.bestring.daos.dbstructure.AddProductImages;
import com.garbevia.bestring.daos.dbstructure.AddProductPositionUpdate;
import com.garbevia.bestring.daos.dbstructure.AddProductPrinterType;
import com.garbevia.bestring.daos.dbstructure.AddRfidReaderDisabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddRoundUpDonationColumn;
import com.garbevia.bestring.daos.dbstructure.AddRoundUpDonationColumnForCash;
import com.garbevia.bestring.daos.dbstructure.AddScreenBrandColumn;
import com.garbevia.bestring.daos.dbstructure.AddSplitPaymentEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddSponsorInfoToHistoricalPayments;
import com.garbevia.bestring.daos.dbstructure.AddSponsorLoadedFundsPromotionAmountType;
import com.garbevia.bestring.daos.dbstructure.AddSponsorLoadedFundsPromotionPaymentType;
import com.garbevia.bestring.daos.dbstructure.AddSponsorLoadedFundsPromotions;
import com.garbevia.bestring.daos.dbstructure.AddStandaloneEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddSurchargeCustomizableName;
import com.garbevia.bestring.daos.dbstructure.AddTaxTypeByPayment;
import com.garbevia.bestring.daos.dbstructure.AddTimestampsToTabProducts;
import com.garbevia.bestring.daos.dbstructure.AddTipSettingsValues;
import com.garbevia.bestring.daos.dbstructure.AddUserCreationEnabledColumn;
import com.garbevia.bestring.daos.dbstructure.AddVoidAdminCode;
import com.garbevia.bestring.daos.dbstructure.AddVoidReason;
import com.garbevia.bestring.daos.dbstructure.AndroidDatabaseUpgrade;
import com.garbevia.bestring.daos.dbstructure.ChangeBatchedLogsTable;
import com.garbevia.bestring.daos.dbstructure.ChangeCashlessTagTable;
import com.garbevia.bestring.daos.dbstructure.DatabaseStructureCreator;
import com.garbevia.bestring.daos.dbstructure.FilterCloudTabsByLocationGroup;
import com.garbevia.bestring.daos.dbstructure.FixCreditCardTable;
import com.garbevia.bestring.daos.dbstructure.FixDeleteLocationTriggerForCloudTabs;
import com.garbevia.bestring.daos.dbstructure.FixDeleteTriggersForCustomFees;
import com.garbevia.bestring.daos.dbstructure.PatronLoadedFundsRefactoring;
import com.garbevia.bestring.daos.dbstructure.RefactorMenuTips;
import com.garbevia.bestring.daos.dbstructure.RemoveMenuAndProductVersioning;
import com.garbevia.bestring.daos.dbstructure.UpdateDeleteCompanyTrigger;
import com.garbevia.bestring.daos.dbstructure.UpdateDeleteMenuTrigger;
import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.BaseModel;
import com.garbevia.bestring.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public and protected method is synchronized on the DAO instance. Two DAO objects can
 * therefore still touch the same database file at the same time.
 */
public abstract class BaseDao<T extends BaseModel> extends SQLiteOpenHelper implements GenericDao<T> {

    private static final String TAG = BaseDao.class.getName();
    private static final String DATABASE_NAME = "bestringpos.db";
    /**
     * This must equal the highest case in getDatabaseUpgradeExecutor. A new migration needs both a
     * new case and a raised version, or the step never runs on existing installs.
     */
    private static final int DATABASE_VERSION = 78;

    protected static final String ID_COLUMN = "id";

    /**
     * With EAGER, getList calls loadChildren for every row it maps. With LAZY, which the
     * one-argument constructor picks, children are left for the caller to load.
     */
    protected FetchType fetchType;

    private Context context;

    public BaseDao(Context context) {
        this(context, FetchType.LAZY);
    }

    public BaseDao(Context context, FetchType fetchType) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.fetchType = fetchType;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase database) {
        // A fresh install replays the whole migration chain from version 0. For example, with
        // version 78 it runs steps 1 through 78 in order. A new database therefore ends up with
        // the same schema as one that was upgraded step by step.
        onUpgrade(database, 0, DATABASE_VERSION);
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("DB_UPGRADE", "oldVersion: " + oldVersion);
        // Steps run strictly in ascending order, each exactly once per call. For example,
        // oldVersion 76 with newVersion 78 runs step 77, then step 78.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            Log.d("DB_UPGRADE", "Try to Upgrade DB to version: " + version);
            AndroidDatabaseUpgrade databaseUpgradeExecutor = getDatabaseUpgradeExecutor(version);
            if (databaseUpgradeExecutor != null) {
                Log.d("DB_UPGRADE", "Upgrading DB to version: " + version);
                databaseUpgradeExecutor.executeUpgradeStatements(sqLiteDatabase);
                // Step 18 needs a data pass after its schema statements have run. The step's
                // static helper fills the new column using the context and the same database.
                if (version == 18) {
                    AddHistoricalOrderTypeColumn.updatePastOrdersType(context, sqLiteDatabase);
                }
            } else {
                // A missing step is only logged and the loop goes on. Later steps still run, and
                // the helper still records newVersion.
                Log.e("DB_UPGRADE", "Migration for version " + version + " is missing!");
            }
        }
    }

    /**
     * Returns a fresh executor per version, or null when the number has no case.
     */
    private synchronized AndroidDatabaseUpgrade getDatabaseUpgradeExecutor(int version) {
        switch (version) {
            case 1:
                return new DatabaseStructureCreator();
            case 2:
                return new AddProductPositionUpdate();
            case 3:
                return new AddVoidReason();
            case 4:
                return new AddTipSettingsValues();
            case 5:
                return new AddCashCalculatorDisplayTypeColumn();
            case 6:
                return new UpdateDeleteMenuTrigger();
            case 7:
                return new AddCashless();
            case 8:
                return new ChangeCashlessTagTable();
            case 9:
                return new UpdateDeleteCompanyTrigger();
            case 10:
                return new AddExpiryDateToCreditCardInfo();
            case 11:
                return new AddUserCreationEnabledColumn();
            case 12:
                return new AddProductPrinterType();
            case 13:
                return new AddVoidAdminCode();
            case 14:
                return new AddCloudTabs();
            case 15:
                // Remove the shared prefs kept for cloud tabs
                FilterCloudTabsByLocationGroup.removeAllSharedPrefsForCloudTabs(context);
                return new FilterCloudTabsByLocationGroup();
            case 16:
                return new FixDeleteLocationTriggerForCloudTabs();
            case 17:
                return new AddLocationGroupActiveColumn();
            case 18:
                return new AddHistoricalOrderTypeColumn();
            case 19:
                return new AddClosedLoopCurrency();
            case 20:
                return new FixCreditCardTable();
            case 21:
                return new RemoveMenuAndProductVersioning();
            case 22:
                return new AddItemTokens();
            case 23:
                return new AddCouponPromotions();
            case 24:
            // Versions 24 and 41 both return the same executor class. A database upgraded from
            // below 24 therefore runs its statements twice.
            case 41:
                return new AddTimestampsToTabProducts();
            case 25:
                return new AddPastOrdersManagerCodeRequiredColumn();
            case 26:
                return new AddTaxTypeByPayment();
            case 27:
                return new AddItemAttributes();
            case 28:
                return new AddSurchargeCustomizableName();
            case 29:
                return new AddCashCoinRounding();
            case 30:
                return new AddMultipleDiscounts();
            case 31:
                return new AddSponsorInfoToHistoricalPayments();
            case 32:
                return new PatronLoadedFundsRefactoring();
            case 33:
                return new AddContactlessFeature();
            case 34:
                return new AddStandaloneEnabledColumn();
            case 35:
                return new AddCombos();
            case 36:
                return new AddModifiers();
            case 37:
                return new AddCombosAndModifiersToLocalTabs();
            case 38:
                return new AddGenerateQRCEnabledColumn();
            case 39:
                return new AddDiningPreferenceSelectionEnabledColumn();
            case 40:
                return new AddDiningPreferenceColumn();
            case 42:
                return new AddOrderNoteToTab();
            case 43:
                return new AddOrderNoteEnabledColumn();
            case 44:
                return new AddMenuLocationUpdateCheckpointColumn();
            case 45:
                return new AddProductButtonColorColumn();
            case 46:
                return new AddProductGroupButtonColorColumn();
            case 47:
                return new AddButtonColorEnabledColumn();
            case 48:
                return new AddBatchedLogsTable();
            case 49:
                return new AddCashCoinRoundingUp();
            case 50:
                return new AddItemTokenByProductPromotions();
            case 51:
                return new RefactorMenuTips();
            case 52:
                return new AddProductImages();
            case 53:
                return new AddProductGroupImages();
            case 54:
                return new ChangeBatchedLogsTable();
            case 55:
                return new AddCustomFees();
            case 56:
                return new FixDeleteTriggersForCustomFees();
            case 57:
                return new AddItemAttributesPosition();
            case 58:
                return new AddRfidReaderDisabledColumn();
            case 59:
                return new AddPaymentTypeColumn();
            case 60:
                return new AddScreenBrandColumn();
            case 61:
                return new AddEXOStationTable();
            case 62:
                return new AddSponsorLoadedFundsPromotions();
            case 63:
                return new AddPrintColumn();
            case 64:
                return new AddSponsorLoadedFundsPromotionAmountType();
            case 65:
                return new AddCreditCardType();
            case 66:
                return new AddSponsorLoadedFundsPromotionPaymentType();
            case 67:
                return new AddItemTokenPromotionImages();
            case 68:
                return new AddItemTokenPromotionMessage();
            case 69:
                return new AddRoundUpDonationColumn();
            case 70:
                return new AddRoundUpDonationColumnForCash();
            case 71:
                return new AddOrderErrorFields();
            case 72:
                return new AddMultiProductDiscountPromotions();
            case 73:
                return new AddCardTypeStringToSponsorLoadedFundsPromotion();
            case 74:
                return new AddGiftWithPurchasePromotions();
            case 75:
                return new AddGiftProductIdsColumn();
            case 76:
                return new AddClerkLockColumns();
            case 77:
                return new AddSplitPaymentEnabledColumn();
            case 78:
                return new AddBatchedOrderFinalizeColumns();
            default:
                return null;
        }
    }

    @Override
    public synchronized void save(T model) throws SQLiteException {
        // The insert and any child saves run in one transaction. A failure anywhere rolls back the
        // whole model, and the database is closed afterwards either way.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            SQLiteStatement insertStatement = database.compileStatement(getInsertStatementString());
            save(insertStatement, model, database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * The caller owns the transaction and the open database here. This method neither commits nor
     * closes.
     */
    protected synchronized void save(T model, SQLiteDatabase database) throws SQLiteException {
        SQLiteStatement insertStatement = database.compileStatement(getInsertStatementString());
        save(insertStatement, model, database);
    }

    @Override
    public synchronized void saveList(List<T> models) throws SQLiteException {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // One compiled statement is reused for every model in the list. The rows commit
            // together, or none do if any model throws.
            SQLiteStatement insertStatement = database.compileStatement(getInsertStatementString());
            for (T model : models) {
                save(insertStatement, model, database);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * All saves funnel through here. It binds the fields, inserts the row, stores the new row id
     * on the model, and then saves children. Saving children after the insert lets them see the
     * parent's id.
     */
    protected synchronized void save(SQLiteStatement insertStatement, T model, SQLiteDatabase database) throws SQLiteException {
        try {
            fillInInsertStatement(model, insertStatement);
            model.setId(insertStatement.executeInsert());
            // Clears the bound values so the reused statement starts empty for the next model in
            // saveList.
            insertStatement.clearBindings();
            saveChildren(model, database);
        } catch (Exception e) {
            MathUtils.increaseErrorCount(context);
            throw new SQLiteException(getTableName() + " - id: " + model.getId() + ": " + e);
        }
    }

    @Override
    public synchronized void update(T model) {
        SQLiteDatabase database = getWritableDatabase();
        SQLiteStatement updateStatement = database.compileStatement(getUpdateStatementString());
        updateStatement.clearBindings();

        fillInUpdateStatement(model, updateStatement);
        updateStatement.executeUpdateDelete();
        database.close();
    }

    /**
     * Same as update(model) but on the caller's open database. The caller decides when to close
     * it.
     */
    public synchronized void update(T model, SQLiteDatabase database) {
        SQLiteStatement updateStatement = database.compileStatement(getUpdateStatementString());
        updateStatement.clearBindings();

        fillInUpdateStatement(model, updateStatement);
        updateStatement.executeUpdateDelete();
    }

    @Override
    public synchronized void delete(T model) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // The id is concatenated into the WHERE clause rather than bound as a parameter.
            database.delete(getTableName(), "id = " + model.getId(), null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(context);
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    @Override
    public synchronized void delete(T model, SQLiteDatabase database) {
        try {
            database.delete(getTableName(), "id = " + model.getId(), null);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            MathUtils.increaseErrorCount(context);
        }
    }

    @Override
    public synchronized void deleteList(List<T> models) throws SQLiteException {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (T model : models) {
                delete(model, database);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    @Override
    public synchronized List<T> findAll() {
        // An empty restrictions wrapper puts no condition on the query.
        return find(new SqlRestrictionsWrapper());
    }

    @Override
    public synchronized List<T> findByExample(T model) {
        // The filter comes from getQueryRestrictions, which subclasses can override to match on
        // more columns than the id.
        return find(getQueryRestrictions(model), null);
    }

    @Override
    public synchronized T findOneByExample(T model) {
        // Asks SQLite for at most one row and returns null when nothing matches.
        List<T> list = find(getQueryRestrictions(model), null, 1);
        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    protected synchronized List<T> find(SqlRestrictionsWrapper restrictionsWrapper) {
        return find(restrictionsWrapper, null);
    }

    protected synchronized List<T> find(SqlRestrictionsWrapper restrictionsWrapper, String orderBy) {
        return find(restrictionsWrapper, orderBy, null);
    }

    /**
     * Passing null columns selects every column of the table.
     */
    protected synchronized List<T> find(SqlRestrictionsWrapper restrictionsWrapper, String orderBy, Integer limit) {
        return find(null, restrictionsWrapper, orderBy, limit);
    }

    protected synchronized List<T> find(String[] columns, SqlRestrictionsWrapper restrictionsWrapper, String orderBy, Integer limit) {
        Cursor cursor = getCursor(columns, restrictionsWrapper.getRestrictions(), restrictionsWrapper.getRestrictionValues(), null, null, orderBy, limit);
        try {
            return getList(cursor);
        } finally {
            // The cursor is closed before the helper, because closing the database first would
            // make the cursor unusable.
            cursor.close();
            close();
        }
    }

    protected synchronized Cursor getCursor(String[] columns, String restrictions, String[] restrictionValues, String groupBy, String having, String orderBy,
                               Integer limit) {
        String actualLimit = null;
        // A null limit stays null, so the query has no LIMIT clause.
        if (limit != null) {
            actualLimit = limit.toString();
        }

        // The database stays open while the cursor is read. Callers must close the cursor and then
        // the database themselves, as find does.
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.query(getTableName(), columns, restrictions, restrictionValues, groupBy, having, orderBy, actualLimit);
        // Positions on the first row so getList can loop until isAfterLast. For an empty result
        // isAfterLast is already true, so the list comes back empty.
        cursor.moveToFirst();

        return cursor;
    }

    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(T model) {
        SqlRestrictionsWrapper restrictionsWrapper = new SqlRestrictionsWrapper();

        // Only a positive id adds a condition. A model with id 0, such as one not yet saved, adds
        // nothing in this base version.
        if (model.getId() > 0) {
            restrictionsWrapper.addRestriction(ID_COLUMN + " = ?");
            restrictionsWrapper.addRestrictionValue(Long.toString(model.getId()));
        }

        return restrictionsWrapper;
    }

    /**
     * Expects a cursor already on its first row, as getCursor leaves it. Rows are mapped in cursor
     * order.
     */
    protected synchronized List<T> getList(Cursor c) {
        List<T> lineItems = new ArrayList<T>();
        while (!c.isAfterLast()) {
            T lineItem = getObject(c);
            if (fetchType == FetchType.EAGER) {
                loadChildren(lineItem);
            }
            lineItems.add(lineItem);
            c.moveToNext();
        }

        return lineItems;
    }

    /**
     * Maps the cursor's current row to a new model. It must not move the cursor, because getList
     * advances it.
     */
    protected abstract T getObject(Cursor c);

    protected abstract String getTableName();

    /**
     * The SQL's ? placeholders must line up with the positions that fillInInsertStatement binds.
     */
    protected abstract String getInsertStatementString();

    protected abstract void fillInInsertStatement(T model, SQLiteStatement insertStatement);

    /**
     * Runs right after the parent insert, inside the same transaction, and with the parent's id
     * already set.
     */
    protected abstract void saveChildren(T model, SQLiteDatabase database) throws SQLiteException;

    protected abstract String getUpdateStatementString();

    /**
     * Must bind the WHERE id as well as the SET values, matching getUpdateStatementString.
     */
    protected abstract void fillInUpdateStatement(T model, SQLiteStatement updateStatement);

    protected abstract void loadChildren(T model);
}

/*
 * Schema upgrade that rebuilds MENU_TENDER_TYPES with new loaded-funds columns, replaces the
 * single CASHLESS_TAG table with a tag table plus three per-tag detail tables, and adds
 * LOADED_FUNDS_SPONSOR. It then redefines the delete triggers so they clear the new tables. The
 * tender table is rebuilt with SQLite's rename, create, copy and drop sequence because ALTER TABLE
 * cannot change existing columns. Old tag rows are discarded rather than migrated, and the stored
 * cashless_tag_list values are cleared.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public class AddClosedLoopCurrency extends AndroidDatabaseUpgrade {
	@Override
	protected void upgradeTables(SQLiteDatabase db) {
		// Renaming first keeps the existing rows while a new table with the new column set is
		// created under the original name.
		String saveMenuTenders = "ALTER TABLE MENU_TENDER_TYPES RENAME TO MENU_TENDER_TYPES_OLD;";
		db.execSQL(saveMenuTenders);

		String createMenuTender = "CREATE TABLE MENU_TENDER_TYPES (" +
				"location_id integer not null, " +
				"menu_id integer not null, " +
				"cash_enabled integer not null, " +
				"fast_cash_enabled integer not null, " +
				"cash_calculator_display_type integer not null, " +
				"credit_manual_enabled integer not null, " +
				"credit_manual_signature_enabled integer not null, " +
				"credit_swipe_enabled integer not null, " +
				"credit_swipe_signature_enabled integer not null, " +
				"credit_chip_enabled integer not null, " +
				"credit_chip_validation_method integer not null, " +
				"open_loop_enabled integer not null, " +
				"open_loop_signature_enabled integer not null, " +
                "sponsor_loaded_funds_enabled integer not null default 0, " +
                "allowed_sponsor_ids text, " +
                "patron_loaded_funds_enabled integer not null default 0, " +
                "FOREIGN KEY (menu_id) REFERENCES MENU(id), " +
				"FOREIGN KEY (location_id) REFERENCES LOCATION(id), " +
				"PRIMARY KEY (location_id, menu_id)" +
				");";
		db.execSQL(createMenuTender);

		// The old cashless_enabled and cashless_signature_enabled values are copied into
		// open_loop_enabled and open_loop_signature_enabled. The three loaded-funds columns are
		// not listed, so copied rows take 0, NULL and 0. The old table must already have every
		// column the SELECT names, including cash_calculator_display_type, or the statement fails.
		String insertIntoMenuTender = "INSERT INTO MENU_TENDER_TYPES " +
				"(location_id, menu_id, cash_enabled, fast_cash_enabled, cash_calculator_display_type, credit_manual_enabled, credit_manual_signature_enabled, " +
				"credit_swipe_enabled, credit_swipe_signature_enabled, credit_chip_enabled, credit_chip_validation_method, open_loop_enabled, open_loop_signature_enabled) " +
				"SELECT " +
				"location_id, menu_id, cash_enabled, fast_cash_enabled, cash_calculator_display_type, credit_manual_enabled, credit_manual_signature_enabled, " +
				"credit_swipe_enabled, credit_swipe_signature_enabled, credit_chip_enabled, credit_chip_validation_method, cashless_enabled, cashless_signature_enabled " +
				"FROM MENU_TENDER_TYPES_OLD;";
		db.execSQL(insertIntoMenuTender);

		String dropMenuTenderType = "DROP TABLE MENU_TENDER_TYPES_OLD;";
		db.execSQL(dropMenuTenderType);

        String createLoadedFundsSponsors = "CREATE TABLE LOADED_FUNDS_SPONSOR (" +
                "id integer primary key, " +
                "location_group_id integer not null, " +
                "name text not null, " +
                "FOREIGN KEY(location_group_id) REFERENCES LOCATION_GROUP(id)" +
                ");";
        db.execSQL(createLoadedFundsSponsors);

		// The earlier CASHLESS_TAG, with its composite key, is dropped along with its rows instead
		// of being converted; the new layout is created below.
		String dropCashlessTagTable = "DROP TABLE CASHLESS_TAG;";
		db.execSQL(dropCashlessTagTable);

		// Clears cashless_tag_list on every LAST_UPDATED_DATE row, matching the now-empty tag
		// table.
		String resetLastUpdatedCashless = "UPDATE LAST_UPDATED_DATE SET cashless_tag_list = '';";
		db.execSQL(resetLastUpdatedCashless);

        // Each tag now has its own integer id, which the three detail tables reference as
        // cashless_tag_id. Since uid is no longer part of a key, the schema does not prevent a
        // duplicate uid within a group.
        String createCashlessTagTable = "CREATE TABLE CASHLESS_TAG (" +
                "id integer primary key, " +
                "uid text not null, " +
                "location_group_id integer not null, " +
                "status integer not null, " +
                "FOREIGN KEY (location_group_id) REFERENCES LOCATION_GROUP(id)" +
                ");";
		db.execSQL(createCashlessTagTable);

		// cashless_tag_id is the primary key here, so a tag has at most one open-loop row. The two
		// loaded-funds tables have their own ids and allow several rows per tag.
		String createCashlessTagOpenLoop = "CREATE TABLE CASHLESS_TAG_OPEN_LOOP (" +
                "cashless_tag_id integer primary key, " +
                "status integer not null, " +
                "email text not null, " +
                "pin text not null, " +
                "patron_profile_id integer not null, " +
                "FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id)" +
                ");";
		db.execSQL(createCashlessTagOpenLoop);

        String createCashlessTagPatronFunds = "CREATE TABLE CASLESS_TAG_PATRON_LOADED_FUNDS (" +
                "id integer primary key, " +
                "cashless_tag_id integer not null, " +
                "email text not null, " +
                "pin text not null, " +
                "balance integer not null, " +
                "FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id)" +
                ");";
		db.execSQL(createCashlessTagPatronFunds);

		String createCashlessTagSponsorFunds = "CREATE TABLE CASHLESS_TAG_SPONSOR_LOADED_FUNDS (" +
				"id integer primary key, " +
				"cashless_tag_id integer not null, " +
				"sponsor_id integer not null, " +
				"email text not null, " +
				"original_amount integer not null, " +
                "balance integer not null, " +
				"FOREIGN KEY (cashless_tag_id) REFERENCES CASHLESS_TAG(id)" +
				");";
		db.execSQL(createCashlessTagSponsorFunds);
	}

	@Override
	protected void upgradeTriggers(SQLiteDatabase db) {
		// Removes the trigger created by the earlier cashless upgrade, if it exists; without this,
		// CREATE TRIGGER would fail on the name that is already taken.
		String dropLocationGroup = "DROP TRIGGER IF EXISTS delete_location_group;";
		db.execSQL(dropLocationGroup);

		// Before a location group row is deleted, its tags, cloud tabs and sponsors are removed.
		String createLocationGroup = "CREATE TRIGGER delete_location_group BEFORE DELETE ON LOCATION_GROUP " +
				"BEGIN " +
				" DELETE FROM CASHLESS_TAG WHERE location_group_id = old.id; " +
				" DELETE FROM CLOUD_TAB WHERE location_group_id = old.id; " +
                " DELETE FROM LOADED_FUNDS_SPONSOR WHERE location_group_id = old.id; " +
                "END;";
		db.execSQL(createLocationGroup);

		// Before a tag is deleted, its open-loop, patron-funds and sponsor-funds rows are removed,
		// so no detail row is left pointing at a missing tag id.
		String createCashlessTag = "CREATE TRIGGER delete_cashless_tag BEFORE DELETE ON CASHLESS_TAG " +
				"BEGIN " +
				" DELETE FROM CASHLESS_TAG_OPEN_LOOP WHERE cashless_tag_id = old.id; " +
				" DELETE FROM CASLESS_TAG_PATRON_LOADED_FUNDS WHERE cashless_tag_id = old.id; " +
				" DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS WHERE cashless_tag_id = old.id; " +
				"END;";
		db.execSQL(createCashlessTag);

		String dropCompany = "DROP TRIGGER IF EXISTS delete_company;";
		db.execSQL(dropCompany);

		// When a company row is deleted, this trigger empties every listed table with no filter by
		// company, clearing referencing tables such as the tag detail tables and PAGES_PRODUCTS
		// before the tables they reference.
		String recreateCompany = "CREATE TRIGGER delete_company BEFORE DELETE ON COMPANY " +
				"BEGIN " +
                " DELETE FROM LOADED_FUNDS_SPONSOR; " +
                " DELETE FROM CASHLESS_TAG_OPEN_LOOP; " +
                " DELETE FROM CASLESS_TAG_PATRON_LOADED_FUNDS; " +
				" DELETE FROM CASHLESS_TAG_SPONSOR_LOADED_FUNDS; " +
				" DELETE FROM CASHLESS_TAG; " +
				" DELETE FROM PAGES_PRODUCTS; " +
				" DELETE FROM PAGE; " +
				" DELETE FROM CATEGORY; " +
				" DELETE FROM HISTORICAL_ORDER_PAYMENT; " +
				" DELETE FROM HISTORICAL_ORDER; " +
				" DELETE FROM TAB_PRODUCTS; " +
				" DELETE FROM TAB; " +
				" DELETE FROM CREDIT_CARD; " +
				" DELETE FROM PRODUCT; " +
				" DELETE FROM MENU_TENDER_TYPES; " +
				" DELETE FROM MENU_RECEIPT_OPTIONS; " +
				" DELETE FROM MENU; " +
				" DELETE FROM LOCATIONS_MENUS; " +
				" DELETE FROM LOCATIONS_USERS; " +
				" DELETE FROM LOCATION_GROUPS_LOCATIONS; " +
				" DELETE FROM LOCATION; " +
				" DELETE FROM USER; " +
				" DELETE FROM COMPANIES_LOCATION_GROUPS; " +
				" DELETE FROM LAST_UPDATED_DATE; " +
				" DELETE FROM LOCATION_GROUP; " +
				"END;";
		db.execSQL(recreateCompany);
	}
}

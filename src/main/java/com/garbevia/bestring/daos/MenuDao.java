/*
 * Maps Menu objects to rows of the MENU table and back, and stores or loads the objects hanging
 * off a menu through the DAOs for each child type. It overrides BaseDao hooks: SQL text and
 * parameter binding for insert and update, turning a cursor row into a Menu, building query
 * restrictions, and loading or saving children. Enums are stored as ordinals, booleans as 1 or 0,
 * and lists as Gson JSON text. Reads must decode each column the same way the binds encoded it.
 * Two raw-SQL finders select menus through the location link tables.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.Attribute;
import com.garbevia.bestring.models.AttributeSet;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.Menu;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ProductGroup;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.TipSettings;
import com.garbevia.bestring.models.Trait;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MenuDao extends BaseDao<Menu>{
	// menu columns
	private static final String NAME_COLUMN = "name";
	/**
	 * Stores MenuCurrency as its ordinal. Reordering or inserting enum constants changes what rows
	 * already on disk decode to. This holds for the tax type and order sending type columns too.
	 */
	private static final String MENU_CURRENCY_COLUMN = "currency";
	private static final String ORDER_SENDING_TYPE_COLUMN = "order_sending_type";
	private static final String MENU_TAX_TYPE_COLUMN = "menu_tax_type";
	/**
	 * Holds a JSON array of TenderType values, written with Gson.toJson and read back through a
	 * TypeToken for ArrayList<TenderType>.
	 */
	private static final String OPEN_CASH_DRAWER_PAYMENT_TYPE_COLUMN = "open_cash_drawer_payment_type";
	private static final String ADMIN_CODE_COLUMN = "admin_code";
	private static final String CASHLESS_ADMIN_CODE_COLUMN = "cashless_admin_code";
	/**
	 * Despite its name, this column stores the value of Menu.getManagerCode, and getObject reads
	 * it back into setManagerCode.
	 */
	private static final String VOID_ADMIN_CODE_COLUMN = "void_admin_code";
	private static final String CLERK_LOCK_ENABLED_COLUMN = "clerk_lock_enabled";
	private static final String CLERK_LOCK_CODE_COLUMN = "clerk_lock_code";
	private static final String PAST_ORDERS_MANAGER_CODE_REQUIRED_COLUMN = "past_orders_manager_code_required";
	private static final String EMPLOYEE_DISCOUNT_PERCENTAGE_COLUMN = "employee_discount_percentage";

	// service fee columns
	private static final String SERVICE_FEE_ENABLED_COLUMN = "service_fee_enabled";
	private static final String SERVICE_FEE_TAX_RATE_COLUMN = "service_fee_tax_rate";

	private static final String STANDALONE_ENABLED_COLUMN = "standalone_enabled";
	private static final String DINING_PREFERENCE_SELECTION_ENABLED_COLUMN = "dining_preference_selection_enabled";
	private static final String ORDER_NOTE_ENABLED_COLUMN = "order_note_enabled";

	private static final String CLOUD_TAB_ENABLED_COLUMN = "cloud_tab_enabled";
	private static final String TAB_ENABLED_COLUMN = "tab_enabled";

	private static final String BUTTON_COLOR_ENABLED_COLUMN = "button_color_enabled";
	private static final String TIP_AMOUNT_BUTTONS_ENABLED_COLUMN = "tip_amount_buttons_enabled";
	/**
	 * Holds the tip amount values as JSON text, such as [1,2,5], which getObject reads back as an
	 * int[].
	 */
	private static final String TIP_AMOUNT_VALUES = "tip_amount_values";
	private static final String TIP_PERCENTAGE_BUTTONS_ENABLED_COLUMN = "tip_percentage_buttons_enabled";
	/**
	 * JSON text of the tip percentage values, read back as an int[] in the same way as the amount
	 * values.
	 */
	private static final String TIP_PERCENTAGE_VALUES = "tip_percentage_values";
	private static final String TIP_MANUAL_ENTRY_ENABLED_COLUMN = "tip_manual_entry_enabled";
	private static final String TIP_MINUS_PLUS_ONE_BUTTONS_ENABLED_COLUMN = "tip_minus_plus_one_buttons_enabled";
	private static final String PRODUCT_IMAGE_ENABLED_COLUMN = "product_image_enabled";

	public MenuDao(Context context) {
		super(context);
	}

    /**
     * The fetch type goes to the base class unchanged. loadChildren still builds its product
     * group, product and category DAOs with FetchType.EAGER, whatever this menu DAO was given.
     */
    public MenuDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

	@Override
	protected String getTableName() {
		return "MENU";
	}

	@Override
	protected String getInsertStatementString() {
		// Lists 28 columns and 28 placeholders, five rows of five plus three. The column order
		// here, not the order of the constants, fixes the bind indexes in fillInInsertStatement. A
		// column added in one place must be added at the same position in the other. With INSERT
		// OR REPLACE, a row that clashes on a unique key is deleted and then written again in
		// full.
		return "INSERT OR REPLACE INTO " + getTableName() + 
				" ("
				+ "id,"
				+ NAME_COLUMN + ","
				+ MENU_CURRENCY_COLUMN + ","
				+ TAB_ENABLED_COLUMN + ","
				+ CLOUD_TAB_ENABLED_COLUMN + ", "
				+ SERVICE_FEE_ENABLED_COLUMN + ","
				+ SERVICE_FEE_TAX_RATE_COLUMN + ","
				+ EMPLOYEE_DISCOUNT_PERCENTAGE_COLUMN + ","
				+ MENU_TAX_TYPE_COLUMN + ", "
				+ ORDER_SENDING_TYPE_COLUMN + ", "
				+ OPEN_CASH_DRAWER_PAYMENT_TYPE_COLUMN + ", "
				+ ADMIN_CODE_COLUMN + ", "
				+ CASHLESS_ADMIN_CODE_COLUMN + ", "
				+ VOID_ADMIN_CODE_COLUMN + ", "
				+ PAST_ORDERS_MANAGER_CODE_REQUIRED_COLUMN + ", "
				+ STANDALONE_ENABLED_COLUMN + ", "
				+ DINING_PREFERENCE_SELECTION_ENABLED_COLUMN + ", "
				+ ORDER_NOTE_ENABLED_COLUMN + ", "
				+ BUTTON_COLOR_ENABLED_COLUMN + ", "
				+ TIP_AMOUNT_BUTTONS_ENABLED_COLUMN + ", "
				+ TIP_AMOUNT_VALUES + ", "
				+ TIP_PERCENTAGE_BUTTONS_ENABLED_COLUMN + ", "
				+ TIP_PERCENTAGE_VALUES + ", "
                + TIP_MANUAL_ENTRY_ENABLED_COLUMN + ", "
                + TIP_MINUS_PLUS_ONE_BUTTONS_ENABLED_COLUMN + ", "
				+ PRODUCT_IMAGE_ENABLED_COLUMN + ", "
				+ CLERK_LOCK_ENABLED_COLUMN + ", "
				+ CLERK_LOCK_CODE_COLUMN + ") "

				+ " VALUES "
				+ "(?,?,?,?,?, "
				+ " ?,?,?,?,?, "
				+ " ?,?,?,?,?, "
				+ " ?,?,?,?,?, "
				+ " ?,?,?,?,?, "
				+ " ?,?,?)";
	}

	@Override
	protected void fillInInsertStatement(Menu menu, SQLiteStatement statement) {
		// Bind indexes follow the INSERT column list, 1 through 28, with the id first.
		statement.bindLong(1, menu.getId());
		// Android's bindString throws IllegalArgumentException on a null value. The name, the
		// admin code, the cashless admin code and the manager code must therefore be non-null.
		// Only the clerk lock code has a null branch.
		statement.bindString(2, menu.getName());
		// Stores the ordinal. A currency whose ordinal is 2 is written as 2 and read back as
		// MenuCurrency.values()[2].
		statement.bindLong(3, menu.getCurrency().ordinal());
		statement.bindLong(4, menu.isTabEnabled() ? 1 : 0);
		statement.bindLong(5, menu.isCloudTabEnabled() ? 1 : 0);
		statement.bindLong(6, menu.isServiceFeeEnabled() ? 1 : 0);
		statement.bindDouble(7, menu.getServiceFeeTaxRate());
		statement.bindDouble(8, menu.getEmployeeDiscountPercentage());
		// A null tax type is written as 0. On read it comes back as TaxType.values()[0], not as
		// null, so null does not round-trip.
		statement.bindLong(9, menu.getMenuTaxType() == null ? 0 : menu.getMenuTaxType().ordinal());
		// Unlike the tax type, there is no null check here, so the order sending type must be set.
		statement.bindLong(10, menu.getOrderSendingType().ordinal());
		// One Gson instance serves all three JSON columns written by this method.
		Gson gson = new Gson();
		// Serializes the list of open-cash-drawer tenders to JSON. getObject turns the text back
		// into an ArrayList<TenderType>.
		statement.bindString(11, gson.toJson(menu.getOpenCashDrawerTenders()));
		statement.bindString(12, menu.getAdminCode());
		statement.bindString(13, menu.getCashlessAdminCode());
		statement.bindString(14, menu.getManagerCode());
		statement.bindLong(15, menu.isPastOrdersManagerCodeRequired() ? 1 : 0);
		statement.bindLong(16, menu.isStandaloneEnabled() ? 1 : 0);
		statement.bindLong(17, menu.isDiningPreferenceSelectionEnabled() ? 1 : 0);
		statement.bindLong(18, menu.isOrderNoteEnabled() ? 1 : 0);
		statement.bindLong(19, menu.isButtonColorEnabled() ? 1 : 0);
		// getTipSettings must be non-null. Its five fields fill indexes 20 to 25 together.
		statement.bindLong(20, menu.getTipSettings().isAmountButtonsEnabled() ? 1 : 0);
		statement.bindString(21, gson.toJson(menu.getTipSettings().getAmountValues()));
		statement.bindLong(22, menu.getTipSettings().isPercentageButtonsEnabled() ? 1 : 0);
		statement.bindString(23, gson.toJson(menu.getTipSettings().getPercentageValues()));
		statement.bindLong(24, menu.getTipSettings().isManualEntryButtonsEnabled() ? 1 : 0);
        statement.bindLong(25, menu.getTipSettings().isMinusPlusOneButtonsEnabled() ? 1 : 0);
		statement.bindLong(26, menu.isProductImageEnabled() ? 1 : 0);
		statement.bindLong(27, menu.isClerkLockEnabled() ? 1 : 0);
		// The clerk lock code is the one optional string. It is stored as SQL NULL instead of
		// going through bindString, which rejects null.
		if (menu.getClerkLockCode() == null) {
			statement.bindNull(28);
		} else {
			statement.bindString(28, menu.getClerkLockCode());
		}
	}

	@Override
	protected String getUpdateStatementString() {
		// The SET list holds the same 27 non-id columns in the same order as the INSERT, and the
		// id is last for the WHERE clause. Because of this, every bind index in
		// fillInUpdateStatement is one lower than in fillInInsertStatement, and the id moves from
		// 1 to 28.
		return "UPDATE " + getTableName() +   				
				" SET " 
				+ NAME_COLUMN + " = ?, " 
				+ MENU_CURRENCY_COLUMN + " = ?, "
				+ TAB_ENABLED_COLUMN + " = ?, "
				+ CLOUD_TAB_ENABLED_COLUMN + " = ?, "
				+ SERVICE_FEE_ENABLED_COLUMN + " = ?, "
				+ SERVICE_FEE_TAX_RATE_COLUMN + " = ?, "
				+ EMPLOYEE_DISCOUNT_PERCENTAGE_COLUMN + " = ?, "
				+ MENU_TAX_TYPE_COLUMN + " = ?, "
				+ ORDER_SENDING_TYPE_COLUMN + " = ?, "
				+ OPEN_CASH_DRAWER_PAYMENT_TYPE_COLUMN + " = ?, "
				+ ADMIN_CODE_COLUMN + " = ?, "
				+ CASHLESS_ADMIN_CODE_COLUMN + " = ?, "
				+ VOID_ADMIN_CODE_COLUMN + " = ?, "
				+ PAST_ORDERS_MANAGER_CODE_REQUIRED_COLUMN + " = ?, "
				+ STANDALONE_ENABLED_COLUMN + " = ?, "
				+ DINING_PREFERENCE_SELECTION_ENABLED_COLUMN + " = ?, "
				+ ORDER_NOTE_ENABLED_COLUMN + " = ?, "
				+ BUTTON_COLOR_ENABLED_COLUMN + " = ?, "
				+ TIP_AMOUNT_BUTTONS_ENABLED_COLUMN + " = ?, "
				+ TIP_AMOUNT_VALUES + " = ?, "
				+ TIP_PERCENTAGE_BUTTONS_ENABLED_COLUMN + " = ?, "
				+ TIP_PERCENTAGE_VALUES + " = ?, "
                + TIP_MANUAL_ENTRY_ENABLED_COLUMN + " = ?, "
                + TIP_MINUS_PLUS_ONE_BUTTONS_ENABLED_COLUMN + " = ?, "                
				+ PRODUCT_IMAGE_ENABLED_COLUMN + " = ?, "
				+ CLERK_LOCK_ENABLED_COLUMN + " = ?, "
				+ CLERK_LOCK_CODE_COLUMN + " = ? "

				+ " WHERE id = ?";
	}

	@Override
	protected void fillInUpdateStatement(Menu menu, SQLiteStatement statement) {
		// Same encoding as fillInInsertStatement, shifted down one index because the id is bound
		// last.
		statement.bindString(1, menu.getName());
		statement.bindLong(2, menu.getCurrency().ordinal());
		statement.bindLong(3, menu.isTabEnabled() ? 1 : 0);
		statement.bindLong(4, menu.isCloudTabEnabled() ? 1 : 0);
		statement.bindLong(5, menu.isServiceFeeEnabled() ? 1 : 0);
		statement.bindDouble(6, menu.getServiceFeeTaxRate());
		statement.bindDouble(7, menu.getEmployeeDiscountPercentage());
		statement.bindLong(8, menu.getMenuTaxType() == null ? 0 : menu.getMenuTaxType().ordinal());
		statement.bindLong(9, menu.getOrderSendingType().ordinal());
		Gson gson = new Gson();
		statement.bindString(10, gson.toJson(menu.getOpenCashDrawerTenders()));
		statement.bindString(11, menu.getAdminCode());
		statement.bindString(12, menu.getCashlessAdminCode());
		statement.bindString(13, menu.getManagerCode());
		statement.bindLong(14, menu.isPastOrdersManagerCodeRequired() ? 1 : 0);
		statement.bindLong(15, menu.isStandaloneEnabled() ? 1 : 0);
		statement.bindLong(16, menu.isDiningPreferenceSelectionEnabled() ? 1 : 0);
		statement.bindLong(17, menu.isOrderNoteEnabled() ? 1 : 0);
		statement.bindLong(18, menu.isButtonColorEnabled() ? 1 : 0);
		statement.bindLong(19, menu.getTipSettings().isAmountButtonsEnabled() ? 1 : 0);
		statement.bindString(20, gson.toJson(menu.getTipSettings().getAmountValues()));
		statement.bindLong(21, menu.getTipSettings().isPercentageButtonsEnabled() ? 1 : 0);
		statement.bindString(22, gson.toJson(menu.getTipSettings().getPercentageValues()));
        statement.bindLong(23, menu.getTipSettings().isManualEntryButtonsEnabled() ? 1 : 0);
        statement.bindLong(24, menu.getTipSettings().isMinusPlusOneButtonsEnabled() ? 1 : 0);
		statement.bindLong(25, menu.isProductImageEnabled() ? 1 : 0);
		statement.bindLong(26, menu.isClerkLockEnabled() ? 1 : 0);
		if (menu.getClerkLockCode() == null) {
			statement.bindNull(27);
		} else {
			statement.bindString(27, menu.getClerkLockCode());
		}
		// Binds the WHERE id parameter. With an id that matches no row, the UPDATE changes
		// nothing.
		statement.bindLong(28, menu.getId());
	}

	@Override
	protected Menu getObject(Cursor cursor) {
		Menu menu = new Menu();

		// Columns are looked up by name with getColumnIndexOrThrow. A cursor missing any of these
		// columns throws IllegalArgumentException instead of giving a default.
		menu.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		menu.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN)));
		// Indexes the enum values array with the stored ordinal. An ordinal outside the current
		// constants throws ArrayIndexOutOfBoundsException.
		menu.setCurrency(MenuCurrency.values()[cursor.getInt(cursor.getColumnIndexOrThrow(MENU_CURRENCY_COLUMN))]);
		// Only the value 1 decodes as true. Any other integer, and NULL, which getInt reads as 0,
		// decodes as false.
		menu.setTabEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TAB_ENABLED_COLUMN)));
		menu.setCloudTabEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(CLOUD_TAB_ENABLED_COLUMN)));
		menu.setServiceFeeEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(SERVICE_FEE_ENABLED_COLUMN)));
		menu.setServiceFeeTaxRate(cursor.getDouble(cursor.getColumnIndexOrThrow(SERVICE_FEE_TAX_RATE_COLUMN)));
		menu.setEmployeeDiscountPercentage(cursor.getDouble(cursor.getColumnIndexOrThrow(EMPLOYEE_DISCOUNT_PERCENTAGE_COLUMN)));
		// Reads back the ordinal written by the bind, which turns a null tax type into 0. This
		// decodes it as the first TaxType constant.
		menu.setMenuTaxType(TaxType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(MENU_TAX_TYPE_COLUMN))]);
		menu.setOrderSendingType(OrderSendingType.values()[cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_SENDING_TYPE_COLUMN))]);
		String openCashDrawerTenderJsonString = cursor.getString(cursor.getColumnIndexOrThrow(OPEN_CASH_DRAWER_PAYMENT_TYPE_COLUMN));
		Gson gson = new Gson();
		// An anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// TenderType elements instead of untyped values.
		Type listType = new TypeToken<ArrayList<TenderType>>(){}.getType();
		List<TenderType> tenderTypes = gson.fromJson(openCashDrawerTenderJsonString, listType);
		menu.setOpenCashDrawerTenders(tenderTypes);
		menu.setAdminCode(cursor.getString(cursor.getColumnIndexOrThrow(ADMIN_CODE_COLUMN)));
		menu.setCashlessAdminCode(cursor.getString(cursor.getColumnIndexOrThrow(CASHLESS_ADMIN_CODE_COLUMN)));
		// Reads the void admin code column into the manager code, the reverse of what the binds
		// write.
		menu.setManagerCode(cursor.getString(cursor.getColumnIndexOrThrow(VOID_ADMIN_CODE_COLUMN)));
		menu.setPastOrdersManagerCodeRequired(1 == cursor.getInt(cursor.getColumnIndexOrThrow(PAST_ORDERS_MANAGER_CODE_REQUIRED_COLUMN)));
		menu.setStandaloneEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(STANDALONE_ENABLED_COLUMN)));
		menu.setDiningPreferenceSelectionEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(DINING_PREFERENCE_SELECTION_ENABLED_COLUMN)));
		menu.setOrderNoteEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(ORDER_NOTE_ENABLED_COLUMN)));
		menu.setButtonColorEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(BUTTON_COLOR_ENABLED_COLUMN)));
		menu.setProductImageEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(PRODUCT_IMAGE_ENABLED_COLUMN)));
		menu.setClerkLockEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(CLERK_LOCK_ENABLED_COLUMN)));
		// getString returns null for a SQL NULL, so a menu saved without a clerk lock code reads
		// back with null.
		menu.setClerkLockCode(cursor.getString(cursor.getColumnIndexOrThrow(CLERK_LOCK_CODE_COLUMN)));

		// TipSettings is not a column of its own. A fresh instance is built and filled from the
		// five tip columns, so it is never null on a menu read here.
		menu.setTipSettings(new TipSettings());
		menu.getTipSettings().setAmountButtonsEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TIP_AMOUNT_BUTTONS_ENABLED_COLUMN)));
		String amountValuesString = cursor.getString(cursor.getColumnIndexOrThrow(TIP_AMOUNT_VALUES));
		// Decodes the JSON array text into an int[]. Gson returns null when the column text is
		// null.
		menu.getTipSettings().setAmountValues(gson.fromJson(amountValuesString, int[].class));
		menu.getTipSettings().setPercentageButtonsEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TIP_PERCENTAGE_BUTTONS_ENABLED_COLUMN)));
		String percentageValuesString = cursor.getString(cursor.getColumnIndexOrThrow(TIP_PERCENTAGE_VALUES));
		menu.getTipSettings().setPercentageValues(gson.fromJson(percentageValuesString, int[].class));
        menu.getTipSettings().setManualEntryButtonsEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TIP_MANUAL_ENTRY_ENABLED_COLUMN)));
        menu.getTipSettings().setMinusPlusOneButtonsEnabled(1 == cursor.getInt(cursor.getColumnIndexOrThrow(TIP_MINUS_PLUS_ONE_BUTTONS_ENABLED_COLUMN)));

		return menu;
	}

	@Override
	protected void loadChildren(Menu menu) {
		// receipt options
		ReceiptOptionsDao receiptOptionsDao = new ReceiptOptionsDao(getContext());
		// Children are found by example: a blank object with only the menu id set acts as the
		// filter for that DAO.
		ReceiptOptions receiptOptionsExample = new ReceiptOptions();
		receiptOptionsExample.setMenuId(menu.getId());
		// findOneByExample returns a single receipt options object for this menu.
		menu.setReceiptOptions(receiptOptionsDao.findOneByExample(receiptOptionsExample));

		// attributes
		AttributeDao attributeDao = new AttributeDao(getContext());
		Attribute attributeExample = new Attribute();
		attributeExample.setMenuId(menu.getId());
		// Attributes and attribute sets are loaded as maps, not lists.
		menu.setAttributeMap(attributeDao.findMapByExample(attributeExample));

		// attribute sets
		AttributeSetDao attributeSetDao = new AttributeSetDao(getContext());
		AttributeSet attributeSetExample = new AttributeSet();
		attributeSetExample.setMenuId(menu.getId());
		menu.setAttributeSetMap(attributeSetDao.findMapByExample(attributeSetExample));
				
		// product groups
		ProductGroupDao productGroupDao = new ProductGroupDao(getContext(), FetchType.EAGER);
		ProductGroup productGroupExample = new ProductGroup();
		productGroupExample.setMenuId(menu.getId());
		menu.setProductGroupMap(productGroupDao.findMapByExample(productGroupExample));
		
		// products
		ProductDao productDao = new ProductDao(getContext(), FetchType.EAGER);
		Product productExample = new Product();
		productExample.setMenuId(menu.getId());
		// Uses findDisplayProductMapByExample, not findMapByExample, so the product map holds only
		// what that method selects.
		menu.setProductMap(productDao.findDisplayProductMapByExample(productExample));
				
		// categories
		CategoryDao categoryDao = new CategoryDao(getContext(), FetchType.EAGER);
		// The CategoryDao gets the already loaded group and product maps before findByExample.
		// Moving the category load above the group and product loads would pass it null or stale
		// maps.
		categoryDao.setDisplayProductGroups(menu.getProductGroupMap());
		categoryDao.setDisplayProducts(menu.getProductMap());
		Category categoryExample = new Category();
		categoryExample.setMenuId(menu.getId());
		menu.setCategories(categoryDao.findByExample(categoryExample));
	}

	@Override
	protected void saveChildren(Menu menu, SQLiteDatabase db)
			throws SQLiteException {
		
		// receipt options
		if (menu.getReceiptOptions() != null){	
			ReceiptOptionsDao receiptOptionsDao = new ReceiptOptionsDao(getContext());
			// Compiles the child DAO's insert SQL on the same db handle the menu is being saved
			// with.
			SQLiteStatement insertReceiptOptionsStatement = db.compileStatement(receiptOptionsDao.getInsertStatementString());	
			// Each child is stamped with the menu id before it is saved, so children link to this
			// menu whatever menu id they arrived with.
			menu.getReceiptOptions().setMenuId(menu.getId());
			receiptOptionsDao.save(insertReceiptOptionsStatement, menu.getReceiptOptions(), db);
		} else {
			FirebaseCrashlytics.getInstance().log("Menu " + menu.getId() + " missing receipt options");
		}
		
		// traits
		if (menu.getTraits() != null){	
			TraitDao traitDao = new TraitDao(getContext());
			SQLiteStatement insertTraitStatement = db.compileStatement(traitDao.getInsertStatementString());	
			
			// One compiled insert statement is reused for every trait.
			for (Trait trait : menu.getTraits()){
				trait.setMenuId(menu.getId());
				traitDao.save(insertTraitStatement, trait, db);
			}
		}

		// modifiers
		if (menu.getModifiers() != null){	
			ModifierDao modifierDao = new ModifierDao(getContext());
			SQLiteStatement insertModifierStatement = db.compileStatement(modifierDao.getInsertStatementString());	
			
			for (Modifier modifier : menu.getModifiers()){
				modifier.setMenuId(menu.getId());
				modifierDao.save(insertModifierStatement, modifier, db);
			}
		}
		
		// categories
		if (menu.getCategories() != null){	
			CategoryDao categoryDao = new CategoryDao(getContext());
			// Categories are the only child type whose old rows are deleted first, by menu id.
			// Categories dropped from the menu therefore disappear. The other child types are only
			// written, so rows absent from the new lists stay.
			categoryDao.deleteByMenuId(db, menu.getId());
			// The statement is compiled after the delete, and every category is written with it.
			SQLiteStatement insertCategoryStatement = db.compileStatement(categoryDao.getInsertStatementString());
						
			for (Category category : menu.getCategories()){
				category.setMenuId(menu.getId());
				categoryDao.save(insertCategoryStatement, category, db);
			}
		} else {
			FirebaseCrashlytics.getInstance().log("Menu " + menu.getId() + " missing categories");
		}
		
		// products
		if (menu.getProducts() != null){	
			ProductDao productDao = new ProductDao(getContext());
			SQLiteStatement insertProductStatement = db.compileStatement(productDao.getInsertStatementString());	
			
			for (Product product : menu.getProducts()){
				product.setMenuId(menu.getId());
				productDao.save(insertProductStatement, product, db);
			}
		} else {
			FirebaseCrashlytics.getInstance().log("Menu " + menu.getId() + " missing products");
		}
		
		// product groups
		if (menu.getProductGroups() != null && menu.getProductGroups().size() > 0){	
			ProductGroupDao productGroupDao = new ProductGroupDao(getContext());
			SQLiteStatement insertProductGroupStatement = db.compileStatement(productGroupDao.getInsertStatementString());	
			
			for (ProductGroup productGroup : menu.getProductGroups()){
				productGroup.setMenuId(menu.getId());
				productGroupDao.save(insertProductGroupStatement, productGroup, db);
			}		
		} else {
			FirebaseCrashlytics.getInstance().log("Menu " + menu.getId() + " missing productGroups");
		}
		
		// attribute sets
		if (menu.getAttributeSets() != null){	
			AttributeSetDao attributeSetDao = new AttributeSetDao(getContext());
			SQLiteStatement insertAttributeSetsStatement = db.compileStatement(attributeSetDao.getInsertStatementString());	
			
			for (AttributeSet attributeSet : menu.getAttributeSets()){
				attributeSet.setMenuId(menu.getId());
				attributeSetDao.save(insertAttributeSetsStatement, attributeSet, db);
			}		
		} else {
			FirebaseCrashlytics.getInstance().log("Menu " + menu.getId() + " missing attributeSets");
		}

		// attributes
		if (menu.getAttributes() != null){	
			AttributeDao attributeDao = new AttributeDao(getContext());
			SQLiteStatement insertAttributesStatement = db.compileStatement(attributeDao.getInsertStatementString());	
			
			for (Attribute attribute : menu.getAttributes()){
				attribute.setMenuId(menu.getId());
				attributeDao.save(insertAttributesStatement, attribute, db);
			}		
		} else {
			FirebaseCrashlytics.getInstance().log("Menu " + menu.getId() + " missing attributes");
		}
	}

	@Override
	protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Menu menu) {
		
		SqlRestrictionsWrapper restrictions = new SqlRestrictionsWrapper();
		
		if (menu.getId() > 0){
			restrictions.addRestriction("id = ?");
			// The value is passed as a string, matching the String[] selection arguments that
			// SQLiteDatabase raw queries take.
			restrictions.addRestrictionValue(Long.toString(menu.getId()));
		} 
		
		return restrictions;
	}
	
	public List<Menu> findByLocationId(long locationId){
		// Joins through the LOCATIONS_MENUS link table. A menu linked to the location more than
		// once still appears only once, because of the IN subquery.
		String sql = "select * from MENU where id in (select menu_id from LOCATIONS_MENUS  where location_id = ?);";
		List<Menu> menus = null;
		// The location id goes in as a bound argument, not into the SQL text.
		String[] selectionArgs = {String.valueOf(locationId)};
		SQLiteDatabase db = getReadableDatabase();

		try {
			//execute SQL statement
			Cursor cursor = db.rawQuery(sql, selectionArgs);

			// Moves the cursor to its first row before handing it to getList.
			cursor.moveToFirst();

			menus = getList(cursor);
			cursor.close();

		} finally {
			// The database is closed in finally, so it is released even when the query or getList
			// throws.
			db.close();
		}
		return menus;
	}

	public List<Menu> findByLocationGroupId(long locationGroupId){
		// Two nested subqueries: location group to locations through LOCATION_GROUPS_LOCATIONS,
		// then locations to menus through LOCATIONS_MENUS. A menu shared by several locations in
		// the group is returned once.
		String sql = "select * from MENU where id in (select menu_id from LOCATIONS_MENUS  where location_id in (select location_id from LOCATION_GROUPS_LOCATIONS where location_group_id = ?));";
		List<Menu> menus = null;
		String[] selectionArgs = {String.valueOf(locationGroupId)};
		SQLiteDatabase db = getReadableDatabase();

		try {
			//execute SQL statement
			Cursor cursor = db.rawQuery(sql, selectionArgs);

			// Moves the cursor to its first row before getList, as in findByLocationId.
			cursor.moveToFirst();

			menus = getList(cursor);
			cursor.close();

		} finally {
			// Closes the database in finally, the same as findByLocationId.
			db.close();
		}
		return menus;
	}
}

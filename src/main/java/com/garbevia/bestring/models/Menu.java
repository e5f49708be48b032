/*
 * Holds one menu's settings and catalog as mapped from JSON by Gson, together with a few read-time
 * adjustments. Most members are plain accessors, so callers own and may mutate the lists and maps
 * they get or set. Two getters do more than return a field: getLocalOrderSendingType lets a value
 * saved in the device's shared preferences override the menu's own order sending type, and
 * isProductImageEnabled also requires the device to run Android 5.0 (API 21) or newer. The
 * transient fields are not read from or written to JSON, so code that needs them must assign them
 * through their setters after the menu is parsed.
 */
package com.garbevia.bestring.models;

import android.content.Context;
import android.os.Build;

import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OrderSendingType;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.enums.TenderType;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Menu extends BaseModel {
    private String name;
    private boolean archived;
    private long locationId;

    private String adminCode;
    private String cashlessAdminCode;

    /**
     * Gson reads and writes this field under the JSON key "voidAdminCode", while Java code reaches
     * it through getManagerCode and setManagerCode; renaming the field does not change the JSON
     * key, but editing the annotation does.
     */
    @SerializedName("voidAdminCode")
    private String managerCode;

    private boolean pastOrdersManagerCodeRequired;
    /**
     * Being transient, tender types are skipped by Gson in both directions, so a freshly parsed
     * menu has null here until setTenderTypes is called.
     */
    private transient TenderTypeOptions tenderTypes;

    private boolean clerkLockEnabled;
    private String clerkLockCode;

    /**
     * Transient like tenderTypes, so it is never taken from the menu JSON and stays 0 after
     * parsing until setUpdateCheckpoint stores a value.
     */
    private transient int updateCheckpoint;
    private TipSettings tipSettings;
    private boolean tabEnabled;
    private boolean cloudTabEnabled;
    private ReceiptOptions receiptOptions;
    /**
     * Gson leaves any list, map or object field null when its key is absent from the JSON, so
     * callers of these getters must handle null as well as empty.
     */
    private List<TenderType> openCashDrawerTenders;
    private boolean diningPreferenceSelectionEnabled;
    private boolean orderNoteEnabled;

    private OrderSendingType orderSendingType;
    private TaxType menuTaxType;

    /**
     * Service Fee
     */
    private boolean serviceFeeEnabled;
    private double serviceFeeTaxRate;

    /**
     * Category, Product, Product Groups and Modifiers
     */
    private List<Category> categories;
    private List<Product> products;
    private List<ProductGroup> productGroups;
    private List<AttributeSet> attributeSets;
    private List<Attribute> attributes;
    private boolean standaloneEnabled;
    private double employeeDiscountPercentage;
    private List<Trait> traits;
    private List<Modifier> modifiers;

    /**
     * These id-keyed lookup maps are not transient, so Gson fills them only if the JSON carries
     * them; otherwise they stay null until their setters are called.
     */
    private Map<Long, DisplayProduct> productMap;
    private Map<Long, DisplayProduct> productGroupMap;
    private Map<Long, AttributeSet> attributeSetMap;
    private Map<Long, Attribute> attributeMap;

    private MenuCurrency currency;

    private boolean buttonColorEnabled;
    private boolean productImageEnabled;

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public TipSettings getTipSettings() {
        return tipSettings;
    }

    public void setTipSettings(TipSettings tipSettings) {
        this.tipSettings = tipSettings;
    }

    public boolean isTabEnabled() {
        return tabEnabled;
    }

    public void setTabEnabled(boolean tabEnabled) {
        this.tabEnabled = tabEnabled;
    }

    public boolean isCloudTabEnabled() {
        return cloudTabEnabled;
    }

    public void setCloudTabEnabled(boolean cloudTabEnabled) {
        this.cloudTabEnabled = cloudTabEnabled;
    }

    public boolean isServiceFeeEnabled() {
        return serviceFeeEnabled;
    }

    public void setServiceFeeEnabled(boolean serviceFeeEnabled) {
        this.serviceFeeEnabled = serviceFeeEnabled;
    }

    public double getServiceFeeTaxRate() {
        return serviceFeeTaxRate;
    }

    public void setServiceFeeTaxRate(double serviceFeeTaxRate) {
        this.serviceFeeTaxRate = serviceFeeTaxRate;
    }

    public double getEmployeeDiscountPercentage() {
        return employeeDiscountPercentage;
    }

    public void setEmployeeDiscountPercentage(double employeeDiscountPercentage) {
        this.employeeDiscountPercentage = employeeDiscountPercentage;
    }

    public TaxType getMenuTaxType() {
        return menuTaxType;
    }

    public void setMenuTaxType(TaxType menuTaxType) {
        this.menuTaxType = menuTaxType;
    }

    public OrderSendingType getOrderSendingType() {
        return orderSendingType;
    }

    /**
     * Resolves the sending type the device should use: a nonzero choice saved locally wins, and
     * otherwise the menu's own orderSendingType is used, which may itself be null.
     */
    public OrderSendingType getLocalOrderSendingType(Context context) {
        // Reads a private preferences file and defaults to 0 when the key has never been stored,
        // which means the menu value is used.
        int localSendingType = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getInt("com.garbevia.bestring.pref.ORDER_SENDING_SETUP", 0);
        // For example, a stored 3 returns BATCH whatever the menu says, while a stored 0 returns
        // getOrderSendingType().
        switch (localSendingType) {
            case 0 :
                return getOrderSendingType();

            case 1 :
                return OrderSendingType.REAL_TIME;

            case 2 :
                return OrderSendingType.AUTO;

            case 3 :
                return OrderSendingType.BATCH;

            // Any stored value outside 0 to 3 falls back to the menu value, just as 0 does, rather
            // than failing.
            default :
                return getOrderSendingType();
        }
    }

    public void setOrderSendingType(OrderSendingType orderSendingType) {
        this.orderSendingType = orderSendingType;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(String adminCode) {
        this.adminCode = adminCode;
    }

    public String getCashlessAdminCode() {
        return cashlessAdminCode;
    }

    public void setCashlessAdminCode(String cashlessAdminCode) {
        this.cashlessAdminCode = cashlessAdminCode;
    }

    public String getManagerCode() {
        return managerCode;
    }

    public void setManagerCode(String managerCode) {
        this.managerCode = managerCode;
    }

    public boolean isPastOrdersManagerCodeRequired() {
        return pastOrdersManagerCodeRequired;
    }

    public void setPastOrdersManagerCodeRequired(boolean pastOrdersManagerCodeRequired) {
        this.pastOrdersManagerCodeRequired = pastOrdersManagerCodeRequired;
    }

    public TenderTypeOptions getTenderTypes() {
        return tenderTypes;
    }

    public void setTenderTypes(TenderTypeOptions tenderTypes) {
        this.tenderTypes = tenderTypes;
    }

    public int getUpdateCheckpoint() {
        return updateCheckpoint;
    }

    public void setUpdateCheckpoint(int updateCheckpoint) {
        this.updateCheckpoint = updateCheckpoint;
    }

    public ReceiptOptions getReceiptOptions() {
        return receiptOptions;
    }

    public void setReceiptOptions(ReceiptOptions receiptOptions) {
        this.receiptOptions = receiptOptions;
    }

    public List<TenderType> getOpenCashDrawerTenders() {
        return openCashDrawerTenders;
    }

    public void setOpenCashDrawerTenders(List<TenderType> openCashDrawerTenders) {
        this.openCashDrawerTenders = openCashDrawerTenders;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public MenuCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(MenuCurrency currency) {
        this.currency = currency;
    }

    public Map<Long, DisplayProduct> getProductMap() {
        return productMap;
    }

    public void setProductMap(Map<Long, DisplayProduct> productMap) {
        this.productMap = productMap;
    }

    public List<ProductGroup> getProductGroups() {
        return productGroups;
    }

    public void setProductGroups(List<ProductGroup> productGroups) {
        this.productGroups = productGroups;
    }

    public Map<Long, DisplayProduct> getProductGroupMap() {
        return productGroupMap;
    }

    public void setProductGroupMap(Map<Long, DisplayProduct> productGroupMap) {
        this.productGroupMap = productGroupMap;
    }

    public List<AttributeSet> getAttributeSets() {
        return attributeSets;
    }

    public void setAttributeSets(List<AttributeSet> attributeSets) {
        this.attributeSets = attributeSets;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public Map<Long, AttributeSet> getAttributeSetMap() {
        return attributeSetMap;
    }

    public void setAttributeSetMap(Map<Long, AttributeSet> attributeSetMap) {
        this.attributeSetMap = attributeSetMap;
    }

    public Map<Long, Attribute> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<Long, Attribute> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public boolean isStandaloneEnabled() {
        return standaloneEnabled;
    }

    public void setStandaloneEnabled(boolean standaloneEnabled) {
        this.standaloneEnabled = standaloneEnabled;
    }

    public List<Trait> getTraits() {
        return traits;
    }

    public void setTraits(List<Trait> traits) {
        this.traits = traits;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<Modifier> modifiers) {
        this.modifiers = modifiers;
    }

    public boolean isDiningPreferenceSelectionEnabled() {
        return diningPreferenceSelectionEnabled;
    }

    public void setDiningPreferenceSelectionEnabled(boolean diningPreferenceSelectionEnabled) {
        this.diningPreferenceSelectionEnabled = diningPreferenceSelectionEnabled;
    }

    public boolean isOrderNoteEnabled() {
        return orderNoteEnabled;
    }

    public void setOrderNoteEnabled(boolean orderNoteEnabled) {
        this.orderNoteEnabled = orderNoteEnabled;
    }

    public boolean isButtonColorEnabled() {
        return buttonColorEnabled;
    }

    public void setButtonColorEnabled(boolean buttonColorEnabled) {
        this.buttonColorEnabled = buttonColorEnabled;
    }

    public boolean isProductImageEnabled() {
        // The stored flag alone is not enough: below API 21 this returns false even after
        // setProductImageEnabled(true), because the setter keeps the raw flag and the version
        // check happens only here.
        return productImageEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public void setProductImageEnabled(boolean productImageEnabled) {
        this.productImageEnabled = productImageEnabled;
    }

    public boolean isClerkLockEnabled() {
        return clerkLockEnabled;
    }

    public void setClerkLockEnabled(boolean clerkLockEnabled) {
        this.clerkLockEnabled = clerkLockEnabled;
    }

    public String getClerkLockCode() {
        return clerkLockCode;
    }

    public void setClerkLockCode(String clerkLockCode) {
        this.clerkLockCode = clerkLockCode;
    }
}

/*
 * Holds per-menu receipt printing settings: header, footer, logo and two address lines, copy
 * counts for customer, merchant, bar and kitchen printers, the default receipt type, an enabled
 * flag and which tender types print. Each property is a plain getter/setter pair with no
 * validation, so copy counts may be zero or negative and strings or the list may be null. clone
 * builds a new instance field by field through the setters, including the id inherited from
 * BaseModel.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.ReceiptType;
import com.garbevia.bestring.enums.TenderType;

import java.util.List;

public class ReceiptOptions extends BaseModel {

    private String address1;
    private String address2;
    /**
     * Copy counts are ints that stay 0 until set, and clone carries each one over unchanged.
     */
    private int barPrinterCopies;
    private int customerCopies;
    private ReceiptType defaultReceiptType;
    private boolean enabled;
    private String footer;
    private String header;
    private int kitchenPrinterCopies;
    private String logo;
    private long menuId;
    private int merchantCopies;
    /**
     * Held by reference: the setter stores the caller's list and the getter returns that same
     * object, so a caller that mutates it changes these options.
     */
    private List<TenderType> printableTenders;

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public ReceiptType getDefaultReceiptType() {
        return defaultReceiptType;
    }

    public void setDefaultReceiptType(ReceiptType defaultReceiptType) {
        this.defaultReceiptType = defaultReceiptType;
    }

    public int getCustomerCopies() {
        return customerCopies;
    }

    public void setCustomerCopies(int customerCopies) {
        this.customerCopies = customerCopies;
    }

    public int getBarPrinterCopies() {
        return barPrinterCopies;
    }

    public void setBarPrinterCopies(int barPrinterCopies) {
        this.barPrinterCopies = barPrinterCopies;
    }

    public int getKitchenPrinterCopies() {
        return kitchenPrinterCopies;
    }

    public void setKitchenPrinterCopies(int kitchenPrinterCopies) {
        this.kitchenPrinterCopies = kitchenPrinterCopies;
    }

    public int getMerchantCopies() {
        return merchantCopies;
    }

    public void setMerchantCopies(int merchantCopies) {
        this.merchantCopies = merchantCopies;
    }

    public List<TenderType> getPrintableTenders() {
        return printableTenders;
    }

    public void setPrintableTenders(List<TenderType> printableTenders) {
        this.printableTenders = printableTenders;
    }

    /**
     * Copies each field through its setter, including the BaseModel id. The strings and enum
     * values can be shared as they are, but printableTenders ends up as the same list object, so
     * adding or removing a tender through either instance shows in both.
     */
    @Override
    public ReceiptOptions clone() {
        ReceiptOptions newest = new ReceiptOptions();

        newest.setMenuId(this.getMenuId());
        newest.setId(this.getId());
        newest.setAddress1(this.getAddress1());
        newest.setAddress2(this.getAddress2());
        newest.setEnabled(this.isEnabled());
        newest.setCustomerCopies(this.getCustomerCopies());
        newest.setMerchantCopies(this.getMerchantCopies());
        newest.setBarPrinterCopies(this.getBarPrinterCopies());
        newest.setKitchenPrinterCopies(this.getKitchenPrinterCopies());
        newest.setFooter(this.getFooter());
        newest.setHeader(this.getHeader());
        newest.setLogo(this.getLogo());
        newest.setPrintableTenders(this.getPrintableTenders());
        newest.setDefaultReceiptType(this.getDefaultReceiptType());

        return newest;
    }
}

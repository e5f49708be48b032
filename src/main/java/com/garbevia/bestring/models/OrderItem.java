/*
 * Builds the order-side record of one purchased line from a shopping cart line. The cart-item
 * constructor copies the product identity, quantity, status and prices, and rounds the unit and
 * final prices to six decimals. For grouped or discounted lines it clones the cart's discounts,
 * and it wraps each modifier and sub item in its order-side type. On a tax-inclusive menu, read
 * from the shared ShoppingCart singleton when the item is built, bundle discount amounts are
 * raised by the product's tax rate. The no-arg constructor and clone give a bare item, and
 * getDiscountsAsString turns the discount list into display text.
 */
package com.garbevia.bestring.models;

import android.content.Context;

import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TaxType;
import com.garbevia.bestring.utils.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a purchased order item.
 */
public class OrderItem
{
    private long productId;
    private ProductStatus status;
    private int quantity;
    private BigDecimal price;
    private BigDecimal tax;
    private double taxRate;
    private BigDecimal finalPrice;
    private BigDecimal totalPrice;
    private List<OrderItemDiscount> discounts;
    private List<OrderItemModifier> modifiers;
    private List<SubOrderItem> subItems;
    private ProductClass productClass;
    private String customDescription;
    private Long groupCreationTimestamp;
    /**
     * Transient, so Java serialization and Gson's default settings leave the printer type and the
     * adding timestamps out of their output.
     */
    private transient PrinterType printerType;
    private transient ArrayList<Long> addingTimestamps;

    /**
     * Starts all four money fields at zero and the discount and timestamp lists empty. Modifiers
     * and subItems stay null, and status, productClass and printerType stay unset.
     */
    public OrderItem()
    {
        discounts = new ArrayList<OrderItemDiscount>();
        price = BigDecimal.ZERO;
        tax = BigDecimal.ZERO;
        finalPrice = BigDecimal.ZERO;
        totalPrice = BigDecimal.ZERO;
        addingTimestamps = new ArrayList<>();
    }

    /**
     * The cart item's product, original combo price and final price must be non-null. If
     * ShoppingCart has no menu set, or its menu is not tax-inclusive, bundle discounts are copied
     * unscaled.
     */
    public OrderItem(ShoppingCartItem shoppingCartItem)
    {
        productId = shoppingCartItem.getProduct().getId();
        quantity = shoppingCartItem.getQuantity();
        productClass = shoppingCartItem.getProduct().getProductClass();
        customDescription = shoppingCartItem.getProduct().getDisplayName();
        status = shoppingCartItem.getStatus();
        groupCreationTimestamp = shoppingCartItem.getGroupCreationTimestamp();

        discounts = new ArrayList<OrderItemDiscount>();

        // Discounts are carried over only for a line marked DISCOUNTED or belonging to a group
        // (non-null group timestamp). Any other line keeps an empty discount list even if the cart
        // item lists discounts.
        boolean hasGroupOrCombo = (status == ProductStatus.DISCOUNTED) || (groupCreationTimestamp != null);

        // On tax-inclusive menus, bundle discount amounts are scaled up by the product's tax rate
        BigDecimal multiplier = BigDecimal.ONE;
        Menu appliedMenu = ShoppingCart.getInstance().getMenu();
        boolean isTaxInclusiveMenu = (appliedMenu != null) && (appliedMenu.getMenuTaxType() == TaxType.INCLUSIVE);
        if (isTaxInclusiveMenu)
        {
            // Example: a tax rate of 10 gives 10/100 = 0.100000 at six decimals, so the multiplier
            // is 1.100000.
            multiplier = multiplier.add(BigDecimal.valueOf(shoppingCartItem.getProduct().getTaxRate()).divide(Constants.BIG_DECIMAL_HUNDRED, 6, RoundingMode.HALF_UP));
        }

        if (hasGroupOrCombo)
        {
            // Each discount is cloned, so the scaling below changes only the order-side copy and
            // never the cart's discount objects.
            for (OrderItemDiscount discount : shoppingCartItem.getDiscounts())
            {
                //Clone the discount from the shopping cart
                OrderItemDiscount clone = discount.clone();

                // update discount amount(s) for bundle
                if (isTaxInclusiveMenu
                    && clone.getType() == DiscountType.BUNDLE_DISCOUNTED
                    && multiplier.compareTo(BigDecimal.ZERO) > 0)
                {
                    // The amount and the redeemed amount are scaled independently, each only when
                    // non-null, so a null value stays null.
                    BigDecimal amount = clone.getAmount();
                    if (amount != null)
                    {
                        // Example: a 5.00 bundle amount with multiplier 1.100000 gives 5.50000000,
                        // stored as 5.50 after HALF_UP rounding to two decimals.
                        clone.setAmount(amount.multiply(multiplier).setScale(2, RoundingMode.HALF_UP));
                    }

                    BigDecimal amountRedeemed = clone.getAmountRedeemed();
                    if (amountRedeemed != null)
                    {
                        clone.setAmountRedeemed(amountRedeemed.multiply(multiplier).setScale(2, RoundingMode.HALF_UP));
                    }
                }

                //Add the clone to the order item's discount list
                discounts.add(clone);
            }
        }

        // The unit price comes from the original combo price, not the final price, and is rounded
        // HALF_UP to six decimals; for example 3.1234565 becomes 3.123457.
        BigDecimal orderItemPrice = shoppingCartItem.getOriginalComboPrice().setScale(6, RoundingMode.HALF_UP);
        price = orderItemPrice;

        finalPrice = shoppingCartItem.getFinalPrice().setScale(6, RoundingMode.HALF_UP);
        // Total price and tax are taken without rescaling, unlike the two prices above.
        totalPrice = shoppingCartItem.getTotalPrice();
        tax = shoppingCartItem.getTotalTax();
        // This rate comes from the cart item's default-and-cash rate, a different source from the
        // product tax rate used for the multiplier above.
        taxRate = shoppingCartItem.getDefaultAndCashTaxRate();
        printerType = shoppingCartItem.getProduct().getPrinterType();

        // set adding timestamps
        this.addingTimestamps = new ArrayList<>(shoppingCartItem.getAddingTimestamps());

        //Map any modifiers
        if (shoppingCartItem.getModifiers() != null && shoppingCartItem.getModifiers().size() > 0)
        {
            // The list is created only when the cart item has at least one modifier; otherwise
            // modifiers stays null rather than empty. Each modifier is built with the line
            // quantity.
            modifiers = new ArrayList<OrderItemModifier>();

            for (ShoppingCartItemModifier modifier : shoppingCartItem.getModifiers())
            {
                orderItemPrice = orderItemPrice.add(modifier.getFinalPrice());
                OrderItemModifier orderItemModifier = new OrderItemModifier(modifier, quantity);
                modifiers.add(orderItemModifier);
            }
        }

        // map sub items
        if (shoppingCartItem.getSubShoppingCartItems() != null && shoppingCartItem.getSubShoppingCartItems().size() > 0)
        {
            // As with modifiers, subItems stays null when the cart item has none.
            subItems = new ArrayList<SubOrderItem>();
            for (SubShoppingCartItem subShoppingCartItem : shoppingCartItem.getSubShoppingCartItems())
            {
                final SubOrderItem subOrderItem = new SubOrderItem(subShoppingCartItem);
                subItems.add(subOrderItem);
            }
        }
    }

    public long getProductId()
    {
        return productId;
    }

    public void setProductId(long productId)
    {
        this.productId = productId;
    }

    public ProductStatus getStatus()
    {
        return status;
    }

    public void setStatus(ProductStatus status)
    {
        this.status = status;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public BigDecimal getPrice()
    {
        return price;
    }

    public void setPrice(BigDecimal price)
    {
        this.price = price;
    }

    public double getTaxRate()
    {
        return taxRate;
    }

    public void setTaxRate(double taxRate)
    {
        this.taxRate = taxRate;
    }

    public BigDecimal getTax()
    {
        return tax;
    }

    public void setTax(BigDecimal tax)
    {
        this.tax = tax;
    }

    public BigDecimal getFinalPrice()
    {
        return finalPrice;
    }

    public void setFinalPrice(BigDecimal finalPrice)
    {
        this.finalPrice = finalPrice;
    }

    public BigDecimal getTotalPrice()
    {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice)
    {
        this.totalPrice = totalPrice;
    }

    public ProductClass getProductClass()
    {
        return productClass;
    }

    public void setProductClass(ProductClass productClass)
    {
        this.productClass = productClass;
    }

    public String getCustomDescription()
    {
        return customDescription;
    }

    public void setCustomDescription(String customDescription)
    {
        this.customDescription = customDescription;
    }

    public Long getGroupCreationTimestamp()
    {
        return this.groupCreationTimestamp;
    }

    public void setGroupCreationTimestamp(Long groupCreationTimestamp)
    {
        this.groupCreationTimestamp = groupCreationTimestamp;
    }

    public PrinterType getPrinterType()
    {
        return printerType;
    }

    public void setPrinterType(PrinterType printerType)
    {
        this.printerType = printerType;
    }

    public List<OrderItemDiscount> getDiscounts()
    {
        return discounts;
    }

    public void setDiscounts(List<OrderItemDiscount> discounts)
    {
        this.discounts = discounts;
    }

    public List<OrderItemModifier> getModifiers()
    {
        return modifiers;
    }

    public void setModifiers(List<OrderItemModifier> modifiers)
    {
        this.modifiers = modifiers;
    }

    public List<SubOrderItem> getSubItems()
    {
        return subItems;
    }

    public void setSubItems(List<SubOrderItem> subItems)
    {
        this.subItems = subItems;
    }

    public ArrayList<Long> getAddingTimestamps()
    {
        return addingTimestamps;
    }

    public void setAddingTimestamps(ArrayList<Long> addingTimestamps)
    {
        this.addingTimestamps = addingTimestamps;
    }

    /**
     * Joins one label per discount in list order, separated by newlines with none after the last.
     * CASH_DISCOUNTED uses the caller's cashDiscountName, and every other type uses its string
     * resource from context. Example: [CASH_DISCOUNTED, BUNDLE_DISCOUNTED] gives cashDiscountName,
     * a newline, then the bundle label. An empty list gives an empty string.
     */
    public String getDiscountsAsString(Context context, String cashDiscountName)
    {
        StringBuilder discountString = new StringBuilder();

        for (int i = 0; i < this.getDiscounts().size(); i++)
        {
            OrderItemDiscount disc = this.getDiscounts().get(i);

            if (disc.getType() == DiscountType.CASH_DISCOUNTED)
            {
                discountString.append(cashDiscountName);
            }
            else
            {
                discountString.append(context.getString(disc.getType().getStringResourceId()));
            }

            if (i + 1 < this.getDiscounts().size())
            {
                discountString.append("\n");
            }
        }

        return discountString.toString();
    }

    /**
     * Scalar and money fields are assigned by reference; BigDecimal is immutable, so both items
     * can hold the same instances. Discounts, modifiers and sub items are not copied: the copy has
     * an empty discount list and null modifiers and sub items.
     */
    @Override
    public OrderItem clone()
    {
        OrderItem item = new OrderItem();
        item.productId = this.productId;
        item.status = this.status;
        item.quantity = this.quantity;
        item.price = this.price;
        item.taxRate = this.taxRate;
        item.tax = this.tax;
        item.finalPrice = this.finalPrice;
        item.totalPrice = this.totalPrice;
        item.productClass = this.productClass;
        item.customDescription = this.customDescription;
        item.printerType = this.printerType;
        // addAll fills the list the no-arg constructor created, so the copy's timestamp list is
        // separate from this item's.
        item.getAddingTimestamps().addAll(this.addingTimestamps);
        item.groupCreationTimestamp = this.groupCreationTimestamp;
        return item;
    }
}

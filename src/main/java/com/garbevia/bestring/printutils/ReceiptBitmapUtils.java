/*
 * Turns an order into printable bitmaps by filling Android layouts off screen and drawing them
 * onto a canvas. buildBitmapReceipt inflates the full receipt layout and fills it through a
 * ReceiptViewHolder with branding, line items, amounts and payments, with the ReceiptCopyType
 * deciding which parts show. It then measures, lays out and draws that layout as one bitmap.
 * buildSortedItemsBitmaps sorts the caller's items and passes them to a recursive overload. Each
 * call of that overload fills the kitchen layout through a KitchenReceiptViewHolder as one page,
 * closes the page when the next item would pass the pixel limit, and recurses on the rest. Both
 * paths end in loadBitmapFromView, which needs a view that has already been measured and laid out.
 */
package com.garbevia.bestring.printutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderItem;
import com.garbevia.bestring.models.OrderItemModifier;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.OrderPaymentOpenLoop;
import com.garbevia.bestring.models.OrderPaymentPatronLoadedFunds;
import com.garbevia.bestring.models.OrderPaymentSponsorLoadedFunds;
import com.garbevia.bestring.models.PrintSortedOrderItem;
import com.garbevia.bestring.models.ReceiptOptions;
import com.garbevia.bestring.models.SubOrderItem;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.BrandingUtils;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

class ReceiptBitmapUtils {
    /**
     * Log tag, used when the logo cannot be decoded.
     */
    private static final String TAG = ReceiptBitmapUtils.class.getName();

    /**
     * Builds one receipt image for the order. Order data comes from order, header, footer, address
     * and logo from receiptOptions, and optional display names for cash discounts and surcharges
     * from the order's location group. copyType hides the header and footer for TAB_ITEMS and
     * switches the id line to the tab name for both tab copies. It also shows the tip grid only
     * for TAB_SUMMARY and picks the copy label printed at the bottom.
     */
    static Bitmap buildBitmapReceipt(Context context, ReceiptOptions receiptOptions, Order order, ReceiptCopyType copyType) {
        View view = LinearLayout.inflate(context, R.layout.receipt_template, null);
        // Binding fills every holder field from the freshly inflated view. If the layout lacks one
        // of the bound ids, the build fails here.
        @SuppressWarnings("UnusedAssignment") ReceiptViewHolder holder = new ReceiptViewHolder(view);
        LocationGroupDao locationGroupDao = new LocationGroupDao(context);
        LocationGroup example = new LocationGroup();
        example.setId(order.getLocationGroupId());
        // The lookup may return null when the order's location group is not stored. Every later
        // use checks for null and falls back to default text or hides the logo.
        LocationGroup locationGroup = locationGroupDao.findOneByExample(example);
        // Branding

        // Logo
        try {
            // The logo is chosen in this order: the Base64 logo from the receipt options, then the
            // location group's logo, otherwise the image is hidden. An IOException from either
            // decoder also hides it and is only logged, so the receipt still prints.
            Bitmap logoBitmap = BrandingUtils.getBase64AsBitmap(receiptOptions.getLogo());
            if (logoBitmap != null) {
                holder.logo.setImageBitmap(logoBitmap);
            } else if (locationGroup != null) {
                Bitmap locationGroupLogoBitmap = BrandingUtils.getImgAsBitmap(locationGroup.getLogo());
                if (locationGroupLogoBitmap != null) {
                    holder.logo.setImageBitmap(locationGroupLogoBitmap);
                } else {
                    holder.logo.setVisibility(View.GONE);
                }
            } else {
                holder.logo.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to print logo", e);
            holder.logo.setVisibility(View.GONE);
        }

        // Header
        if (copyType != ReceiptCopyType.TAB_ITEMS && !receiptOptions.getHeader().trim().isEmpty()) {
            // The header is left out on TAB_ITEMS copies and whenever it is blank after trimming,
            // so text made only of spaces prints nothing.
            holder.header.setText(receiptOptions.getHeader());
        } else {
            holder.header.setVisibility(View.GONE);
        }

        // Company name
        SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE);
        // With no stored company name the default empty string is used, so the line stays in the
        // layout but shows nothing.
        holder.companyName.setText(sharedPref.getString("com.garbevia.bestring.pref.COMPANY_NAME", ""));

        // Address
        if (receiptOptions.getAddress1().trim().isEmpty()) {
            // Each address line is checked on its own, so a blank first line with a filled second
            // line prints only the second.
            holder.address1.setVisibility(View.GONE);
        } else {
            holder.address1.setText(receiptOptions.getAddress1());
        }
        if (receiptOptions.getAddress2().trim().isEmpty()) {
            holder.address2.setVisibility(View.GONE);
        } else {
            holder.address2.setText(receiptOptions.getAddress2());
        }

        // Clerk ID (username)
        holder.clerkId.setText(context.getString(R.string.receipt_clerk_username, order.getUsername()));

        // Order information
        if (order.getDiningPreference() != null && order.getDiningPreference() != DiningPreference.NOT_SPECIFIED) {
            // This line changes only when a preference other than NOT_SPECIFIED is set. Any value
            // other than DINE_IN prints the to-go text.
            holder.diningPreference.setVisibility(View.VISIBLE);
            holder.diningPreference.setText(order.getDiningPreference() == DiningPreference.DINE_IN ? R.string.btn_dine_in : R.string.btn_to_go);
        }
        // The timestamp is read as epoch milliseconds. Date and time are formatted with Locale.US
        // in the device's default time zone, so 14:05 prints as 02:05 PM.
        Date orderDate = new Date(order.getTimestamp());

        String dateString = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(orderDate);
        holder.date.setText(context.getString(R.string.receipt_date, dateString));

        String timeString = new SimpleDateFormat("hh:mm a", Locale.US).format(orderDate);
        holder.time.setText(context.getString(R.string.receipt_time, timeString));

        // Products table
        for (OrderItem orderItem : order.getItems()) {
            //noinspection ConstantConditions
            @SuppressLint("InflateParams") View row = LinearLayout.inflate(context,
                    R.layout.receipt_product, null);
            // Rows for each order item are appended in print order. First comes the product row,
            // then its modifiers at first indentation, then each sub item at first indentation
            // followed by that sub item's own modifiers at second indentation.
            TextView itemName = row.findViewById(R.id.product_name);
            TextView itemPrice = row.findViewById(R.id.product_price);
            TextView priceType = row.findViewById(R.id.price_type);

            // The description string receives the quantity and the custom description. The price
            // column shows the item's total price without a currency symbol.
            itemName.setText(context.getString(R.string.receipt_product_description,
                    orderItem.getQuantity(),
                    orderItem.getCustomDescription()));
            itemPrice.setText(DisplayPriceFormatter.formatNoCurrency(orderItem.getTotalPrice()));
            // A status with no string resource (id 0) prints as Deleted. An id that cannot be
            // found in the current resources prints as Unknown instead of failing the whole
            // receipt.
            int statusResourceId = orderItem.getStatus().getStringResourceId();
            if (statusResourceId == 0) {
                priceType.setText("Deleted");
            } else {
                try {
                    priceType.setText(context.getString(statusResourceId));
                } catch (Resources.NotFoundException e) {
                    priceType.setText("Unknown");
                }
            }

            // Price discounted
            if (orderItem.getStatus() == ProductStatus.DISCOUNTED) {
                // Only discounted items get the discounts line. It is labelled with the location
                // group's cash discount name when that option is enabled, and with the default
                // cash discount label otherwise.
                TextView discounts = row.findViewById(R.id.discounts);
                discounts.setVisibility(View.VISIBLE);
                if (locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled()) {
                    discounts.setText(orderItem.getDiscountsAsString(context, locationGroup.getCashDiscountDisplayName()));
                } else {
                    discounts.setText(orderItem.getDiscountsAsString(context, context.getString(R.string.discount_type_cash_discount)));
                }
            }
            // The product row is added before its modifiers and sub items, so they print directly
            // beneath it in the table.
            holder.productsTable.addView(row);

            // Modifiers
            if (orderItem.getModifiers() != null && orderItem.getModifiers().size() > 0) {
                for (OrderItemModifier modifier : orderItem.getModifiers()) {
                    @SuppressLint("InflateParams") TableRow modifierRow = (TableRow)
                            LinearLayout.inflate(context,
                                    R.layout.receipt_product_first_indentation, null);
                    TextView modifierName = modifierRow.findViewById(R.id.text);
                    modifierName.setText(modifier.getDescriptionToPrint());
                    holder.productsTable.addView(modifierRow);
                }
            }
            // Sub items
            if (orderItem.getSubItems() != null && orderItem.getSubItems().size() > 0) {
                for (SubOrderItem subOrderItem : orderItem.getSubItems()) {
                    @SuppressLint("InflateParams") TableRow subOrderItemRow = (TableRow)
                            LinearLayout.inflate(context,
                            R.layout.receipt_product_first_indentation, null);
                    TextView name = subOrderItemRow.findViewById(R.id.text);
                    // The flag passed to the sub item is whether the parent's final price is above
                    // zero. For example, a parent at 0.00 passes false and a parent at 4.50 passes
                    // true.
                    name.setText(subOrderItem.getDescriptionToPrint(orderItem.getFinalPrice().compareTo(BigDecimal.ZERO) > 0));
                    holder.productsTable.addView(subOrderItemRow);
                    // Sub items modifiers
                    if (subOrderItem.getModifiers() != null && subOrderItem.getModifiers()
                            .size() > 0) {
                        for (OrderItemModifier modifier : subOrderItem.getModifiers()) {
                            @SuppressLint("InflateParams") TableRow modifierRow = (TableRow)
                                    LinearLayout.inflate(context,
                                            R.layout.receipt_product_second_indentation, null);
                            TextView modifierName = modifierRow.findViewById(R.id.text);
                            modifierName.setText(modifier.getDescriptionToPrint());
                            holder.productsTable.addView(modifierRow);
                        }
                    }
                }
            }
        }

        // Amounts
        // Subtotal
        holder.subtotal.setText(DisplayPriceFormatter.formatNoCurrency(order.getSubtotal()));
        // Tax
        holder.tax.setText(DisplayPriceFormatter.formatNoCurrency(order.getTaxesTotal()));
        // Tips
        if (order.getTip().compareTo(BigDecimal.ZERO) > 0) {
            // Tip, service fee and surcharge rows are made visible only for values above zero.
            // Otherwise they keep whatever state the layout gives them.
            holder.tipsRow.setVisibility(View.VISIBLE);
            holder.tips.setText(DisplayPriceFormatter.formatNoCurrency(order.getTip()));
        }
        // Service fee
        if (order.getServiceFeeRate() > 0) {
            holder.serviceFeeRow.setVisibility(View.VISIBLE);
            // The label is formatted with the fee rate itself, while the amount column shows the
            // computed fee.
            holder.serviceFeeLabel.setText(context.getString(R.string.receipt_service_fee, order.getServiceFeeRate()));
            holder.serviceFee.setText(DisplayPriceFormatter.formatNoCurrency(order.getServiceFee()));
        }

        // Surcharge
        if (order.getSurchargeTotal().compareTo(BigDecimal.ZERO) > 0) {
            holder.surchargeTotalRow.setVisibility(View.VISIBLE);
            if (locationGroup != null && locationGroup.isSurchargeDisplayNameEnabled()) {
                // When the display-name option is off or the location group is missing, the label
                // keeps the layout's text.
                holder.surchargeTotalLabel.setText(locationGroup.getSurchargeDisplayName());
            }
            holder.surchargeTotal.setText(DisplayPriceFormatter.formatNoCurrency(order.getSurchargeTotal()));
        }

        // Starts at the grand total. Each cash or fast-cash payment below adds its coin-rounded
        // amount, and the total line compares the result with the grand total after all payments
        // are processed.
        BigDecimal roundedTotal = order.getGrandTotal();
        // Items count
        holder.itemsCount.setText(context.getString(R.string.receipt_items_count, order.getItemsCounter()));

        // Payments
        if (order.getPayments() != null && order.getPayments().size() > 0) {
            // Only payments whose type is not NO_PAYMENT_NEEDED get a row. Payment amounts carry
            // the order's currency, unlike the line items and amounts above.
            holder.payments.setVisibility(View.VISIBLE);
            for (OrderPayment payment : order.getPayments()) {
                // Add only valid payments
                if (payment.getType() != TenderType.NO_PAYMENT_NEEDED) {
                    View paymentRow = LinearLayout.inflate(context, R.layout.receipt_payment, null);
                    TextView tender = paymentRow.findViewById(R.id.tender);
                    TextView amount = paymentRow.findViewById(R.id.amount);
                    tender.setText(context.getString(R.string.receipt_tender_type, payment.getType().getDisplayName()));
                    amount.setText(context.getString(R.string.receipt_amount, DisplayPriceFormatter.format(payment.getAmount(), order.getCurrency())));
                    if (payment.getEmail() != null && !payment.getEmail().isEmpty()) {
                        TextView email = paymentRow.findViewById(R.id.email);
                        email.setVisibility(View.VISIBLE);
                        email.setText(context.getString(R.string.receipt_email, payment.getEmail()));
                    }
                    // Each tender type reveals its own optional lines in the payment row. Types
                    // not listed keep only the tender, amount and optional email lines.
                    switch (payment.getType()) {
                        case CASH:
                        case FAST_CASH:
                            {
                                TextView changeDue = paymentRow.findViewById(R.id.change_due);
                                changeDue.setVisibility(View.VISIBLE);
                                changeDue.setText(context.getString(R.string.receipt_change_due,
                                        DisplayPriceFormatter.format(payment.getChangeDue(), order.getCurrency())));
                                // Adds this payment's coin-rounded amount to the running total.
                                // For example, a grand total of 10.02 and a coin-rounded amount of
                                // -0.02 give 10.00, which then changes the total line.
                                roundedTotal = roundedTotal.add(payment.getCoinRoundedAmount());
                                break;
                            }
                        case CREDIT_MANUAL:
                        case CREDIT_SWIPE:
                        case CREDIT_DIP:
                        case CREDIT_TAP:
                            {
                                TextView cardholderName = paymentRow.findViewById(R.id.cardholder_name);
                                TextView lastFour = paymentRow.findViewById(R.id.last_four);
                                // The last-four line is shown for every credit type. It is filled
                                // in only when the payment is one of the three classes checked
                                // below.
                                lastFour.setVisibility(View.VISIBLE);
                                if (payment instanceof OrderPaymentCreditCard) {
                                    OrderPaymentCreditCard castedPayment = (OrderPaymentCreditCard) payment;
                                    try {
                                        // The stored cardholder name is encrypted and is decrypted
                                        // with a Keyczar Crypter built from the keys resource. If
                                        // that fails, the exception is recorded in Crashlytics and
                                        // the name line stays hidden, because it becomes visible
                                        // only after a successful decrypt.
                                        Crypter crypter =
                                                new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
                                        cardholderName.setText(
                                                context.getString(R.string.receipt_cardholder,
                                                        crypter.decrypt(castedPayment.getCreditCardInfo().getCardholderName())));
                                        cardholderName.setVisibility(View.VISIBLE);
                                    } catch (KeyczarException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                    lastFour.setText(context.getString(R.string.receipt_last_four, castedPayment.getCreditCardInfo().getLastFour()));
                                } else if (payment instanceof OrderPaymentAnywhereCommerce) {
                                    OrderPaymentAnywhereCommerce castedPayment = (OrderPaymentAnywhereCommerce) payment;
                                    cardholderName.setText(context.getString(R.string.receipt_cardholder, castedPayment.getEmvSwipeData().getCardholderName()));
                                    cardholderName.setVisibility(View.VISIBLE);
                                    // Prints the last four characters of the masked card number,
                                    // so a masked value ending in 1234 prints 1234.
                                    String maskedCC = castedPayment.getEmvSwipeData().getMaskedPAN();
                                    lastFour.setText(context.getString(R.string.receipt_last_four, maskedCC.substring(maskedCC.length() - 4, maskedCC.length())));
                                } else if (payment instanceof OrderPaymentEMV) {
                                    OrderPaymentEMV castedPayment = (OrderPaymentEMV) payment;
                                    String maskedCC = castedPayment.getEmvData().getMaskedPAN();
                                    lastFour.setText(context.getString(R.string.receipt_last_four, maskedCC.substring(maskedCC.length() - 4, maskedCC.length())));
                                }

                                // Signature
                                if (payment.getSignature() != null && !payment.getSignature().isEmpty()) {
                                    ImageView signature = paymentRow.findViewById(R.id.signature);
                                    // The signature is Base64 text, decoded first to image bytes
                                    // and then to a bitmap shown under the payment.
                                    byte[] decodedString = Base64.decode(payment.getSignature(), Base64.DEFAULT);
                                    Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    signature.setImageBitmap(decodedImage);
                                    signature.setVisibility(View.VISIBLE);
                                }

                                // Surcharge applied
                                if (payment.getSurchargeAmount().compareTo(BigDecimal.ZERO) > 0) {
                                    // A credit payment with a surcharge above zero shows it. The
                                    // surcharge is named with the location group's display name
                                    // when that option is enabled, and with the default wording
                                    // otherwise.
                                    TextView surchargeView = paymentRow.findViewById(R.id.surcharge);
                                    surchargeView.setVisibility(View.VISIBLE);
                                    if (locationGroup != null && locationGroup.isSurchargeDisplayNameEnabled()) {
                                        surchargeView.setText(context.getString(R.string.receipt_payment_surcharge_custom,
                                                locationGroup.getSurchargeDisplayName(),
                                                DisplayPriceFormatter.format(payment.getSurchargeAmount(), order.getCurrency())));
                                    } else {
                                        surchargeView.setText(context.getString(R.string.receipt_payment_surcharge, DisplayPriceFormatter.format(payment.getSurchargeAmount(), order.getCurrency())));
                                    }
                                }
                                break;
                            }
                        case OPEN_LOOP:
                            {
                                TextView uid = paymentRow.findViewById(R.id.uid);
                                uid.setVisibility(View.VISIBLE);
                                // OPEN_LOOP payments are cast directly, so they must be
                                // OrderPaymentOpenLoop instances. Any other class ends the build
                                // with a ClassCastException.
                                OrderPaymentOpenLoop openLoopPayment = (OrderPaymentOpenLoop) payment;
                                uid.setText(context.getString(R.string.receipt_uid, openLoopPayment.getOpenLoopInformation().getUid()));

                                // Surcharge applied
                                if (payment.getSurchargeAmount().compareTo(BigDecimal.ZERO) > 0) {
                                    TextView surchargeView = paymentRow.findViewById(R.id.surcharge);
                                    surchargeView.setVisibility(View.VISIBLE);
                                    if (locationGroup != null && locationGroup.isSurchargeDisplayNameEnabled()) {
                                        surchargeView.setText(context.getString(R.string.receipt_payment_surcharge_custom,
                                                locationGroup.getSurchargeDisplayName(),
                                                DisplayPriceFormatter.format(payment.getSurchargeAmount(), order.getCurrency())));
                                    } else {
                                        surchargeView.setText(context.getString(R.string.receipt_payment_surcharge, DisplayPriceFormatter.format(payment.getSurchargeAmount(), order.getCurrency())));
                                    }
                                }
                                break;
                            }
                        case PATRON_LOADED_FUNDS:
                            {
                                TextView uid = paymentRow.findViewById(R.id.uid);
                                uid.setVisibility(View.VISIBLE);
                                OrderPaymentPatronLoadedFunds cp = (OrderPaymentPatronLoadedFunds) payment;
                                // Patron loaded funds show only the uid line, with no surcharge
                                // check.
                                uid.setText(context.getString(R.string.receipt_uid, cp.getPatronLoadedFundsInformation().getUid()));
                                break;
                            }
                        case SPONSOR_LOADED_FUNDS:
                            {
                                TextView uid = paymentRow.findViewById(R.id.uid);
                                uid.setVisibility(View.VISIBLE);
                                TextView sponsor = paymentRow.findViewById(R.id.sponsor);
                                sponsor.setVisibility(View.VISIBLE);
                                if (payment instanceof OrderPaymentSponsorLoadedFunds) {
                                    OrderPaymentSponsorLoadedFunds castedPayment = (OrderPaymentSponsorLoadedFunds) payment;

                                    String name = castedPayment.getSponsorLoadedFundsInformation().getSponsorName();
                                    // When the sponsor name is null, the numeric sponsor id is
                                    // printed in its place.
                                    if (name != null) {
                                        sponsor.setText(context.getString(R.string.receipt_sponsor,
                                                name));
                                    } else {
                                        sponsor.setText(context.getString(R.string.receipt_sponsor,
                                                String.valueOf(castedPayment.getSponsorLoadedFundsInformation().getSponsorId())));
                                    }
                                    uid.setText(context.getString(R.string.receipt_uid, castedPayment.getSponsorLoadedFundsInformation().getUid()));
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    holder.payments.addView(paymentRow);
                }
            }
        }

        // compareTo ignores scale, so 10.0 and 10.00 count as equal. Only when cash rounding
        // actually changed the amount does the line show roundedTotal and switch to the
        // rounded-total label.
        if (order.getGrandTotal().compareTo(roundedTotal) == 0) {
            holder.total.setText(DisplayPriceFormatter.format(order.getGrandTotal(), order.getCurrency()));
        } else {
            holder.total.setText(DisplayPriceFormatter.format(roundedTotal, order.getCurrency()));
            holder.labelTotal.setText(R.string.label_rounded_total);
        }

        // Order ID
        if (copyType != ReceiptCopyType.TAB_SUMMARY && copyType != ReceiptCopyType.TAB_ITEMS) {
            // Tab copies, both summary and items, print the tab's name instead of the order id, so
            // those copy types need an order that has a tab.
            holder.orderId.setText(context.getString(R.string.receipt_order_id, order.getOrderId
                    ()));
        } else {
            holder.orderId.setText(context.getString(R.string.receipt_tab_id,
                    order.getTab().getName()));
        }
        // Order note
        if (order.getOrderNote() != null && !order.getOrderNote().isEmpty()) {
            // The note and the serving number appear only when present and non-empty. Otherwise
            // they keep the layout's default visibility.
            holder.orderNote.setText(context.getString(R.string.receipt_order_note, order.getOrderNote()));
            holder.orderNote.setVisibility(View.VISIBLE);
        }

        // Order unique serving number
        if (order.getUniqueServingNumber() != null && !order.getUniqueServingNumber().isEmpty()) {
            holder.uniqueServingNumber.setText(order.getUniqueServingNumber());
            holder.uniqueServingNumber.setVisibility(View.VISIBLE);
        }

        // Tips option layout
        if (copyType == ReceiptCopyType.TAB_SUMMARY) {
            // The tip-option grid is shown only on the tab summary copy.
            holder.tabTipView.setVisibility(View.VISIBLE);
        }

        // Footer
        if (copyType != ReceiptCopyType.TAB_ITEMS && !receiptOptions.getFooter().trim()
                .isEmpty()) {
            holder.footer.setText(receiptOptions.getFooter());
        } else {
            holder.footer.setVisibility(View.GONE);
        }

        // Copy type
        if (copyType == ReceiptCopyType.MERCHANT_COPY) {
            holder.copyType.setText(R.string.receipt_merchant_copy);
        } else if (copyType == ReceiptCopyType.CUSTOMER_COPY) {
            holder.copyType.setText(R.string.receipt_customer_copy);
        } else if (copyType == ReceiptCopyType.BAR_PRINTER_COPIES) {
            holder.copyType.setText(R.string.receipt_bar_printer_copy);
        } else if (copyType == ReceiptCopyType.KITCHEN_PRINTER_COPIES) {
            holder.copyType.setText(R.string.receipt_kitchen_printer_copy);
        } else if (copyType == ReceiptCopyType.TAB_SUMMARY) {
            holder.copyType.setText(R.string.receipt_tab_summary);
        } else if (copyType == ReceiptCopyType.TAB_ITEMS) {
            holder.copyType.setText(R.string.receipt_tab_items);
        } else {
            // Any copy type not matched above hides the copy label.
            holder.copyType.setVisibility(View.GONE);
        }

        // Prepare
        view.setDrawingCacheEnabled(true);
        // The view has no parent, so it is measured with no bounds in either direction and then
        // laid out at its measured size. Without the layout call its width and height stay zero,
        // and loadBitmapFromView could not create a bitmap from it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);

        Bitmap bitmapReceipt = loadBitmapFromView(view);
        view.setDrawingCacheEnabled(false);

        return bitmapReceipt;
    }

    /**
     * Sorts itemsToPrint in place by PrintSortedOrderItem's natural order, then starts paging with
     * an empty list of pages. Returns one bitmap per page. Pages are cut so that each measured
     * page stays within maxHeightInPixels, unless a single item alone is taller than that.
     */
    public static ArrayList<Bitmap> buildSortedItemsBitmaps(Context context, Order order, List<PrintSortedOrderItem> itemsToPrint, PrinterType printerType, int maxHeightInPixels) {
        Collections.sort(itemsToPrint);
        return buildSortedItemsBitmaps(context, order, itemsToPrint, printerType, maxHeightInPixels, new ArrayList<Bitmap>());
    }

    /**
     * Builds one page per call and recurses on the items that did not fit. bitmapArrayList carries
     * the pages already built: its size decides whether the id line gets a page counter, and each
     * call appends its own page before returning or recursing. Recursion depth therefore equals
     * the page count.
     */
    private static ArrayList<Bitmap> buildSortedItemsBitmaps(Context context, Order order, List<PrintSortedOrderItem> itemsToPrint, PrinterType printerType, int maxHeightInPixels, ArrayList<Bitmap> bitmapArrayList) {
        //noinspection ConstantConditions
        View mainView = LinearLayout.inflate(context, R.layout.kitchen_receipt_template, null);
        // Every page inflates a fresh kitchen layout. The company, clerk, dining, date, note and
        // serving-number lines below are therefore repeated on each page.
        @SuppressWarnings("UnusedAssignment") KitchenReceiptViewHolder holder = new KitchenReceiptViewHolder(mainView);

        // Company name
        SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE);
        // Reads the same stored company name as the full receipt, with an empty string when none
        // is saved.
        holder.companyName.setText(sharedPref.getString("com.garbevia.bestring.pref.COMPANY_NAME", ""));
        holder.clerkId.setText(context.getString(R.string.receipt_clerk_username, order.getUsername
                ()));
        if (order.getDiningPreference() != null && order.getDiningPreference() != DiningPreference.NOT_SPECIFIED) {
            holder.diningPreference.setVisibility(View.VISIBLE);
            holder.diningPreference.setText(order.getDiningPreference() == DiningPreference.DINE_IN ? R.string.btn_dine_in : R.string.btn_to_go);
        }
        Date orderDate = new Date(order.getTimestamp());

        String dateString = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(orderDate);
        holder.date.setText(context.getString(R.string.receipt_date, dateString));

        String timeString = new SimpleDateFormat("hh:mm a", Locale.US).format(orderDate);
        holder.time.setText(context.getString(R.string.receipt_time, timeString));

        // Order ID
        if (bitmapArrayList.isEmpty()) {
            // The first page starts with a plain id. Later pages carry a counter equal to the
            // number of pages already built plus one, so the third page shows 3.
            if (order.isTab()) {
                holder.orderId.setText(context.getString(R.string.receipt_tab_id, order.getTab().getName()));
            } else {
                holder.orderId.setText(context.getString(R.string.receipt_order_id, order.getOrderId
                        ()));
            }
        } else {
            if (order.isTab()) {
                holder.orderId.setText(context.getString(R.string.receipt_tab_id_with_counter, order.getTab().getName(), bitmapArrayList.size() + 1));
            } else {
                holder.orderId.setText(context.getString(R.string.receipt_order_id_with_counter, order.getOrderId(), bitmapArrayList.size() + 1));
            }
        }
        if (order.getOrderNote() != null && !order.getOrderNote().isEmpty()) {
            holder.orderNote.setText(context.getString(R.string.receipt_order_note, order.getOrderNote()));
            holder.orderNote.setVisibility(View.VISIBLE);
        }
        // Order unique serving number
        if (order.getUniqueServingNumber() != null && !order.getUniqueServingNumber().isEmpty()) {
            holder.uniqueServingNumber.setText(order.getUniqueServingNumber());
            holder.uniqueServingNumber.setVisibility(View.VISIBLE);
        }

        // The copy label follows the printer type: kitchen or bar text, hidden for any other type.
        if (printerType == PrinterType.KITCHEN) {
            holder.copyType.setText(R.string.receipt_kitchen_copy);
        } else if (printerType == PrinterType.BAR) {
            holder.copyType.setText(R.string.receipt_bar_copy);
        } else {
            holder.copyType.setVisibility(View.GONE);
        }

        // needToOverflow and listIndex outlive the loop. After a break, listIndex is the first
        // item that did not fit, and it becomes the start of the next page.
        boolean needToOverflow = false;
        int listIndex;
        // Products table
        for (listIndex = 0; listIndex < itemsToPrint.size(); listIndex++) {
            PrintSortedOrderItem printSortedOrderItem = itemsToPrint.get(listIndex);
            // Each item, with its modifiers and sub items, goes into one holder row. The whole
            // group is measured and paged as one unit and is never split across pages.
            @SuppressLint("InflateParams") LinearLayout row = (LinearLayout) LinearLayout.inflate(context, R.layout.receipt_kitchen_product_holder, null);
            OrderItem orderItem = printSortedOrderItem.getOrderItem();
            TextView itemName = (TextView) LinearLayout.inflate(context,
                    R.layout.receipt_kitchen_product, null);

            // Kitchen rows always print quantity 1, whatever the item's quantity. Modifiers and
            // sub items use their plain descriptions rather than the print descriptions used on
            // the full receipt.
            itemName.setText(context.getString(R.string.receipt_product_description,
                    1,
                    orderItem.getCustomDescription()));
            row.addView(itemName);
            // Modifiers
            if (orderItem.getModifiers() != null && orderItem.getModifiers().size() > 0) {
                for (OrderItemModifier modifier : orderItem.getModifiers()) {
                    TextView modifierName = (TextView) LinearLayout.inflate(context,
                            R.layout.receipt_kitchen_product_first_indentation, null);
                    modifierName.setText(modifier.getDescription());
                    row.addView(modifierName);
                }
            }
            // Sub items
            if (orderItem.getSubItems() != null && orderItem.getSubItems().size() > 0) {
                for (SubOrderItem subOrderItem : orderItem.getSubItems()) {
                    TextView name = (TextView) LinearLayout.inflate(context,
                            R.layout.receipt_kitchen_product_first_indentation, null);
                    name.setText(subOrderItem.getCustomDescription());
                    row.addView(name);
                    // Sub items modifiers
                    if (subOrderItem.getModifiers() != null && subOrderItem.getModifiers()
                            .size() > 0) {
                        for (OrderItemModifier modifier : subOrderItem.getModifiers()) {
                            TextView modifierName = (TextView) LinearLayout.inflate(context,
                                    R.layout.receipt_kitchen_product_second_indentation, null);
                            modifierName.setText(modifier.getDescription());
                            row.addView(modifierName);
                        }
                    }
                }
            }

            // Measure main view
            mainView.setDrawingCacheEnabled(true);
            // The page is measured with the rows already added but without the candidate row, and
            // the candidate row is measured on its own. Their sum is the height the page would
            // have. With a limit of 1000, a header of 300 and rows of 250, the first two rows give
            // 550 and 800 and are added. The third gives 1050, so the loop breaks with listIndex
            // 2.
            mainView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int totalHeight = mainView.getMeasuredHeight();
            mainView.setDrawingCacheEnabled(false);

            // Measure product row
            row.setDrawingCacheEnabled(true);
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += row.getMeasuredHeight();
            row.setDrawingCacheEnabled(false);

            // The first row that would go over the limit ends this page and starts the next one.
            // A single item taller than the whole limit is still placed alone on its own page, so
            // every page holds at least one item.
            if (totalHeight > maxHeightInPixels && listIndex > 0) {
                needToOverflow = true;
                break;
            } else {
                holder.productsTable.addView(row);
            }
        }

        // A first page that overflows is relabelled with counter 1 afterwards, because whether
        // more pages follow is only known once the loop ends.
        if (bitmapArrayList.size() == 0 && needToOverflow) {
            if (order.isTab()) {
                holder.orderId.setText(context.getString(R.string.receipt_tab_id_with_counter, order.getTab().getName(), 1));
            } else {
                holder.orderId.setText(context.getString(R.string.receipt_order_id_with_counter, order.getOrderId(), 1));
            }
        }

        // Prepare
        mainView.setDrawingCacheEnabled(true);
        // The page is measured again with its final rows and laid out. This gives it the non-zero
        // size that loadBitmapFromView needs.
        mainView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mainView.layout(0, 0, mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
        mainView.buildDrawingCache(true);

        Bitmap bitmapReceipt = loadBitmapFromView(mainView);
        mainView.setDrawingCacheEnabled(false);
        bitmapArrayList.add(bitmapReceipt);

        if (needToOverflow) {
            // The remaining items are copied into a new list before recursing. The private
            // overload does not sort again, so the order set by the public method is kept across
            // all pages.
            List<PrintSortedOrderItem> subList = new ArrayList<>(itemsToPrint.subList(listIndex, itemsToPrint.size()));
            return buildSortedItemsBitmaps(context, order, subList, printerType, maxHeightInPixels, bitmapArrayList);
        } else {
            return bitmapArrayList;
        }
    }

    /**
     * Draws an already laid-out view into a new ARGB_8888 bitmap of the view's current size, at 4
     * bytes per pixel. For example, 576 by 2000 pixels takes about 4.6 MB per page.
     */
    private static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Holds the receipt_template views that buildBitmapReceipt fills. Each annotated id is
     * resolved when the constructor binds against the inflated view.
     */
    static class ReceiptViewHolder {
        @BindView(R.id.logo)
        ImageView logo;
        @BindView(R.id.header)
        TextView header;
        @BindView(R.id.company_name)
        TextView companyName;
        @BindView(R.id.address1)
        TextView address1;
        @BindView(R.id.address2)
        TextView address2;
        @BindView(R.id.clerk_id)
        TextView clerkId;
        @BindView(R.id.dining_preference)
        TextView diningPreference;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.products_table)
        TableLayout productsTable;
        @BindView(R.id.subtotal)
        TextView subtotal;
        @BindView(R.id.tax)
        TextView tax;
        @BindView(R.id.label_total)
        TextView labelTotal;
        @BindView(R.id.total)
        TextView total;
        @BindView(R.id.tab_tip_layout)
        GridLayout tabTipView;
        @BindView(R.id.items_count)
        TextView itemsCount;
        @BindView(R.id.order_id)
        TextView orderId;
        @BindView(R.id.unique_serving_number)
        TextView uniqueServingNumber;
        @BindView(R.id.order_note)
        TextView orderNote;
        @BindView(R.id.footer)
        TextView footer;
        @BindView(R.id.copy_type)
        TextView copyType;

        @BindView(R.id.tips_row)
        TableRow tipsRow;
        @BindView(R.id.tips)
        TextView tips;
        @BindView(R.id.service_fee_row)
        TableRow serviceFeeRow;
        @BindView(R.id.service_fee_label)
        TextView serviceFeeLabel;
        @BindView(R.id.service_fee)
        TextView serviceFee;
        @BindView(R.id.surcharge_total_row)
        TableRow surchargeTotalRow;
        @BindView(R.id.surcharge_label)
        TextView surchargeTotalLabel;
        @BindView(R.id.surcharge_total)
        TextView surchargeTotal;

        @BindView(R.id.payments)
        LinearLayout payments;
        @BindView(R.id.amounts_layout)
        TableLayout amountsLayout;
        @BindView(R.id.total_layout)
        LinearLayout totalLayout;
        @BindView(R.id.total_bottom_divider)
        View totalBottomDivider;
        @BindView(R.id.title_price)
        TextView priceTitleView;

        ReceiptViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the subset of header and footer views that the kitchen page layout needs.
     * productsTable is a LinearLayout that receives one holder row per printed item.
     */
    static class KitchenReceiptViewHolder {
        @BindView(R.id.company_name)
        TextView companyName;
        @BindView(R.id.clerk_id)
        TextView clerkId;
        @BindView(R.id.dining_preference)
        TextView diningPreference;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.products_table)
        LinearLayout productsTable;
        @BindView(R.id.order_id)
        TextView orderId;
        @BindView(R.id.unique_serving_number)
        TextView uniqueServingNumber;
        @BindView(R.id.order_note)
        TextView orderNote;
        @BindView(R.id.copy_type)
        TextView copyType;

        KitchenReceiptViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

/*
 * Holds one payment on a cloud tab: the common OrderPayment amounts plus whichever card, swipe,
 * EMV or open-loop details applied to it. Both constructors set the send type to REAL_TIME. The
 * copying constructor also takes the shared amount fields from any OrderPayment. It then takes the
 * single type-specific detail that matches the source's runtime class and leaves the other detail
 * fields null.
 */
package com.garbevia.bestring.models.cloudtabs;

import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.EMVData;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.MultiProductDiscountInformation;
import com.garbevia.bestring.models.OpenLoopInformation;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.OrderPaymentCreditCard;
import com.garbevia.bestring.models.OrderPaymentEMV;
import com.garbevia.bestring.models.OrderPaymentOpenLoop;

/**
 * The object we use to represent CloudTab payments.
 *
 */
@SuppressWarnings("FieldCanBeLocal")
public class CloudTabPayment extends OrderPayment {
    /* ---------------------------------------- ATTRIBUTES ----------------------------------------*/
    private long                            id;
    /**
     * The copying constructor fills at most one of the four detail fields starting here; the rest
     * stay null until their setters are called.
     */
    private EmvSwipeData                    emvSwipeData;
    private EMVData                         emvData;
    private CreditCardInfo                  creditCardInfo;
    private OpenLoopInformation             openLoopInformation;
    /**
     * Neither constructor fills this; only setMultiProductDiscountInformation assigns it.
     */
    private MultiProductDiscountInformation multiProductDiscountInformation;

    /* ------------------------------------------ CONSTRUCTORS ------------------------------------*/

    public CloudTabPayment() {
        // The send type is fixed to REAL_TIME here and in the copying constructor; every other
        // field keeps its default.
        super.setSendType(Order.SendType.REAL_TIME);
    }

    /**
     * Copies the fields common to every OrderPayment but not the id or the multi-product discount,
     * which stay 0 and null.
     */
    public CloudTabPayment(OrderPayment orderPayment) {
        super.setSendType(Order.SendType.REAL_TIME);
        this.setAmount(orderPayment.getAmount());
        this.setTip(orderPayment.getTip());
        this.setAmountBeforeTip(orderPayment.getAmountBeforeTip());
        this.setSurchargeAmount(orderPayment.getSurchargeAmount());
        this.setSurchargePercentage(orderPayment.getSurchargePercentage());
        this.setRoundUpDonationAmount(orderPayment.getRoundUpDonationAmount());
        this.setChangeDue(orderPayment.getChangeDue());
        this.setEmail(orderPayment.getEmail());
        this.setSignature(orderPayment.getSignature());
        this.setType(orderPayment.getType());
        this.setCoinRoundedAmount(orderPayment.getCoinRoundedAmount());
        this.setCoinRoundingType(orderPayment.getCoinRoundingType());

        // Branches are tested in order and only the first match runs, so a source that is an
        // instance of several of these classes gets only the earlier detail. A plain OrderPayment
        // or any other subtype copies none. For example, an OrderPaymentEMV source sets emvData
        // and leaves creditCardInfo, emvSwipeData and openLoopInformation null.
        if (orderPayment instanceof OrderPaymentCreditCard) {
            OrderPaymentCreditCard op = (OrderPaymentCreditCard) orderPayment;
            // The card info object is shared by reference with the source payment, not cloned.
            this.setCreditCardInfo(op.getCreditCardInfo());
        } else if (orderPayment instanceof OrderPaymentAnywhereCommerce) {
            OrderPaymentAnywhereCommerce op = (OrderPaymentAnywhereCommerce) orderPayment;
            this.setEmvSwipeData(op.getEmvSwipeData());
        } else if (orderPayment instanceof OrderPaymentEMV) {
            OrderPaymentEMV op = (OrderPaymentEMV) orderPayment;
            this.setEmvData(op.getEmvData());
        } else if (orderPayment instanceof OrderPaymentOpenLoop) {
            OrderPaymentOpenLoop op = (OrderPaymentOpenLoop) orderPayment;
            this.setOpenLoopInformation(op.getOpenLoopInformation());
        }
    }

    /* ---------------------------------------- GETTERS AND SETTERS -------------------------------*/


    public long getId() {
        // Not taken from the source payment in either constructor; stays 0 until setId is called.
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public EmvSwipeData getEmvSwipeData() {
        return emvSwipeData;
    }

    public void setEmvSwipeData(EmvSwipeData emvSwipeData) {
        this.emvSwipeData = emvSwipeData;
    }

    public EMVData getEmvData() {
        return emvData;
    }

    public void setEmvData(EMVData emvData) {
        this.emvData = emvData;
    }

    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    public OpenLoopInformation getOpenLoopInformation() {
        return openLoopInformation;
    }

    public void setOpenLoopInformation(OpenLoopInformation openLoopInformation) {
        this.openLoopInformation = openLoopInformation;
    }

    public MultiProductDiscountInformation getMultiProductDiscountInformation() {
        return multiProductDiscountInformation;
    }

    public void setMultiProductDiscountInformation(MultiProductDiscountInformation multiProductDiscountInformation) {
        this.multiProductDiscountInformation = multiProductDiscountInformation;
    }
}

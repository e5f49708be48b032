/*
 * Turns a live Order into a flattened record for order history and carries that record across
 * Android Parcels. The converting constructor copies ids, timestamp and grand total, picks a
 * history type from the tab state, then builds one HistoricalOrderPayment per tender except
 * NO_PAYMENT_NEEDED. It fills card name, last four, uid or sponsor fields depending on both the
 * tender type and the runtime class of the payment. It ends by storing the whole Order as Gson
 * JSON. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order.
 */
package com.garbevia.bestring.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.HistoricalOrderType;
import com.garbevia.bestring.enums.OrderErrorType;
import com.garbevia.bestring.enums.OrderStatus;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.cloudtabs.CloudTabPayment;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class HistoricalOrder extends BatchedOrder implements Parcelable
{
	/**
	 * Copied from Order.getTimestamp in the converting constructor, and parcelled as a long.
	 */
	private long timestamp;
	/**
	 * Holds the order's grand total, not a sum of the payments list; parcelled as a Serializable.
	 */
	private BigDecimal total;
	/**
	 * Has at most one entry per source payment and can be empty; it is null after the no-argument
	 * constructor until setPayments is called.
	 */
	private List<HistoricalOrderPayment> payments;
	/**
	 * The converting constructor never sets this, so it stays null there; only setStatus or the
	 * parcel fill it.
	 */
	private OrderStatus status;
	/**
	 * REGULAR for orders that are not tabs, LOCAL or CLOUD for tabs depending on the tab's
	 * isLocal.
	 */
	private HistoricalOrderType type;
	
	/**
	 * Leaves every field at its default, with payments and status null.
	 */
	public HistoricalOrder()
	{
		
	}
	
	/**
	 * The Context is used only to load the decryption keys from its resources, on the manual and
	 * swipe card paths.
	 */
	@SuppressWarnings("unchecked")
	public HistoricalOrder(Context context, Order order)
	{
		setOrderId(order.getOrderId());
		setMenuId(order.getMenuId());
		setLocationId(order.getLocationId());
		
		this.setTimestamp(order.getTimestamp());
		this.setTotal(order.getGrandTotal());
		
		// A new list, so this record never shares the Order's payment list.
		this.payments = new ArrayList<HistoricalOrderPayment>();
		
		if (order.isTab())
		{
			this.setType(order.getTab().isLocal() ? HistoricalOrderType.LOCAL : HistoricalOrderType.CLOUD);
		}
		else
		{
			this.setType(HistoricalOrderType.REGULAR);
		}
		
		for (OrderPayment orderPayment : order.getPayments())
		{
			// NO_PAYMENT_NEEDED entries produce no history payment at all.
			if (orderPayment.getType() != TenderType.NO_PAYMENT_NEEDED)
			{
				HistoricalOrderPayment payment = new HistoricalOrderPayment();
				payment.setHistoricalOrderId(order.getOrderId());
				payment.setType(orderPayment.getType());
				payment.setAmount(orderPayment.getAmount());
				payment.setEmail(orderPayment.getEmail());
				payment.setSignature(orderPayment.getSignature());
				
				// Fields common to every tender are already set; the switch only adds
				// tender-specific ones, and tender types with no case keep just the common fields.
				switch (orderPayment.getType())
				{
					case CREDIT_MANUAL:
					case CREDIT_SWIPE:					
					{
						// The branch is chosen by the payment's runtime class, not just its tender
						// type; a payment of any other class gets no card name or last four.
						if (orderPayment instanceof OrderPaymentCreditCard)
						{
							OrderPaymentCreditCard orderPaymentMagTek = (OrderPaymentCreditCard)orderPayment;
							
							try
							{
								// The stored cardholder name is encrypted
								Crypter crypto = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
								
								String lastName = orderPaymentMagTek.getCreditCardInfo().getCardholderName();
								
								// A KeyczarException from building the Crypter or from decrypt
								// skips only setCreditCardName.
								lastName = crypto.decrypt(lastName);
								
								// Keep everything after the first space as the last name
								int firstSpace = lastName.indexOf(" ");
								
								// firstSpace > 0 keeps the whole decrypted name when there is no
								// space (-1) or a leading one (0). Example: "FIRST LAST" has its
								// space at 5, so substring(6) gives "LAST".
								if (firstSpace > 0)
								{
									lastName = lastName.substring(firstSpace + 1, lastName.length());
								}
								
								payment.setCreditCardName(lastName);
							}
							catch (KeyczarException e)
							{
								// The failure is only reported to Firebase Crashlytics;
								// construction goes on and the payment is still added.
								FirebaseCrashlytics.getInstance().recordException(e);
							}
							 
							// Runs after the try block, so the last four is stored even when
							// decryption failed.
							payment.setCreditCardLastFour(orderPaymentMagTek.getCreditCardInfo().getLastFour());						
						}
						else if (orderPayment instanceof OrderPaymentAnywhereCommerce)
						{
							OrderPaymentAnywhereCommerce orderPaymentAWC = (OrderPaymentAnywhereCommerce)orderPayment;
							
							String lastName = orderPaymentAWC.getEmvSwipeData().getCardholderName();
							
							// Swipe data holds the name as LAST/FIRST
							int separator = lastName.indexOf("/");
							
							// separator > 0 keeps the whole name when there is no slash or it is
							// the first character. Example: "LAST/FIRST" has its slash at 4, so
							// substring(0, 4) gives "LAST".
							if (separator > 0)
							{
								lastName = lastName.substring(0, separator);
							}
							
							payment.setCreditCardName(lastName);
							// The masked PAN is stored as returned, without the four-character cut
							// used for dip and tap.
							payment.setCreditCardLastFour(orderPaymentAWC.getEmvSwipeData().getMaskedPAN());
						}
						else if (orderPayment instanceof CloudTabPayment)
						{
							CloudTabPayment cloudTabPayment = (CloudTabPayment)orderPayment;
							
							// A cloud tab payment is handled like a manual card when it has card
							// info, else like a reader swipe when it has swipe data; with neither,
							// no card fields are set.
							if (cloudTabPayment.getCreditCardInfo() != null)
							{
								try
								{
									Crypter crypto = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
									
									String lastName = cloudTabPayment.getCreditCardInfo().getCardholderName();
									
									lastName = crypto.decrypt(lastName);
									
									int firstSpace = lastName.indexOf(" ");
									
									if (firstSpace > 0)
									{
										lastName = lastName.substring(firstSpace + 1, lastName.length());
									}
									
									payment.setCreditCardName(lastName);
								}
								catch (KeyczarException e)
								{
									FirebaseCrashlytics.getInstance().recordException(e);
								}
								 
								payment.setCreditCardLastFour(cloudTabPayment.getCreditCardInfo().getLastFour());
							}
							else if (cloudTabPayment.getEmvSwipeData() != null)
							{
								String lastName = cloudTabPayment.getEmvSwipeData().getCardholderName();
								
								int separator = lastName.indexOf("/");
								
								if (separator > 0)
								{
									lastName = lastName.substring(0, separator);
								}
								
								payment.setCreditCardName(lastName);
								payment.setCreditCardLastFour(cloudTabPayment.getEmvSwipeData().getMaskedPAN());
							}
						}
						
						break;
					}
					
					case CREDIT_DIP:
					case CREDIT_TAP:
					{
						if (orderPayment instanceof OrderPaymentEMV)
						{
							OrderPaymentEMV orderPaymentEMV = (OrderPaymentEMV)orderPayment;
							
							String maskedPAN = orderPaymentEMV.getEmvData().getMaskedPAN();
							// Keeps the last four characters, so a 16-character masked PAN ending
							// in 1234 yields "1234"; the PAN needs at least four characters or
							// substring throws.
							payment.setCreditCardLastFour(maskedPAN.substring(maskedPAN.length() - 4, maskedPAN.length()));
						}
						else if (orderPayment instanceof CloudTabPayment)
						{
							CloudTabPayment cloudTabPayment = (CloudTabPayment)orderPayment;
							
							String maskedPAN = cloudTabPayment.getEmvData().getMaskedPAN();
							payment.setCreditCardLastFour(maskedPAN.substring(maskedPAN.length() - 4, maskedPAN.length()));
						}
						
						break;
					}
					
					case OPEN_LOOP:
					{
						if (orderPayment instanceof OrderPaymentOpenLoop)
						{
							OrderPaymentOpenLoop orderPaymentOpenLoop = (OrderPaymentOpenLoop)orderPayment;
							// Open loop payments record only the uid.
							payment.setUid(orderPaymentOpenLoop.getOpenLoopInformation().getUid());
						}
						else if (orderPayment instanceof CloudTabPayment)
						{
							CloudTabPayment cloudTabPayment = (CloudTabPayment)orderPayment;
							payment.setUid(cloudTabPayment.getOpenLoopInformation().getUid());
						}
						
						break;
					}
					case PATRON_LOADED_FUNDS:
					{
						// Precondition: a PATRON_LOADED_FUNDS payment is an
						// OrderPaymentPatronLoadedFunds here; any other class makes this cast
						// throw ClassCastException and ends construction.
						OrderPaymentPatronLoadedFunds orderPaymentPatronLoadedFunds = (OrderPaymentPatronLoadedFunds)orderPayment;
						payment.setUid(orderPaymentPatronLoadedFunds.getPatronLoadedFundsInformation().getUid());
						
						break;
					}
					case SPONSOR_LOADED_FUNDS:
					{
						// Same precondition for sponsor funds; uid, sponsor id and sponsor name
						// all come from one information object.
						OrderPaymentSponsorLoadedFunds orderPaymentSponsorLoadedFunds = (OrderPaymentSponsorLoadedFunds)orderPayment;
						payment.setUid(orderPaymentSponsorLoadedFunds.getSponsorLoadedFundsInformation().getUid());
						payment.setSponsorId(orderPaymentSponsorLoadedFunds.getSponsorLoadedFundsInformation().getSponsorId());
						payment.setSponsorName(orderPaymentSponsorLoadedFunds.getSponsorLoadedFundsInformation().getSponsorName());
						
						break;
					}
				}
				
				// Added even when a card-name step failed, so a payment may be only partly filled.
				this.payments.add(payment);
			}
		}
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// Keeps the complete source order beside the flattened fields; passing Order.class makes
		// Gson serialize by the declared type rather than the runtime class.
		setOrderJson(gson.toJson(order, Order.class));
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
	 * mirrored on the other or values land in the wrong fields.
	 */
	protected HistoricalOrder(Parcel in)
	{
		total = (BigDecimal)in.readSerializable();
		status = (OrderStatus)in.readSerializable();
		payments = in.readArrayList(HistoricalOrderPayment.class.getClassLoader());
		timestamp = in.readLong();
		type = (HistoricalOrderType)in.readSerializable();
		setOrderId(in.readString());
		setOrderJson(in.readString());
		setMenuId(in.readLong());
		setLocationId(in.readLong());

		// The error type travels as its enum name, or null when unset; valueOf throws
		// IllegalArgumentException if the name matches no OrderErrorType constant.
		String errorTypeString = in.readString();

		if (errorTypeString != null)
		{
			setErrorType(OrderErrorType.valueOf(errorTypeString));
		}

		setErrorMessage(in.readString());
	}

	/**
	 * Android uses this to rebuild HistoricalOrder objects and arrays from a Parcel.
	 */
	public static final Creator<HistoricalOrder> CREATOR = new Creator<HistoricalOrder>()
	{
		@Override
		public HistoricalOrder createFromParcel(Parcel in)
		{
			return new HistoricalOrder(in);
		}

		@Override
		public HistoricalOrder[] newArray(int size)
		{
			return new HistoricalOrder[size];
		}
	};

	public BigDecimal getTotal()
	{
		return total;
	}

	public void setTotal(BigDecimal total)
	{
		this.total = total;
	}

	public OrderStatus getStatus()
	{
		return status;
	}

	public void setStatus(OrderStatus status)
	{
		this.status = status;
	}

	public List<HistoricalOrderPayment> getPayments()
	{
		return payments;
	}
	
	public void setPayments(List<HistoricalOrderPayment> payments)
	{
		this.payments = payments;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public HistoricalOrderType getType()
	{
		return type;
	}

	public void setType(HistoricalOrderType type)
	{
		this.type = type;
	}

	@Override
	public int describeContents()
	{
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(total);
		dest.writeSerializable(status);
		dest.writeList(payments);
		dest.writeLong(timestamp);
		dest.writeSerializable(type);
		dest.writeString(getOrderId());
		dest.writeString(getOrderJson());
		dest.writeLong(getMenuId());
		dest.writeLong(getLocationId());
		// Written as the enum name rather than a Serializable, matching the String read back in
		// the Parcel constructor.
		dest.writeString(getErrorType() != null ? getErrorType().name() : null);
		dest.writeString(getErrorMessage());
	}
}

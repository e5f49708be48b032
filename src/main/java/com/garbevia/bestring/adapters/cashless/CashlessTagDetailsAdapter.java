/*
 * Renders the details of one cashless wristband as a list of mixed item types: the tag itself, its
 * patron, its open loop card, sponsor loaded funds, item tokens and patron loaded funds. getView
 * inflates one shared row layout with a section for each type. A show method for the item's type
 * makes exactly that section visible and fills it, and an unknown type hides every section.
 * Sponsor funds and item token rows look up their promotion in the two maps passed to the
 * constructor. Every button hands its action, with the row's data where there is any, to the
 * CashlessTagDetailsAdapterListener.
 */
package com.garbevia.bestring.adapters.cashless;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.enums.PromotionTriggerType;
import com.garbevia.bestring.enums.cashless.PromotionStatus;
import com.garbevia.bestring.models.cashlessapp.CashlessTag;
import com.garbevia.bestring.models.cashlessapp.ItemToken;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.models.cashlessapp.OpenLoop;
import com.garbevia.bestring.models.cashlessapp.Patron;
import com.garbevia.bestring.models.cashlessapp.PatronLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorItemTokenDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsDetails;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CashlessTagDetailsAdapter extends ArrayAdapter<Object> {

    private static final String TAG = CashlessTagDetailsAdapter.class.getName();

    /**
     * Promotions keyed by sponsor id, as read in showSponsorLoadedFundsView. A funds record whose
     * sponsor has no entry here gets no row.
     */
    private Map<Long, SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotionMap;
    /**
     * Item token promotions keyed by promotion id. A token with no entry here still gets a row,
     * with placeholder text and a disabled button.
     */
    private Map<Long, ItemTokenPromotion> sponsorItemTokenPromotionMap;
    /**
     * One formatter, built in the constructor, is used for every last-updated field. It prints
     * two-digit month and day, a four-digit year, then 12-hour time with an AM/PM marker, in the
     * device locale.
     */
    private SimpleDateFormat sdf;

    private CashlessTagDetailsAdapterListener mListener;

    /**
     * Used only to format the patron loaded funds balance; sponsor funds amounts pass
     * MenuCurrency.USD directly.
     */
    private MenuCurrency currency = MenuCurrency.USD;

    public CashlessTagDetailsAdapter(Context context, List<Object> listItems,
                                     Map<Long, SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotionMap,
                                     Map<Long, ItemTokenPromotion> sponsorItemTokenPromotionMap,
                                     CashlessTagDetailsAdapterListener listener) {
        // The same layout id is given to super and inflated in getView, so every row has the same
        // structure whatever the item type.
        super(context, R.layout.item_cashless_tag_information, listItems);

        this.sponsorLoadedFundsPromotionMap = sponsorLoadedFundsPromotionMap;
        this.sponsorItemTokenPromotionMap = sponsorItemTokenPromotionMap;
        this.mListener = listener;
        this.sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
    }

    /**
     * Reuses convertView when one is given. A fresh row is inflated only when it is null, and its
     * ViewHolder is stored as the tag, so the later getTag cast always finds a holder. Because
     * rows are reused across item types, each show method sets the visibility of all six sections,
     * not just its own.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout params declared on the layout's root are not
            // applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cashless_tag_information, null, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        // Dispatches on the runtime class in a fixed order. An item matching none of the six types
        // leaves a row with every section hidden.
        final Object object = getItem(position);
        if (object instanceof CashlessTag) {
            showCashlessTagView(holder, (CashlessTag) object);
        }
        else if (object instanceof Patron) {
            showPatronView(holder, (Patron) object);
        }
        else if (object instanceof OpenLoop) {
            showOpenLoopView(holder, (OpenLoop) object);
        }
        else if (object instanceof SponsorLoadedFundsDetails) {
            showSponsorLoadedFundsView(holder, (SponsorLoadedFundsDetails) object);
        }
        else if (object instanceof SponsorItemTokenDetails) {
            showItemTokenView(holder, (SponsorItemTokenDetails) object);
        }
        else if (object instanceof PatronLoadedFunds) {
            showPatronLoadedFundsView(holder, (PatronLoadedFunds) object);
        }
        else {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A tag id of zero or less marks an unsaved tag: only the UID is shown, and the other fields
     * get the no-response text. Otherwise number, status, last update and PIN are filled. The
     * see-logs button is made visible and wired only when the closed loop has patron funds, any
     * sponsor funds or any item tokens.
     */
    private void showCashlessTagView(ViewHolder holder, CashlessTag cashlessTag) {
        holder.cashlessTagView.setVisibility(View.VISIBLE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        holder.uidView.setText(cashlessTag.getUid());

        if(cashlessTag.getId() > 0) {
            holder.humanReadableNumberView.setText(cashlessTag.getHumanReadableNumber());
            holder.ctStatusView.setText(cashlessTag.getStatus().toString());
            holder.ctLastUpdated.setText(sdf.format(cashlessTag.getUpdatedAt()));

            // A null or empty PIN shows the no-response text. matches must fit the whole string,
            // so only a PIN of exactly four digits is treated as plain: for 1234, masked_pin is
            // given 34, the last two characters. Any other value is passed to decryption.
            if (cashlessTag.getPin() != null && !cashlessTag.getPin().isEmpty()) {
                if (cashlessTag.getPin().matches("^([0-9]{4})")) {
                    holder.pinTextView.setText(getContext().getString(R.string.masked_pin, cashlessTag.getPin().substring(cashlessTag.getPin().length() - 2)));
                } else {
                    Crypter crypter;
                    try {
                        // Builds a Keyczar Crypter from an AndroidKeyczarReader over the app
                        // resources with the name keys. A new one is created each time a row needs
                        // a PIN decrypted.
                        crypter = new Crypter(new AndroidKeyczarReader(getContext().getResources(), "keys"));
                        String decryptedPin = crypter.decrypt(cashlessTag.getPin());

                        // An empty decrypted PIN shows no-response. Two or more characters show
                        // only the last two through masked_pin, so 987654 shows 54. A single
                        // character is shown unmasked.
                        if (decryptedPin.isEmpty()) {
                            holder.pinTextView.setText(R.string.text_no_response);
                        } else if (decryptedPin.length() >= 2) {
                            holder.pinTextView.setText(getContext().getString(R.string.masked_pin, decryptedPin.substring(decryptedPin.length() - 2)));
                        } else {
                            holder.pinTextView.setText(decryptedPin);
                        }
                    } catch (KeyczarException e) {
                        // A failure to load keys or decrypt is logged and shown as an error text
                        // in the PIN field; the rest of the row is still filled.
                        Log.e(TAG, "Unable to decrypt the pin", e);
                        holder.pinTextView.setText(R.string.error_unable_to_decrypt_pin);
                    }
                }
            } else {
                holder.pinTextView.setText(R.string.text_no_response);
            }

            // The outer if has no braces, so the inner condition and the button setup belong to it
            // alone. With no closed loop, or with one that fails the inner test, the see-logs
            // button's visibility is not touched here.
            if (cashlessTag.getClosedLoop() != null)
                if (cashlessTag.getClosedLoop().getPatronLoadedFunds() != null
                        || (cashlessTag.getClosedLoop().getSponsorLoadedFunds() != null && cashlessTag.getClosedLoop().getSponsorLoadedFunds().size() > 0)
                        || (cashlessTag.getClosedLoop().getItemTokens() != null && cashlessTag.getClosedLoop().getItemTokens().size() > 0)) {
                    holder.btnSeeLogs.setVisibility(View.VISIBLE);
                    holder.btnSeeLogs.setOnClickListener(v -> mListener.onSeeLogsClick());
                }
        }
        else {
            holder.humanReadableNumberView.setText(R.string.text_no_response);
            holder.ctStatusView.setText(R.string.text_no_response);
            holder.ctLastUpdated.setText(R.string.text_no_response);
            holder.pinTextView.setText(R.string.text_no_response);
        }

        // Wired for saved and unsaved tags alike.
        holder.btnEditWristband.setOnClickListener(v -> mListener.onEditWristbandClick());
    }

    /**
     * Nullable fields each fall back to the no-response text on their own, and the name needs both
     * first and last name present. Email and last-updated depend instead on the patron id being
     * positive, so an unsaved patron shows placeholders there even if it carries an email.
     */
    private void showPatronView(ViewHolder holder, Patron patron) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.VISIBLE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        if (patron.getFirstName() != null && patron.getLastName() != null)
            holder.nameView.setText(patron.getFirstName() + " " + patron.getLastName());
        else
            holder.nameView.setText(R.string.text_no_response);

        if (patron.getPhone() != null)
            holder.phoneView.setText(patron.getPhone());
        else
            holder.phoneView.setText(R.string.text_no_response);

        if (patron.getEmergencyContactName() != null)
            holder.emergencyContactNameView.setText(patron.getEmergencyContactName());
        else
            holder.emergencyContactNameView.setText(R.string.text_no_response);

        if (patron.getEmergencyContactPhone() != null)
            holder.emergencyContactPhoneView.setText(patron.getEmergencyContactPhone());
        else
            holder.emergencyContactPhoneView.setText(R.string.text_no_response);

        if (patron.getAllergies() != null)
            holder.allergiesView.setText(patron.getAllergies());
        else
            holder.allergiesView.setText(R.string.text_no_response);

        if(patron.getId() > 0) {
            holder.emailView.setText(patron.getEmail());
            // SimpleDateFormat.format throws on a null date, so a saved patron must carry its
            // last-updated time.
            holder.pLastUpdated.setText(sdf.format(patron.getLastUpdated()));
        }
        else {
            holder.emailView.setText(R.string.text_no_response);
            holder.pLastUpdated.setText(R.string.text_no_response);
        }

        holder.btnEditPatron.setOnClickListener(v -> mListener.onEditPatronClick());
    }

    /**
     * The deactivate button appears only for a saved open loop, meaning an id above zero, whose
     * status is ACTIVE; the register button is wired in every case. For an unsaved open loop the
     * status, card type and last-updated texts are not set here.
     */
    private void showOpenLoopView(ViewHolder holder, OpenLoop openLoop) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.VISIBLE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        if (openLoop.getId() > 0) {
            holder.olStatusTextView.setText(openLoop.getStatus().toString());
            holder.olCardTypeView.setText(openLoop.getCreditCardType().toString());
            holder.olLastUpdated.setText(sdf.format(openLoop.getLastUpdated()));

            if (openLoop.getStatus() == OpenLoopStatus.ACTIVE) {
                holder.btnDeactivateOL.setVisibility(View.VISIBLE);
            } else {
                holder.btnDeactivateOL.setVisibility(View.GONE);
            }
        }
        else {
            holder.btnDeactivateOL.setVisibility(View.GONE);
        }

        holder.btnRegisterOL.setOnClickListener(v -> mListener.onRegisterOpenLoopClick());
        holder.btnDeactivateOL.setOnClickListener(v -> mListener.onDeactivateOpenLoopClick());
    }

    /**
     * Rebuilds this section's rows on every bind. removeAllViews clears the rows added the last
     * time this reused row was shown. Then a header row and one detail row per qualifying sponsor
     * funds record are inflated and appended.
     */
    private void showSponsorLoadedFundsView(ViewHolder holder, SponsorLoadedFundsDetails sponsorLoadedFundsDetails) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.VISIBLE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        holder.sponsorLoadedFundsView.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        TableRow headers = (TableRow) inflater.inflate(R.layout.item_promotion_headers, null);
        holder.sponsorLoadedFundsView.addView(headers);

        boolean useGreyRow = true;

        for (SponsorLoadedFunds sponsorLoadedFunds : sponsorLoadedFundsDetails.getSponsorLoadedFundsList()) {
            SponsorLoadedFundsPromotion promotion = sponsorLoadedFundsPromotionMap.get(sponsorLoadedFunds.getSponsorId());

            // A record whose sponsor has no promotion in the map, or whose promotion's trigger
            // type is ON_USAGE, gets no row. A null trigger type is let through.
            if (promotion == null
                    || promotion.getTriggerType() != null && (promotion.getTriggerType() == PromotionTriggerType.ON_USAGE)) {
                continue;
            }

            TableRow tableRow = (TableRow) inflater.inflate(R.layout.item_promotion_details, null);
            // Rows alternate dark and light backgrounds, starting with dark. The toggle flips only
            // for rows actually added, so skipped records do not break the stripes.
            if (useGreyRow) {
                tableRow.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_dark));
                useGreyRow = false;
            } else {
                tableRow.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_light));
                useGreyRow = true;
            }

            TextView promotionNameView = (TextView) tableRow.findViewById(R.id.promotion_name);
            TextView maxLoadView = (TextView) tableRow.findViewById(R.id.max_load);
            TextView balanceView = (TextView) tableRow.findViewById(R.id.balance);
            TextView updatedAtView = (TextView) tableRow.findViewById(R.id.updated);
            Button btnLoad = (Button) tableRow.findViewById(R.id.btn_load);

            // A positive funds id means funds were already loaded, so the button reads Reload. For
            // an ACTIVE promotion it is enabled only while the balance is below the promotion
            // amount: balance 5.00 against amount 20.00 compares to -1 and enables it, while 20.00
            // compares to 0 and disables it. A promotion that is not ACTIVE has its status text
            // appended to its name and a disabled button.
            if (promotion != null && (sponsorLoadedFunds.getId() > 0)) {
                if (promotion.getStatus() == PromotionStatus.ACTIVE) {
                    promotionNameView.setText(promotion.getName());

                    btnLoad.setEnabled(sponsorLoadedFunds.getCurrentBalance().compareTo(promotion.getAmount()) < 0);
                } else {
                    promotionNameView.setText(String.format("%s(%s)", promotion.getName(), promotion.getStatus().getTextValue()));
                    btnLoad.setEnabled(false);
                }

                maxLoadView.setText(DisplayPriceFormatter.format(promotion.getAmount(), MenuCurrency.USD));
                balanceView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getCurrentBalance(), MenuCurrency.USD));
                updatedAtView.setText(sdf.format(sponsorLoadedFunds.getUpdatedAt()));
                btnLoad.setText(R.string.btn_reload);
            } else if (promotion != null) {
                if (promotion.getStatus() == PromotionStatus.ACTIVE) {
                    if(promotion.getAmountType() == PromotionAmountType.PERCENTAGE){
                        btnLoad.setEnabled(false);
                    }
                    else {
                        btnLoad.setEnabled(true);
                    }

                    promotionNameView.setText(promotion.getName());
                } else {
                    promotionNameView.setText(String.format("%s(%s)", promotion.getName(), promotion.getStatus().getTextValue()));
                    btnLoad.setEnabled(false);
                }

                maxLoadView.setText(DisplayPriceFormatter.format(promotion.getAmount(), MenuCurrency.USD));
                balanceView.setText("");
                updatedAtView.setText("");
                btnLoad.setText(R.string.btn_load);
            } else if(sponsorLoadedFunds.getId() > 0){
                balanceView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getCurrentBalance(), MenuCurrency.USD));
                updatedAtView.setText(sdf.format(sponsorLoadedFunds.getUpdatedAt()));
                btnLoad.setText(R.string.btn_reload);

                promotionNameView.setText(R.string.text_no_response);
                maxLoadView.setText(R.string.text_no_response);
                btnLoad.setEnabled(false);
            } else {
                promotionNameView.setText(R.string.text_no_response);
                maxLoadView.setText(R.string.text_no_response);
                balanceView.setText("");
                updatedAtView.setText("");
                btnLoad.setText(R.string.btn_load);
                btnLoad.setEnabled(false);
            }

            // The lambda captures this iteration's record and promotion, so each row's button
            // reports its own pair to the listener.
            btnLoad.setOnClickListener(view -> mListener.onLoadSponsorLoadedFunds(sponsorLoadedFunds, promotion));
            holder.sponsorLoadedFundsView.addView(tableRow);
        }
    }

    /**
     * Builds the item token table the same way as the sponsor funds table. It reuses the promotion
     * header and detail row layouts, retitles the header's promotion_type cell, and compares
     * quantities instead of money amounts. Unlike the funds table, no token is skipped: a token
     * with no promotion in the map still gets a row.
     */
    private void showItemTokenView(ViewHolder holder, SponsorItemTokenDetails itemTokensDetails) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.VISIBLE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        holder.itemTokenView.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        TableRow headers = (TableRow) inflater.inflate(R.layout.item_promotion_headers, null);
        ((TextView) headers.findViewById(R.id.promotion_type)).setText(R.string.title_item_tokens);
        holder.itemTokenView.addView(headers);

        boolean useGreyRow = true;

        for (ItemToken itemToken : itemTokensDetails.getItemTokenList()) {
            ItemTokenPromotion itemTokenPromotion = sponsorItemTokenPromotionMap.get(itemToken.getPromotionId());

            TableRow tableRow = (TableRow) inflater.inflate(R.layout.item_promotion_details, null);
            if (useGreyRow) {
                tableRow.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_dark));
                useGreyRow = false;
            } else {
                tableRow.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_light));
                useGreyRow = true;
            }

            TextView promotionNameView = (TextView) tableRow.findViewById(R.id.promotion_name);
            TextView maxLoadView = (TextView) tableRow.findViewById(R.id.max_load);
            TextView balanceView = (TextView) tableRow.findViewById(R.id.balance);
            TextView updatedAtView = (TextView) tableRow.findViewById(R.id.updated);
            Button btnLoad = (Button) tableRow.findViewById(R.id.btn_load);

            if (itemTokenPromotion != null && (itemToken.getId() > 0)) {
                if (itemTokenPromotion.getStatus() == PromotionStatus.ACTIVE) {
                    promotionNameView.setText(itemTokenPromotion.getName());

                    // Reload stays enabled while the current quantity is below the promotion's
                    // quantity: 2 of 5 enables it, 5 of 5 disables it.
                    btnLoad.setEnabled(itemToken.getCurrentQuantity() < itemTokenPromotion.getQuantity());
                } else {
                    promotionNameView.setText(String.format("%s(%s)", itemTokenPromotion.getName(), itemTokenPromotion.getStatus().getTextValue()));
                    btnLoad.setEnabled(false);
                }

                // Quantities are shown as plain numbers through String.valueOf, with no price
                // formatting.
                maxLoadView.setText(String.valueOf(itemTokenPromotion.getQuantity()));
                balanceView.setText(String.valueOf(itemToken.getCurrentQuantity()));
                updatedAtView.setText(sdf.format(itemToken.getUpdatedAt()));
                btnLoad.setText(R.string.btn_reload);
            } else if (itemTokenPromotion != null) {
                if (itemTokenPromotion.getStatus() == PromotionStatus.ACTIVE) {
                    promotionNameView.setText(itemTokenPromotion.getName());

                    btnLoad.setEnabled(true);
                } else {
                    promotionNameView.setText(String.format("%s(%s)", itemTokenPromotion.getName(), itemTokenPromotion.getStatus().getTextValue()));
                    btnLoad.setEnabled(false);
                }

                maxLoadView.setText(String.valueOf(itemTokenPromotion.getQuantity()));
                balanceView.setText("");
                updatedAtView.setText("");
                btnLoad.setText(R.string.btn_load);
            } else if(itemToken.getId() > 0){
                balanceView.setText(String.valueOf(itemToken.getCurrentQuantity()));
                updatedAtView.setText(sdf.format(itemToken.getUpdatedAt()));
                btnLoad.setText(R.string.btn_reload);

                promotionNameView.setText(R.string.text_no_response);
                maxLoadView.setText(R.string.text_no_response);
                btnLoad.setEnabled(false);
            } else {
                promotionNameView.setText(R.string.text_no_response);
                maxLoadView.setText(R.string.text_no_response);
                balanceView.setText("");
                updatedAtView.setText("");
                btnLoad.setText(R.string.btn_load);
                btnLoad.setEnabled(false);
            }

            // The promotion passed to the listener is null when the map had no entry for the
            // token.
            btnLoad.setOnClickListener(view -> mListener.onLoadSponsorItemTokens(itemToken, itemTokenPromotion));
            holder.itemTokenView.addView(tableRow);
        }
    }

    /**
     * For saved funds, meaning an id above zero, the balance is formatted in the adapter's
     * currency, and refund is enabled only for a balance above zero. Unsaved funds show
     * placeholders and a disabled refund. The amount-loaded and amount-spent texts are set only in
     * the unsaved case.
     */
    private void showPatronLoadedFundsView(ViewHolder holder, PatronLoadedFunds patronLoadedFunds) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.VISIBLE);

        if(patronLoadedFunds.getId() > 0) {
                holder.clpCurrentBalanceTextView.setText(DisplayPriceFormatter.format(patronLoadedFunds.getBalance(), currency));

                if (patronLoadedFunds.getBalance() > 0) {
                    holder.btnRefund.setEnabled(true);
                } else {
                    holder.btnRefund.setEnabled(false);
                }
        }
        else {
            holder.clpCurrentBalanceTextView.setText(R.string.text_no_response);
            holder.clpAmountLoadedTextView.setText(R.string.text_no_response);
            holder.clpAmountSpentTextView.setText(R.string.text_no_response);
            holder.btnRefund.setEnabled(false);
        }

        // Both buttons are wired on every bind, whatever the state. A disabled refund button does
        // not deliver clicks.
        holder.btnLoadFunds.setOnClickListener(view -> mListener.onLoadPatronLoadedFundsClick());
        holder.btnRefund.setOnClickListener(view -> mListener.onRefundPatronLoadedFundsClick());
    }

    /**
     * Callbacks for the adapter's buttons. The click handlers call the single listener given to
     * the constructor without a null check, so a non-null listener is needed before any button is
     * clicked.
     */
    public interface CashlessTagDetailsAdapterListener {
        void onEditWristbandClick();
        void onEditPatronClick();
        void onRegisterOpenLoopClick();
        void onDeactivateOpenLoopClick();
        void onLoadSponsorLoadedFunds(SponsorLoadedFunds sponsorLoadedFunds, SponsorLoadedFundsPromotion promotion);
        void onLoadSponsorItemTokens(ItemToken itemToken, ItemTokenPromotion promotion);
        void onLoadPatronLoadedFundsClick();
        void onRefundPatronLoadedFundsClick();
        void onSeeLogsClick();
    }

    /**
     * Holds the views of one inflated row so getView does not look them up again. ButterKnife.bind
     * in the constructor fills every BindView field from the given view, and each id must exist in
     * the row layout.
     */
    class ViewHolder {
        @BindView(R.id.cashless_tag_info) TableLayout cashlessTagView;
        @BindView(R.id.uid) TextView uidView;
        @BindView(R.id.human_readable_number) TextView humanReadableNumberView;
        @BindView(R.id.ct_status) TextView ctStatusView;
        @BindView(R.id.pin) TextView pinTextView;
        @BindView(R.id.ct_last_updated) TextView ctLastUpdated;
        @BindView(R.id.btn_edit_wristband) Button btnEditWristband;
        @BindView(R.id.btn_see_logs) Button btnSeeLogs;

        @BindView(R.id.patron) TableLayout patronView;
        @BindView(R.id.name) TextView nameView;
        @BindView(R.id.email) TextView emailView;
        @BindView(R.id.phone) TextView phoneView;
        @BindView(R.id.emergency_contact_name) TextView emergencyContactNameView;
        @BindView(R.id.emergency_contact_phone) TextView emergencyContactPhoneView;
        @BindView(R.id.allergies) TextView allergiesView;
        @BindView(R.id.p_last_updated) TextView pLastUpdated;
        @BindView(R.id.btn_edit_patron) Button btnEditPatron;

        @BindView(R.id.open_loop) TableLayout openLoopView;
        @BindView(R.id.ol_status) TextView olStatusTextView;
        @BindView(R.id.ol_card_type) TextView olCardTypeView;
        @BindView(R.id.ol_last_updated) TextView olLastUpdated;
        @BindView(R.id.btn_register_ol) Button btnRegisterOL;
        @BindView(R.id.btn_deactivate_ol) Button btnDeactivateOL;

        /**
         * A LinearLayout rather than a TableLayout like the other sections.
         * showSponsorLoadedFundsView adds its header and detail rows to it directly.
         */
        @BindView(R.id.sponsor_loaded_funds) LinearLayout sponsorLoadedFundsView;

        @BindView(R.id.item_token) TableLayout itemTokenView;

        @BindView(R.id.patron_loaded_funds) TableLayout patronLoadedFundsView;
        @BindView(R.id.clp_current_balance) TextView clpCurrentBalanceTextView;
        @BindView(R.id.clp_amount_loaded) TextView clpAmountLoadedTextView;
        @BindView(R.id.clp_amount_spent) TextView clpAmountSpentTextView;
        @BindView(R.id.btn_load_funds) Button btnLoadFunds;
        @BindView(R.id.btn_refund) Button btnRefund;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

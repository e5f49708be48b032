/*
 * Shows a mixed list of cashless account records in one row layout, where at most one of six table
 * sections is visible depending on the item's runtime type: tag, patron, open loop, patron-loaded
 * funds, sponsor-loaded funds or item token. The constructor captures the cart currency once and
 * loads two promotion maps for the location group stored in shared preferences. getView reuses
 * rows through a holder kept in the view's tag and fills the chosen section, using the maps to
 * turn promotion ids into names and decrypting stored tag pins before showing only their last two
 * characters.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.ItemTokenPromotionDao;
import com.garbevia.bestring.daos.PromotionDao;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.models.Promotion;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.cashless.CashlessTag;
import com.garbevia.bestring.models.cashless.ItemToken;
import com.garbevia.bestring.models.cashless.OpenLoop;
import com.garbevia.bestring.models.cashless.Patron;
import com.garbevia.bestring.models.cashless.PatronLoadedFunds;
import com.garbevia.bestring.models.cashless.SponsorLoadedFunds;
import com.garbevia.bestring.models.cashlessapp.ItemTokenPromotion;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

@SuppressWarnings("WeakerAccess")
public class CahlessTagDetailsAdapter extends ArrayAdapter<Object> {
    private static final String TAG = CahlessTagDetailsAdapter.class.getName();

    /**
     * Layout inflated for new rows; the same id is also passed to the base adapter.
     */
    private int resourceId;
    /**
     * Read once at construction, so every money value in this adapter is formatted in the cart
     * currency as it was at that moment.
     */
    private MenuCurrency currency;
    /**
     * Promotion names keyed by id, used for sponsor names and tried first for item-token
     * promotions; getView tolerates it being null.
     */
    private Map<Long, Promotion> promotionsMap;
    /**
     * Fallback names for item-token promotions that promotionsMap does not contain.
     */
    private Map<Long, ItemTokenPromotion> itemTokenPromotionsMap;

    public CahlessTagDetailsAdapter(Context context, int resourceId, List<Object> objects) {
        super(context, resourceId, objects);
        this.resourceId = resourceId;
        currency = ShoppingCart.getInstance().getShoppingCartCurrency();

        PromotionDao promotionDao = new PromotionDao(context);
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // With no stored group id this defaults to 0, and both lookups below use that value.
        long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);
        promotionsMap = promotionDao.getPromotionsByLocationGroupIdAsMap(locationGroupId);

        ItemTokenPromotionDao itemTokenPromotionDao = new ItemTokenPromotionDao(context);
        itemTokenPromotionsMap = itemTokenPromotionDao.getPromotionsByLocationGroupIdAsMap(locationGroupId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder bound only when the list has nothing to recycle.
        // Otherwise the holder stored in the tag saves all the view lookups.
        if (convertView == null) {
            //noinspection RedundantCast
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, (ViewGroup) null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object object = getItem(position);
        // Every branch sets the visibility of all six sections because a recycled row may still
        // show the section of the item it displayed before.
        if (object instanceof CashlessTag) {
            holder.cashlessTagView.setVisibility(View.VISIBLE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);
            CashlessTag tag = (CashlessTag) object;
            holder.statusView.setText(tag.getStatus().toString());
            holder.humanReadableNumberView.setText( tag.getHumanReadableNumber());
            // A null or empty pin shows the no-response text. A pin of exactly four digits is
            // taken as plain and masked; matches needs the whole string to fit the pattern, so
            // 1234 is passed to the masked-pin format as 34. Anything else is treated as encrypted
            // and decrypted first.
            if (tag.getPin() == null || tag.getPin().isEmpty()) {
                holder.pinTextView.setText(R.string.text_no_response);
            } else if (tag.getPin().matches("^([0-9]{4})")) {
                holder.pinTextView.setText(getContext().getString(R.string.masked_pin,
                        tag.getPin().substring(tag.getPin().length() - 2)));

            } else {
                try {
                    // A new crypter is built for each pin shown, reading key material from the app
                    // resources under the name keys.
                    Crypter crypter = new Crypter(new AndroidKeyczarReader(
                            getContext().getResources(), "keys"));
                    String pin = crypter.decrypt(tag.getPin());
                    // The decrypted pin follows the same masking: empty gives the no-response
                    // text, two or more characters keep the last two, and a single character is
                    // shown as it is.
                    if (pin.isEmpty()) {
                        holder.pinTextView.setText(R.string.text_no_response);
                    } else if (pin.length() >= 2) {
                        holder.pinTextView.setText(getContext().getString(R.string.masked_pin,
                                pin.substring(pin.length() - 2)));
                    } else {
                        holder.pinTextView.setText(pin);
                    }
                } catch (KeyczarException e) {
                    Log.e(TAG, "Unable to decrypt the pin", e);
                    holder.pinTextView.setText(R.string.error_unable_to_decrypt_pin);
                }
            }
        }  else if (object instanceof Patron) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.VISIBLE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);
            Patron patron = (Patron) object;
            holder.emailTextView.setText(patron.getEmail());
        } else if (object instanceof OpenLoop) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.VISIBLE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);
            OpenLoop openLoop = (OpenLoop) object;
            holder.olStatusTextView.setText(openLoop.getStatus().toString());
        } else if (object instanceof PatronLoadedFunds) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.VISIBLE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);
            PatronLoadedFunds patronLoadedFunds = (PatronLoadedFunds) object;
            // Balances are formatted with the currency fixed at construction.
            holder.plfBalanceTextView.setText(DisplayPriceFormatter.format(patronLoadedFunds.getBalance(), currency));
        } else if (object instanceof SponsorLoadedFunds) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.VISIBLE);
            holder.itemTokenView.setVisibility(View.GONE);
            SponsorLoadedFunds sponsorLoadedFunds = (SponsorLoadedFunds) object;
            // The sponsor id is looked up among the location group's promotions. If the map or the
            // entry is missing, the raw id is shown, so id 42 appears as 42.
            if (promotionsMap != null && promotionsMap.get(sponsorLoadedFunds.getSponsorId()) != null) {
                holder.clsSponsorTextView.setText(promotionsMap.get(sponsorLoadedFunds.getSponsorId()).getName());
            } else {
                holder.clsSponsorTextView.setText(String.valueOf(sponsorLoadedFunds.getSponsorId()));
            }
            holder.clsOriginalAmountTextView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getOriginalAmount(), currency));
            holder.clsBalanceTextView.setText(DisplayPriceFormatter.format(sponsorLoadedFunds.getBalance(), currency));
            // A missing or empty email shows the no-response text rather than a blank cell.
            if (sponsorLoadedFunds.getEmail() == null || sponsorLoadedFunds.getEmail().isEmpty()) {
                holder.clsEmailTextView.setText(R.string.text_no_response);
            } else {
                holder.clsEmailTextView.setText(sponsorLoadedFunds.getEmail());
            }
        } else if (object instanceof ItemToken) {
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.VISIBLE);
            ItemToken itemToken = (ItemToken) object;
            // The promotion name comes from the regular promotions first, then from the item-token
            // promotions, and finally the bare id is shown when neither map knows it.
            if (promotionsMap != null && promotionsMap.get(itemToken.getPromotionId()) != null) {
                holder.cliPromotionTextView.setText(promotionsMap.get(itemToken.getPromotionId()).getName());
            } else if (itemTokenPromotionsMap != null && itemTokenPromotionsMap.get(itemToken.getPromotionId()) != null) {
                holder.cliPromotionTextView.setText(itemTokenPromotionsMap.get(itemToken.getPromotionId()).getName());
            } else {
                holder.cliPromotionTextView.setText(String.valueOf(itemToken.getPromotionId()));
            }
            holder.cliQuantityTextView.setText(String.valueOf(itemToken.getQuantity()));
            if (itemToken.getEmail() == null || itemToken.getEmail().isEmpty()) {
                holder.cliEmailTextView.setText(R.string.text_no_response);
            } else {
                holder.cliEmailTextView.setText(itemToken.getEmail());
            }
        } else {
            // Items of any other type, including null, leave the row with all sections hidden.
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip the id lookups. Binding happens in the
     * constructor through the binding library, which fills every annotated field or fails.
     */
    class ViewHolder {
        @BindView(R.id.cashless_tag) TableLayout cashlessTagView;
        @BindView(R.id.status) TextView statusView;
        @BindView(R.id.human_readable_number) TextView humanReadableNumberView;
        @BindView(R.id.pin) TextView pinTextView;
        @BindView(R.id.patron) TableLayout patronView;
        @BindView(R.id.email) TextView emailTextView;
        @BindView(R.id.open_loop) TableLayout openLoopView;
        @BindView(R.id.ol_status) TextView olStatusTextView;
        @BindView(R.id.patron_loaded_funds) TableLayout patronLoadedFundsView;
        @BindView(R.id.plf_balance) TextView plfBalanceTextView;
        @BindView(R.id.sponsor_loaded_funds) TableLayout sponsorLoadedFundsView;
        @BindView(R.id.cls_sponsor) TextView clsSponsorTextView;
        @BindView(R.id.cls_original_amount) TextView clsOriginalAmountTextView;
        @BindView(R.id.cls_balance) TextView clsBalanceTextView;
        @BindView(R.id.cls_email) TextView clsEmailTextView;
        @BindView(R.id.item_token) TableLayout itemTokenView;
        @BindView(R.id.cli_promotion) TextView cliPromotionTextView;
        @BindView(R.id.cli_quantity) TextView cliQuantityTextView;
        @BindView(R.id.cli_email) TextView cliEmailTextView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

/*
 * Binds a MenuActivity to the views in a given view hierarchy and later undoes that binding, using
 * ButterKnife's helper calls. The constructor looks up each required view by id, stores it in a
 * field of the activity, and for clickable views attaches a debouncing click listener that calls
 * an activity handler. Each clickable view is also kept in a field of this object so that unbind
 * can detach its listener. unbind may be called once after construction; the cleared target makes
 * a second call throw.
 */
package com.garbevia.bestring.activities;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bestring.R;
import com.garbevia.bestring.widgets.AutoResizeTextView;

/**
 * The target is non-null only between construction and unbind, and unbind uses that null as its
 * already-cleared marker.
 */
public class MenuActivity_ViewBinding implements Unbinder {
    private MenuActivity target;

    /**
     * These keep every view that received a listener, including the two clear buttons that have no
     * field on the activity, so unbind can reach each of them.
     */
    private View btnTabView;
    private View btnPayHereView;
    private View btnOrderNoteView;
    private View ibtnOrderNoteView;
    private View btnDiningPreferenceView;
    private View ibtnDiningPreferenceView;
    private View multiProductDiscountPromotionBackButtonView;
    private View btnClearView;
    private View ibtnClearView;

    /**
     * Uses the window's decor view as the search root, so every id below must already be in the
     * activity's window when this runs.
     */
    public MenuActivity_ViewBinding(MenuActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MenuActivity_ViewBinding(final MenuActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent or the view is not of the given class,
        // and the quoted description names the field in that error.
        target.categoriesView = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'categoriesView'", ListView.class);
        target.categoriesPagesView = Utils.findRequiredViewAsType(source, R.id.category_page_list, "field 'categoriesPagesView'", RecyclerView.class);
        target.productsView = Utils.findRequiredViewAsType(source, R.id.product_list, "field 'productsView'", GridView.class);
        target.multiProductDiscountPromotionsView = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_promotion_list, "field 'multiProductDiscountPromotionsView'", GridView.class);
        // The divider is stored as a plain View, so it is looked up without a type check.
        target.multiProductDiscountPromotionDivider = Utils.findRequiredView(source, R.id.multi_product_discount_promotion_divider, "field 'multiProductDiscountPromotionDivider'");
        target.multiProductDiscountPromotionSelectionView = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_promotion_selection, "field 'multiProductDiscountPromotionSelectionView'", LinearLayout.class);

        View view;
        // Lookup and cast are separate here because the same view is both assigned to the activity
        // field and given a listener below.
        view = Utils.findRequiredView(source, R.id.btn_tab, "field 'btnTab' and method 'onTabsClick'");
        target.btnTab = Utils.castView(view, R.id.btn_tab, "field 'btnTab'", Button.class);
        btnTabView = view;
        // The listener captures the final target parameter, not the field, so nulling the field in
        // unbind does not stop it; only removing the listener does.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTabsClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_pay_here, "field 'btnPayHere' and method 'onPayHereClick'");
        target.btnPayHere = Utils.castView(view, R.id.btn_pay_here, "field 'btnPayHere'", LinearLayout.class);
        btnPayHereView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPayHereClick();
            }
        });

        // These two text views show the pay-here summary and get no listener.
        target.payHereItems = Utils.findRequiredViewAsType(source, R.id.btn_pay_here_items, "field 'payHereItems'", TextView.class);
        target.payHereTotal = Utils.findRequiredViewAsType(source, R.id.btn_pay_here_total, "field 'payHereTotal'", TextView.class);

        view = Utils.findRequiredView(source, R.id.btn_order_note, "field 'btnOrderNote' and method 'onOrderNoteClick'");
        target.btnOrderNote = Utils.castView(view, R.id.btn_order_note, "field 'btnOrderNote'", AutoResizeTextView.class);
        btnOrderNoteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOrderNoteClick();
            }
        });

        // The image variant of the order note control routes to the same onOrderNoteClick handler
        // as the text button above.
        view = Utils.findRequiredView(source, R.id.ibtn_order_note, "field 'ibtnOrderNote' and method 'onOrderNoteClick'");
        target.ibtnOrderNote = Utils.castView(view, R.id.ibtn_order_note, "field 'ibtnOrderNote'", ImageView.class);
        ibtnOrderNoteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOrderNoteClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_dining_preference, "field 'btnDiningPreference' and method 'onDiningPreferenceClick'");
        target.btnDiningPreference = Utils.castView(view, R.id.btn_dining_preference, "field 'btnDiningPreference'", Button.class);
        btnDiningPreferenceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDiningPreferenceClick();
            }
        });

        // Unlike the order note pair, the image dining preference control calls its own handler,
        // onIDiningPreferenceClick, not onDiningPreferenceClick.
        view = Utils.findRequiredView(source, R.id.ibtn_dining_preference, "field 'ibtnDiningPreference' and method 'onIDiningPreferenceClick'");
        target.ibtnDiningPreference = Utils.castView(view, R.id.ibtn_dining_preference, "field 'ibtnDiningPreference'", ImageButton.class);
        ibtnDiningPreferenceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIDiningPreferenceClick();
            }
        });

        target.multiProductDiscountPromotionSelectionTitle = Utils.findRequiredViewAsType(source, R.id.multi_product_discount_promotion_selection_title, "field 'multiProductDiscountPromotionSelectionTitle'", TextView.class);

        view = Utils.findRequiredView(source, R.id.multi_product_discount_promotion_back_button, "field 'multiProductDiscountPromotionBackButton' and method 'onMultiProductDiscountPromotionBackClick'");
        target.multiProductDiscountPromotionBackButton = Utils.castView(view, R.id.multi_product_discount_promotion_back_button, "field 'multiProductDiscountPromotionBackButton'", Button.class);
        multiProductDiscountPromotionBackButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMultiProductDiscountPromotionBackClick();
            }
        });

        // Both clear controls bind only a method: the activity has no field for them, so the view
        // exists only in this object's fields.
        view = Utils.findRequiredView(source, R.id.btn_clear, "method 'onClearClick'");
        btnClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearClick();
            }
        });

        // Second clear control, routed to the same onClearClick handler as the first.
        view = Utils.findRequiredView(source, R.id.ibtn_clear, "method 'onClearClick'");
        ibtnClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field nulled first, so a second unbind sees null
        // and fails at the check instead of touching released views.
        MenuActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references leaves the activity holding no views from the unbound
        // hierarchy.
        target.categoriesView = null;
        target.categoriesPagesView = null;
        target.productsView = null;
        target.multiProductDiscountPromotionsView = null;
        target.multiProductDiscountPromotionDivider = null;
        target.multiProductDiscountPromotionSelectionView = null;
        target.btnTab = null;
        target.btnPayHere = null;
        target.payHereItems = null;
        target.payHereTotal = null;
        target.btnOrderNote = null;
        target.ibtnOrderNote = null;
        target.btnDiningPreference = null;
        target.ibtnDiningPreference = null;
        target.multiProductDiscountPromotionSelectionTitle = null;
        target.multiProductDiscountPromotionBackButton = null;

        // Each listener captures the activity, so it is removed from its view before the view
        // reference is dropped. Otherwise a view kept elsewhere could still call into the
        // activity.
        btnTabView.setOnClickListener(null);
        btnTabView = null;
        btnPayHereView.setOnClickListener(null);
        btnPayHereView = null;
        btnOrderNoteView.setOnClickListener(null);
        btnOrderNoteView = null;
        ibtnOrderNoteView.setOnClickListener(null);
        ibtnOrderNoteView = null;
        btnDiningPreferenceView.setOnClickListener(null);
        btnDiningPreferenceView = null;
        ibtnDiningPreferenceView.setOnClickListener(null);
        ibtnDiningPreferenceView = null;
        multiProductDiscountPromotionBackButtonView.setOnClickListener(null);
        multiProductDiscountPromotionBackButtonView = null;
        // The clear views are released last and, having no activity field, are handled only here.
        btnClearView.setOnClickListener(null);
        btnClearView = null;
        ibtnClearView.setOnClickListener(null);
        ibtnClearView = null;
    }
}

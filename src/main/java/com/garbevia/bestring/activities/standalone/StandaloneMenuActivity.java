/*
 * Runs a standalone ordering screen. A category list and a paged product grid add items to the
 * ShoppingCart singleton, a side panel shows the cart totals, and payment is handed to an EMV
 * dialog. Most taps open a dialog, and the activity handles that dialog's callback: it changes the
 * cart, calls notifyDataSetChanged and then updateTotalViews. The processing flag blocks a second
 * product tap, cart edit or checkout while a dialog flow is open, and the callbacks that end those
 * flows clear it. Checkout goes from the proceed button's checks to a confirmation, then the note
 * and email dialog, the EMV dialog, the thank-you dialog, and finally clearing the cart and
 * finishing.
 */
package com.garbevia.bestring.activities.standalone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.ShoppingCartItemAdapter;
import com.garbevia.bestring.adapters.StandaloneCategoryAdapter;
import com.garbevia.bestring.adapters.StandaloneProductAdapter;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.dialogs.EMVDialog;
import com.garbevia.bestring.dialogs.standalone.ChangeQuantityDialog;
import com.garbevia.bestring.dialogs.standalone.ComboDialog;
import com.garbevia.bestring.dialogs.standalone.DiningPreferenceDialog;
import com.garbevia.bestring.dialogs.standalone.EditTipDialog;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.dialogs.standalone.OrderNoteAndEmailDialog;
import com.garbevia.bestring.dialogs.standalone.ThankYouDialog;
import com.garbevia.bestring.enums.DiningPreference;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.FlattenCategory;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.OrderPaymentAnywhereCommerce;
import com.garbevia.bestring.models.Page;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.ShoppingCartItemModifier;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.NetworkUtils;
import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The activity implements every dialog listener, so most dialogs it opens receive `this` and
 * report back to the methods below. Cart-line edits instead use anonymous listeners that capture
 * the edited position.
 */
public class StandaloneMenuActivity extends Activity implements OnPageSelectedListener,
		ShoppingCartItemAdapter.ShoppingCartItemListener, ChangeQuantityDialog.ChangeQuantityListener,
		EditTipDialog.EditTipListener, ComboDialog.ComboDialogListener,
		DiningPreferenceDialog.DiningPreferenceDialogListener, ModifiersDialog.ModifiersDialogListener,
		EMVDialog.EMVDialogListener, ThankYouDialog.ThankYouDialogListener,
		OrderNoteAndEmailDialog.OrderNoteAndEmailDialogListener {

	// ============== UI references ==============

	@BindView(R.id.product_list) GridView productsView;
	/**
	 * Category list. Its adapter calls onPageSelected(Category) when the user picks a category.
	 */
	@BindView(R.id.category_list) ListView categoriesView;
	@BindView(R.id.items_list) ListView itemsListView;
	@BindView(R.id.img_instructions) ImageButton instructionsView;
	@BindView(R.id.page_name) TextView pageNameView;
	/**
	 * Shown only when the selected category has more than one page; see updatePaginationView.
	 */
	@BindView(R.id.pagination) RelativeLayout paginationView;
	@BindView(R.id.btn_page_back) ImageButton btnPageBack;
	@BindView(R.id.btn_page_next) ImageButton btnPageNext;
	// Shopping cart
	@BindView(R.id.subtotal) TextView subtotalView;
	@BindView(R.id.tax) TextView taxView;
	@BindView(R.id.label_tip) TextView labelTipView;
	@BindView(R.id.tip) TextView tipView;
	@BindView(R.id.total) TextView totalView;
	@BindView(R.id.dining_preference) TextView diningPreferenceView;
	/**
	 * Hidden in onCreate when the menu's tip settings are disabled.
	 */
	@BindView(R.id.tip_row) TableRow tipRow;
	// ============== Adapters ==============
	// Items
	private ShoppingCartItemAdapter shoppingCartItemAdapter;
	// Products
	private StandaloneProductAdapter productsAdapter;
	// Category
	private StandaloneCategoryAdapter categoriesAdapter;

	// ============== Properties ==============

	private List<DisplayProduct> displayProducts;
	/**
	 * Holds references to the menu's own Category objects, so a page index set on a category stays
	 * with it when the user switches away and back.
	 */
	private List<Category> categories;

	/**
	 * The category whose selectedPageIndex drives the grid contents and the back and next buttons.
	 */
	private Category selectedCategory;
	/**
	 * Set by onShoppingCartItemQuantityClick and read later by onQuantityChanged, because the
	 * quantity dialog's callback does not pass the position back.
	 */
	private int shoppingCartItemsIndex;

	/**
	 * Built in onOrderNoteAndEmailEntered from the cart totals and passed to the EMV dialog.
	 */
	private OrderPayment tempPayment;

	/**
	 * Guard flag. Set true when a product, cart-line or proceed flow starts, and reset by
	 * whichever callback ends that flow.
	 */
	private boolean processing;
	/**
	 * The product tapped while the modifiers dialog is open. onModifierAccepted and
	 * onModifiersCancelled use it and then set it back to null.
	 */
	private DisplayProduct selectedDisplayProduct;

	/**
	 * Taken from the launching intent. When the extra is missing it is null, and the label falls
	 * back to dine-in.
	 */
	private DiningPreference selectedDiningPreference;


	// ============== Activity life cycle ==========

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// The order of steps matters: views must be bound before updatePaginationView and
		// updateTotalViews touch them, and the cart must be cleared before its item list is handed
		// to the adapter.
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_standalone_menu );
		ButterKnife.bind( this );
		// set flag to keep screen on
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		// clear shopping cart
		ShoppingCart.getInstance().clear();
		// Requires the menu to have at least one category, and that category at least one page, or
		// the get(0) calls below throw.
		categories = new ArrayList<Category>();
		categories.addAll( ShoppingCart.getInstance().getMenu().getCategories() );
		// just to show first item selected on first page
		selectedCategory = categories.get( 0 );
		// Resets the shared category to its first page so that an index left on it earlier does
		// not carry over into the grid.
		selectedCategory.setSelectedPageIndex( 0 );
		// Must run after selectedCategory is set, because it reads that category's pages and
		// index.
		updatePaginationView();
		// The third argument registers this activity as the OnPageSelectedListener for category
		// taps.
		categoriesAdapter = new StandaloneCategoryAdapter( this, categories, this );
		categoriesView.setAdapter( categoriesAdapter );
		// location group
		final SharedPreferences sharedPref = getSharedPreferences( "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY",
				Context.MODE_PRIVATE );
		// Looks up the location group with an example that has only the id set. The id comes from
		// preferences, and 0 is used when none is stored.
		final LocationGroupDao locationGroupDao = new LocationGroupDao( StandaloneMenuActivity.this );
		LocationGroup example = new LocationGroup();
		example.setId( sharedPref.getLong( "com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0 ) );
		LocationGroup locationGroup = locationGroupDao.findOneByExample( example );
		// The default cash discount label is replaced only when the group is found and its custom
		// display name is enabled.
		String cashDiscountName = getString( R.string.discount_type_cash_discount );
		if ( locationGroup != null && locationGroup.isCashDiscountDisplayNameEnabled() ) {
			cashDiscountName = locationGroup.getCashDiscountDisplayName();
		}
		// shopping cart
		shoppingCartItemAdapter = new ShoppingCartItemAdapter( this, R.layout.item_standalone_shopping_cart,
				ShoppingCart.getInstance().getShoppingCartItems(), cashDiscountName, ShoppingCartItemAdapter.ViewType.STANDALONE_VIEW, this );
		// The adapter redraws the cart lines whenever notifyDataSetChanged is called after a cart
		// change.
		itemsListView.setAdapter( shoppingCartItemAdapter );
		// display products of the first page of the first category
		displayProducts = new ArrayList<DisplayProduct>();
		// Reads the same first category and page that selectedCategory was just set to, so the
		// grid and the pagination bar agree.
		displayProducts.addAll( ShoppingCart.getInstance().getMenu().getCategories().get( 0 ).getPages().get( 0 ).getDisplayProducts() );
		productsAdapter = new StandaloneProductAdapter( this, displayProducts );
		productsView.setAdapter( productsAdapter );
		// processing is set before branching. Only the plain regular-product branch clears it
		// right away; the modifiers and combo branches leave it set until their dialog callbacks
		// run.
		productsView.setOnItemClickListener( ( parent, view, position, id ) -> {
			if ( !processing ) {
				processing = true;
				DisplayProduct displayProduct = displayProducts.get( position );
				// verify if is a regular product with modifiers
				if ( displayProduct.getProduct().getProductClass() == ProductClass.REGULAR && displayProduct.getProduct().getModifiers() != null && displayProduct.getProduct()
						.getModifiers().size() > 0 ) {
					// set selected item
					selectedDisplayProduct = displayProduct;
					// dialog with modifiers
					ModifiersDialog.ModifiersDialogListener listener = StandaloneMenuActivity.this;
					// A null preselection opens the dialog empty. The result comes back to
					// onModifierAccepted or onModifiersCancelled on this activity.
					ModifiersDialog modifiersDialog = ModifiersDialog.newInstance( displayProduct.getProduct().getDisplayName(),
							(ArrayList<Modifier>) displayProduct.getProduct().getModifiers(), null, /* No selected modifiers */listener );
					modifiersDialog.show( getFragmentManager(), "ModifiersDialog" );
				}
				// regular products
				else if ( displayProduct.getProduct().getProductClass() == ProductClass.REGULAR ) {
					// The display counter goes up once per unit added. onQuantityChanged later
					// adjusts it by the difference.
					displayProduct.setCounter( displayProduct.getCounter() + 1 );
					ShoppingCart.getInstance().addProductItem( displayProducts.get( position ) );
					shoppingCartItemAdapter.notifyDataSetChanged();
					updateTotalViews();
					// allow select another product
					processing = false;
				}
				// combo products
				else if ( displayProduct.getProduct().getProductClass() == ProductClass.COMBO ) {
					// show combo dialog
					final ComboDialog.ComboDialogListener listener = StandaloneMenuActivity.this;
					// The filled-in combo comes back to onComboSelected, or onComboCancelled, on
					// this activity.
					ComboDialog comboDialog = ComboDialog.newInstance( displayProduct, listener );
					comboDialog.show( getFragmentManager(), "ComboDialog" );
				}
			}
		} );
		// dining preference
		selectedDiningPreference = (DiningPreference) getIntent().getSerializableExtra( "com.garbevia.bestring.extra.DINING_PREFERENCE" );
		if ( selectedDiningPreference == DiningPreference.TO_GO ) {
			diningPreferenceView.setText( R.string.btn_to_go );
		}
		else {
			diningPreferenceView.setText( R.string.btn_dine_in );
		}
		// tip configuration
		int[] intArray = ShoppingCart.getInstance().getMenu().getTipSettings().getPercentageValues();
		ShoppingCart.getInstance().setFixedTipPercentage( maxValue( intArray ) );
		if ( ShoppingCart.getInstance().getMenu().getTipSettings().isEnabled() ) {
			ShoppingCart.getInstance().setFixedTipEnabled( true );
			ShoppingCart.getInstance().setFixedTipDisabledByManager( false );
			// Math.round turns the stored double into a whole number for the label, so 20.0
			// displays as 20.
			labelTipView.setText( getString( R.string.label_standalone_tip, Math.round( ShoppingCart.getInstance().getFixedTipPercentage() ) ) );
			tipRow.setVisibility( View.VISIBLE );
		}
		else {
			// With tips disabled, the percentage is zeroed and the tip row is hidden. The manager
			// flag is still cleared so updateTotalViews shows the percentage label.
			ShoppingCart.getInstance().setFixedTipEnabled( false );
			ShoppingCart.getInstance().setFixedTipDisabledByManager( false );
			ShoppingCart.getInstance().setFixedTipPercentage( 0.0 );
			tipRow.setVisibility( View.GONE );
		}
		// refresh view
		updateTotalViews();
	}

	/**
	 * Boxes the values into a list so Collections.max can pick the largest. For example, {15, 20,
	 * 18} gives 20 and {-5} gives -5.
	 */
	public int maxValue( int[] intArray ) {
		// With no values configured the largest is 0.
		if ( intArray == null || intArray.length == 0 ) {
			return 0;
		}
		List<Integer> list = new ArrayList<Integer>();
		for ( int value : intArray ) {
			list.add( value );
		}
		return Collections.max( list );
	}

	/**
	 * The back key goes through the cancel-order confirmation, so the cart is cleared only if the
	 * user confirms.
	 */
	@Override
	public void onBackPressed() {
		onCancelOrderClick();
	}

	@Override
	protected void onResume() {
		// Refreshes the card reader state every time the screen returns to the foreground.
		super.onResume();
		// refresh EMV device info (if needed)
		FCSDeviceManager.refresh( "StandaloneMenuActivity_onResume" );
	}

	// ============== OnPageSelectedListener implementation ==============

	@Override
	public void onPageSelected( Category selectedCategory ) {
		// refresh list
		this.selectedCategory = selectedCategory;
		// Reloads the grid from the chosen category's own selectedPageIndex, so returning to a
		// category reopens the page it was left on.
		categoriesAdapter.notifyDataSetChanged();
		// pagination
		displayProducts.clear();
		displayProducts.addAll( selectedCategory.getPages().get( selectedCategory.getSelectedPageIndex() ).getDisplayProducts() );
		// notify adapter
		productsAdapter.notifyDataSetChanged();
		// update pagination
		updatePaginationView();
	}

	/**
	 * Required by the interface. This screen uses only plain categories.
	 */
	@Override
	public void onPageSelected( FlattenCategory selectedCategory ) {
		// nothing to do with flatten categories
	}

	// ============== ShoppingCartItemListener implementation ==============

	@Override
	public void onShoppingCartItemQuantityClick( int position ) {
		// The position is kept in a field because onQuantityChanged needs it later.
		this.shoppingCartItemsIndex = position;
		// get selected item
		ShoppingCartItem selectedShoppingCartItem = ShoppingCart.getInstance().getShoppingCartItems().get( position );
		// show dialog
		ChangeQuantityDialog.ChangeQuantityListener listener = StandaloneMenuActivity.this;
		// The dialog starts from the line's current quantity.
		ChangeQuantityDialog changeQuantityDialog = ChangeQuantityDialog.newInstance( selectedShoppingCartItem.getQuantity(), listener );
		changeQuantityDialog.show( getFragmentManager(), "ChangeQuantityDialog" );
	}

	@Override
	public void onShoppingCartItemClick( int position ) {
		// Combos reopen the combo dialog prefilled with their choices, and products with modifiers
		// reopen the modifiers dialog. Any other line just releases the guard.
		if ( !processing ) {
			processing = true;
			ShoppingCartItem selectedItem = ShoppingCart.getInstance().getShoppingCartItems().get( position );
			// Edit item if required
			if ( selectedItem.getProduct().getProductClass() == ProductClass.COMBO ) {
				// Fetches the menu's shared DisplayProduct for this product id. Its ComboSelection
				// objects are changed here to prefill the dialog and are cleared again after a
				// selection.
				DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get( selectedItem.getProduct().getId() );
				// mark as selected the products and modifiers that were previous selected
				for ( int i = 0; i < selectedItem.getSubShoppingCartItems().size(); i++ ) {
					// Sub-items are matched to combo selections by position: the i-th sub-item
					// fills the i-th selection.
					ComboSelection comboSelection = displayProduct.getProduct().getSelections().get( i );
					SubShoppingCartItem comboProduct = selectedItem.getSubShoppingCartItems().get( i );
					comboSelection.setSelectedProduct( comboProduct.getProduct() );
					if ( comboProduct.getModifiers() != null ) {
						// A fresh list is used so that adding to it does not alter the cart line's
						// own modifier list.
						comboSelection.getSelectedProduct().setSelectedModifiers( new ArrayList<Modifier>() );
						comboSelection.getSelectedProduct().getSelectedModifiers().addAll( comboProduct.getModifiersList() );
					}
				}
				// show combo dialog
				ComboDialog comboDialog = ComboDialog.newInstance( displayProduct, new ComboDialog.ComboDialogListener() {

					@Override
					public void onComboSelected( DisplayProduct completedProduct ) {
						// refresh list of subproducts
						selectedItem.getSubShoppingCartItems().clear();
						for ( ComboSelection comboSelection : completedProduct.getProduct().getSelections() ) {
							if ( comboSelection.getSelectedProduct() != null ) {
								// Sub-items use the combo's tax rate, and their modifiers use the
								// edited line's product tax rate.
								SubShoppingCartItem subItem = new SubShoppingCartItem( completedProduct.getProduct().getTaxRate() );
								subItem.setProduct( comboSelection.getSelectedProduct() );
								// process sub product modifiers
								if ( comboSelection.getSelectedProduct().getSelectedModifiers() != null ) {
									for ( Modifier modifier : comboSelection.getSelectedProduct().getSelectedModifiers() ) {
										subItem.getModifiers().add( new ShoppingCartItemModifier( modifier, selectedItem.getProduct().getTaxRate() ) );
									}
								}
								selectedItem.getSubShoppingCartItems().add( subItem );
							}
						}
						// verify if resulting in a repeated item
						ShoppingCartItem anotherItem = null;
						for ( int i = 0; i < ShoppingCart.getInstance().getShoppingCartItems().size(); i++ ) {
							if ( i != position ) {
								ShoppingCartItem tempItem = ShoppingCart.getInstance().getShoppingCartItems().get( i );
								if ( selectedItem.equals( tempItem ) ) {
									// repeated
									anotherItem = tempItem;
									break;
								}
							}
						}
						if ( anotherItem != null ) {
							// update quantity and remove current selected item
							anotherItem.setQuantity( anotherItem.getQuantity() + selectedItem.getQuantity() );
							anotherItem.getAddingTimestamps().addAll( selectedItem.getAddingTimestamps() );
							ShoppingCart.getInstance().getShoppingCartItems().remove( position );
						}
						else {
							// recalculate final price
							selectedItem.recalculateFinalPrice();
						}
						// notify changes
						shoppingCartItemAdapter.notifyDataSetChanged();
						updateTotalViews();
						// reset selected combos
						for ( ComboSelection comboSelection : completedProduct.getProduct().getSelections() ) {
							if ( comboSelection.getSelectedProduct() != null ) {
								comboSelection.getSelectedProduct().setSelectedModifiers( null );
							}
							comboSelection.setSelectedProduct( null );
						}
						processing = false;
					}

					@Override
					public void onComboCancelled() {
						// Cancelling leaves the cart line as it was.
						processing = false;
					}

				} );
				comboDialog.show( getFragmentManager(), "ComboDialog" );
			}
			// Edit item modifiers if required
			else if ( selectedItem.getProduct().getModifiers() != null && selectedItem.getProduct().getModifiers().size() > 0 ) {
				// show modifiers dialog
				ModifiersDialog modifiersDialog = ModifiersDialog.newInstance( selectedItem.getProduct().getDisplayName(),
						(ArrayList<Modifier>) selectedItem.getProduct().getModifiers(),
						selectedItem.getModifiers() != null ? selectedItem.getModifiersList() : null, new ModifiersDialog.ModifiersDialogListener() {

							@Override
							public void onModifiersCancelled() {
								processing = false;
							}

							@Override
							public void onModifierAccepted( ArrayList<Modifier> selectedModifiers ) {
								// Re-reads the line at the captured position and replaces its
								// modifiers with the accepted set. The merge logic after this
								// mirrors the combo case.
								ShoppingCartItem selectedItem = ShoppingCart.getInstance().getShoppingCartItems().get( position );
								selectedItem.getModifiers().clear();
								for ( Modifier modifier : selectedModifiers ) {
									selectedItem.getModifiers().add( new ShoppingCartItemModifier( modifier, selectedItem.getProduct().getTaxRate() ) );
								}
								// verify if resulting in a repeated item
								ShoppingCartItem anotherItem = null;
								for ( int i = 0; i < ShoppingCart.getInstance().getShoppingCartItems().size(); i++ ) {
									if ( i != position ) {
										ShoppingCartItem tempItem = ShoppingCart.getInstance().getShoppingCartItems().get( i );
										if ( selectedItem.equals( tempItem ) ) {
											// repeated
											anotherItem = tempItem;
											break;
										}
									}
								}
								if ( anotherItem != null ) {
									// update quantity and remove current selected item
									anotherItem.setQuantity( anotherItem.getQuantity() + selectedItem.getQuantity() );
									anotherItem.getAddingTimestamps().addAll( selectedItem.getAddingTimestamps() );
									ShoppingCart.getInstance().getShoppingCartItems().remove( position );
								}
								else {
									// recalculate final price
									selectedItem.recalculateFinalPrice();
								}
								// notify changes
								shoppingCartItemAdapter.notifyDataSetChanged();
								updateTotalViews();
								processing = false;
							}
						} );
				// show dialog
				modifiersDialog.show( getFragmentManager(), "ModifiersDialog" );
			}
			else {
				// allow select another product
				processing = false;
			}
		}
	}

	// ============== ChangeQuantityListener implementation ==============

	@Override
	public void onQuantityChanged( int newQuantity ) {
		// Works on the line whose position onShoppingCartItemQuantityClick stored. The display
		// counter moves by the difference, so going from 2 to 5 adds 3 and going to 0 subtracts
		// the old quantity.
		ShoppingCartItem selectedShoppingCartItem = ShoppingCart.getInstance().getShoppingCartItems().get( shoppingCartItemsIndex );
		DisplayProduct displayProduct = ShoppingCart.getInstance().getMenu().getProductMap().get( selectedShoppingCartItem.getProduct().getId() );
		int difference = newQuantity - selectedShoppingCartItem.getQuantity();
		displayProduct.setCounter( displayProduct.getCounter() + difference );
		// update quantity
		selectedShoppingCartItem.setQuantity( newQuantity );
		// remove or add from shopping cart if needed
		if ( newQuantity == 0 ) {
			// A quantity of zero removes the line instead of keeping an empty entry.
			ShoppingCart.getInstance().getShoppingCartItems().remove( shoppingCartItemsIndex );
		}
		else {
			// Keeps one adding timestamp per unit. Growing appends the current time for each new
			// unit; shrinking keeps the earliest ones, so 3 timestamps cut to quantity 1 keeps the
			// first.
			if ( newQuantity > selectedShoppingCartItem.getAddingTimestamps().size() ) {
				for ( int i = selectedShoppingCartItem.getAddingTimestamps().size(); i < newQuantity; i++ ) {
					selectedShoppingCartItem.getAddingTimestamps().add( Calendar.getInstance().getTimeInMillis() );
				}
			}
			else if ( newQuantity < selectedShoppingCartItem.getAddingTimestamps().size() ) {
				// The subList view is copied into a new ArrayList before it is stored.
				selectedShoppingCartItem.setAddingTimestamps( new ArrayList<Long>( selectedShoppingCartItem.getAddingTimestamps().subList( 0, newQuantity ) ) );
			}
		}
		// notify
		shoppingCartItemAdapter.notifyDataSetChanged();
		updateTotalViews();
	}

	// ============== EditTipListener implementation ==============

	@Override
	public void onTipChanged() {
		// The tip dialog updates the cart itself, so only the totals need redrawing.
		updateTotalViews();
	}

	// ============== ComboDialogListener implementation ==============

	@Override
	public void onComboSelected( DisplayProduct displayProduct ) {
		// Called for a new combo picked from the grid. The cart item is built from the shared
		// product's current selections, which are cleared only after the add.
		ShoppingCart.getInstance().addProductItem( displayProduct );
		shoppingCartItemAdapter.notifyDataSetChanged();
		updateTotalViews();
		// reset selected combos
		for ( ComboSelection comboSelection : displayProduct.getProduct().getSelections() ) {
			if ( comboSelection.getSelectedProduct() != null ) {
				comboSelection.getSelectedProduct().setSelectedModifiers( null );
			}
			comboSelection.setSelectedProduct( null );
		}
		// allow select another product
		processing = false;
	}

	@Override
	public void onComboCancelled() {
		// allow select another product
		processing = false;
	}

	// ============== DiningPreferenceDialogListener implementation ==============

	@Override
	public void onDiningPreferenceChanged( DiningPreference diningPreference ) {
		// Stores the choice and updates the label. It is sent to the EMV dialog at checkout.
		this.selectedDiningPreference = diningPreference;
		if ( diningPreference == DiningPreference.TO_GO ) {
			diningPreferenceView.setText( R.string.btn_to_go );
		}
		else {
			diningPreferenceView.setText( R.string.btn_dine_in );
		}
	}

	// ============== ModifiersDialogListener implementation ==============

	@Override
	public void onModifiersCancelled() {
		// add selected item to shopping cart
		selectedDisplayProduct.setCounter( selectedDisplayProduct.getCounter() + 1 );
		// Cancelling the modifiers dialog still adds the product, without modifiers, and counts
		// it.
		ShoppingCart.getInstance().addProductItem( selectedDisplayProduct );
		shoppingCartItemAdapter.notifyDataSetChanged();
		updateTotalViews();
		// allow select another product
		selectedDisplayProduct = null;
		processing = false;
	}

	@Override
	public void onModifierAccepted( ArrayList<Modifier> selectedModifiers ) {
		// apply changes to modifiers and add selected item to shopping cart
		selectedDisplayProduct.getProduct().setSelectedModifiers( selectedModifiers );
		// The accepted modifiers are set on the shared product before addProductItem so the new
		// line picks them up. They are cleared right after so the next tap on this product starts
		// with none.
		selectedDisplayProduct.setCounter( selectedDisplayProduct.getCounter() + 1 );
		ShoppingCart.getInstance().addProductItem( selectedDisplayProduct );
		// allow select another product
		selectedDisplayProduct.getProduct().setSelectedModifiers( null );
		selectedDisplayProduct = null;
		shoppingCartItemAdapter.notifyDataSetChanged();
		updateTotalViews();
		processing = false;
	}

	// ============== EMVDialogListener implementation ==============

	@Override
	public void onEMVOrderApproved( Order processedOrder ) {
		// show thank you dialog
		ThankYouDialog thankYouDialog = ThankYouDialog.newInstance( processedOrder );
		// processing stays set while the thank-you dialog is shown. Dismissing it clears the cart
		// and finishes the activity.
		thankYouDialog.show( getFragmentManager(), "ThankYouDialog" );
	}

	/**
	 * Releases the guard so the user can keep editing the order or try to pay again.
	 */
	@Override
	public void onEMVCancelled( String source ) {
		// no order approved, noop
		processing = false;
	}

	/**
	 * Clears the cart and leaves the screen rather than staying on an empty order.
	 */
	@Override
	public void onEMVOrderEmpty() {
		// clean shopping cart and close
		ShoppingCart.getInstance().clear();
		finish();
	}

	// ============= ThankYouDialogListener implementation ==============

	@Override
	public void onThankYouDialogDismissed() {
		// clean shopping cart
		ShoppingCart.getInstance().clear();
		// finish
		finish();
	}

	// ============ OrderNoteAndEmailDialogListener implementation =========

	@Override
	public void onOrderNoteAndEmailEntered( String newNote, String email ) {
		// set order name
		ShoppingCart.getInstance().setOrderNote( newNote );
		// build a temporary payment with the cart totals
		tempPayment = new OrderPaymentAnywhereCommerce();
		// Amounts are read from the cart at this moment, after the note is set and before the EMV
		// dialog opens.
		tempPayment.setTip( ShoppingCart.getInstance().getTip() );
		tempPayment.setAmountBeforeTip( ShoppingCart.getInstance().getTotalWithoutTip() );
		tempPayment.setAmount( ShoppingCart.getInstance().getGrandTotalWithTip() );
		// The payment type is fixed to a chip card payment for this flow.
		tempPayment.setType( TenderType.CREDIT_DIP );
		tempPayment.setEmail( email );
		// process standalone EMV
		EMVDialog emvDialog = EMVDialog.newInstance(
				ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled(),
				ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getChip().isLocallyEnabled( this ),
				ShoppingCart.getInstance().getTip(), tempPayment, new ArrayList<>(), EMVDialog.FlowType.STANDALONE );
		// The dining preference is passed to the dialog separately, since the payment object does
		// not carry it.
		emvDialog.setDiningPreference( this.selectedDiningPreference );
		emvDialog.show( getFragmentManager(), "EMVDialog" );
	}

	// ============== UI actions ==============

	@OnClick(R.id.img_instructions)
	void onInstructionsClick() {
		// Tapping the instructions image hides it. The info button below shows it again.
		instructionsView.setVisibility( View.GONE );
	}

	@OnClick(R.id.img_show_info)
	void onShowInfoClick() {
		instructionsView.setVisibility( View.VISIBLE );
	}

	/**
	 * Next is enabled only when the current page is not the last one (see updatePaginationView),
	 * so the incremented index stays in range. The index must change before updatePaginationView
	 * reads it.
	 */
	@OnClick(R.id.btn_page_next)
	void onPageNextClick() {
		// enable back button
		btnPageBack.setEnabled( true );
		// go to next page
		selectedCategory.setSelectedPageIndex( selectedCategory.getSelectedPageIndex() + 1 );
		// pagination
		updatePaginationView();
		displayProducts.clear();
		displayProducts.addAll( selectedCategory.getPages().get( selectedCategory.getSelectedPageIndex() ).getDisplayProducts() );
		// notify adapter
		productsAdapter.notifyDataSetChanged();
	}

	/**
	 * Back is enabled only when the current page is past the first, so the index never drops below
	 * 0.
	 */
	@OnClick(R.id.btn_page_back)
	void onPageBackClick() {
		// enable next button
		btnPageNext.setEnabled( true );
		// return to previous page
		selectedCategory.setSelectedPageIndex( selectedCategory.getSelectedPageIndex() - 1 );
		// pagination
		updatePaginationView();
		displayProducts.clear();
		displayProducts.addAll( selectedCategory.getPages().get( selectedCategory.getSelectedPageIndex() ).getDisplayProducts() );
		productsAdapter.notifyDataSetChanged();
	}

	/**
	 * The cart is cleared and the screen closed only when the user confirms. Choosing no does
	 * nothing.
	 */
	@OnClick(R.id.btn_cancel_order)
	void onCancelOrderClick() {
		// show confirmation dialog
		DialogHelper.showAlertDialog( this, getString( R.string.dlg_msg_cancel_order ), R.string.dlg_title_cancel_order, ( dialog, position ) -> {
			// clean shopping cart
			ShoppingCart.getInstance().clear();
			// finish
			finish();
		}, R.string.btn_yes, ( dialog, position ) -> {/* Noop */}, R.string.btn_no );
	}

	/**
	 * The result arrives in onDiningPreferenceChanged.
	 */
	@OnClick(R.id.dining_preference)
	void onDiningPreferenceClick() {
		// show dialog
		DiningPreferenceDialog diningPreferenceDialog = DiningPreferenceDialog.newInstance( StandaloneMenuActivity.this );
		diningPreferenceDialog.show( getFragmentManager(), "DiningPreferenceDialog" );
	}

	/**
	 * The result arrives in onTipChanged.
	 */
	@OnClick(R.id.btn_edit_tip)
	void onEditTipClick() {
		// show edit tip dialog
		EditTipDialog.EditTipListener dialogListener = StandaloneMenuActivity.this;
		EditTipDialog dialog = EditTipDialog.newInstance( ShoppingCart.getInstance().getMenu().getTipSettings(), dialogListener );
		dialog.show( getFragmentManager(), "EditTipDialog" );
	}

	/**
	 * The checks run in order: positive total, card tender enabled, reader connected with a valid
	 * key, then network. Each failure shows an alert whose OK button clears processing. After
	 * confirmation, processing stays set through the note and EMV dialogs.
	 */
	@OnClick(R.id.btn_proceed)
	void onProceedToPaymentClick() {
		if ( !processing ) {
			processing = true;
			// compareTo ignores scale, so a total of 0.00 counts as zero and simply releases the
			// guard.
			if ( ShoppingCart.getInstance().getGrandTotalWithTip().compareTo( BigDecimal.ZERO ) > 0 ) {
				// verify if credit card payments are enabled
				if ( !ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getChip().isEnabled()
						&& !ShoppingCart.getInstance().getMenu().getTenderTypes().getCredit().getSwipe().isEnabled() ) {
					// This alert appears only when both chip and swipe tenders are disabled.
					DialogHelper.showOKAlert( this, R.string.dlg_msg_credit_card_payments_disabled, R.string.dlg_title_credit_card_payments_disabled,
							( dialog, position ) -> {
								processing = false;
							} );
				}
				// card reader not connected or without a valid key
				else if ( !EmvSwipeReader.isConnected() || !EmvSwipeReader.isValidKey() ) {
					// refresh walker information
					FCSDeviceManager.refresh( "StandaloneMenuActivity_onProceedToPaymentClick" );
					// sorry but you cant continue with credit card payment
					DialogHelper.showOKAlert( this, R.string.dlg_msg_walker_not_connected, R.string.dlg_title_credit_card_payments_disabled,
							( dialog, position ) -> {
								processing = false;
							} );
				}
				// verify network connection
				else if ( !NetworkUtils.hasNetworkConnection( this ) ) {
					// unable to process order
					DialogHelper.showOKAlert( this, R.string.dlg_msg_wifi_not_available, R.string.title_error_no_connection, ( dialog, position ) -> {
						processing = false;
					} );
				}
				else {
					// confirm before finishing order
					DialogHelper.showOKCancelAlert( this, R.string.dlg_msg_proceed_to_payment, 0, ( dialog, position ) -> {
						// show note and email dialog
						OrderNoteAndEmailDialog orderNoteDialog = OrderNoteAndEmailDialog.newInstance();
						orderNoteDialog.show( getFragmentManager(), "OrderNoteAndEmailDialog" );
					}, ( dialog, position ) -> {
						processing = false;
					} );
				}
			}
			else {
				// allow select another product
				processing = false;
			}
		}
	}

	/**
	 * Shows pagination only for categories with more than one page. With 3 pages, index 0 disables
	 * back, index 2 disables next, and index 1 enables both.
	 */
	private void updatePaginationView() {
		// verify if has more than one page
		if ( selectedCategory.getPages().size() > 1 ) {
			paginationView.setVisibility( View.VISIBLE );
			pageNameView.setText( selectedCategory.getPages().get( selectedCategory.getSelectedPageIndex() ).getName() );
			// verify buttons enable/disable
			if ( selectedCategory.getSelectedPageIndex() == 0 ) {
				// disable back button
				btnPageBack.setEnabled( false );
				btnPageNext.setEnabled( true );
			}
			else if ( selectedCategory.getSelectedPageIndex() + 1 == selectedCategory.getPages().size() ) {
				// disable next
				btnPageBack.setEnabled( true );
				btnPageNext.setEnabled( false );
			}
			else {
				btnPageBack.setEnabled( true );
				btnPageNext.setEnabled( true );
			}
		}
		else {
			paginationView.setVisibility( View.GONE );
			pageNameView.setText( "" );
		}
	}

	/**
	 * Redraws every total from the cart in the menu's currency. The tip label shows the fixed
	 * percentage unless a manager has disabled the fixed tip.
	 */
	protected void updateTotalViews() {
		subtotalView.setText( DisplayPriceFormatter.format( ShoppingCart.getInstance().getItemsTotal(), ShoppingCart.getInstance().getMenu().getCurrency() ) );
		taxView.setText( DisplayPriceFormatter.format( ShoppingCart.getInstance().getTaxesTotal(), ShoppingCart.getInstance().getMenu().getCurrency() ) );
		tipView.setText( DisplayPriceFormatter.format( ShoppingCart.getInstance().getTip(), ShoppingCart.getInstance().getMenu().getCurrency() ) );
		totalView.setText( DisplayPriceFormatter.format( ShoppingCart.getInstance().getGrandTotalWithTip(), ShoppingCart.getInstance().getMenu().getCurrency() ) );
		if ( ShoppingCart.getInstance().isFixedTipDisabledByManager() ) {
			labelTipView.setText( R.string.label_tip );
		}
		else {
			labelTipView.setText( getString( R.string.label_standalone_tip, Math.round( ShoppingCart.getInstance().getFixedTipPercentage() ) ) );
		}
	}

}

package com.garbevia.tools.devices.impl;

import android.util.Log;

import com.bbpos.bbdevice.BBDeviceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State machine for managing EMV reader lifecycle and events from BBPOS SDK.
 * Listeners and transaction context are shared by all instances.
 * <p>
 * Handles all events from BBPOS SDK and manages state transitions based on:
 * 1. Current state
 * 2. Event received
 * 3. Event data
 */
public final class EmvReaderStateMachine {

    /**
     * Shared by every instance through setLogger; when null, transitions and events are only
     * written to the Android log.
     */
    private static final String TAG = EmvReaderStateMachine.class.getName();
    private static EmvSwipeReader.LogConsumer logger;

    /**
     * Sets the logger used for Firebase logging
     */
    public static void setLogger(EmvSwipeReader.LogConsumer logConsumer) {
        logger = logConsumer;
    }
    
    // Transaction context - shared data structure to pass information between states
    public static class TransactionContext {
        public String amount;
        public String currencyCode;
        public Object cardType;
        public Boolean isSwipeEnabled;
        public Boolean isChipEnabled;
        public Boolean isContactlessEnabled;
        public String tlvData; // EMV TLV data for online process
        public String batchData;
        public Object result;
        public String errorMessage;
        
        /**
         * Clears every field, including result and errorMessage. processEvent calls this before
         * listeners are notified of a return to READY or DISCONNECTED, so those listeners must use
         * the callback argument and not this context.
         */
        public void reset() {
            amount = null;
            currencyCode = null;
            cardType = null;
            isSwipeEnabled = null;
            isChipEnabled = null;
            isContactlessEnabled = null;
            tlvData = null;
            batchData = null;
            result = null;
            errorMessage = null;
        }
    }
    
    // State machine listeners
    private static final java.util.List<StateChangeListener> listeners =
            new java.util.ArrayList<>();


    /**
     * A single static context shared by all instances. A reset caused by any instance clears the
     * data every other instance sees.
     */
    private static final TransactionContext context = new TransactionContext();

    /**
     * Returns the live shared object, not a copy. Fields read later can be cleared by a concurrent
     * processEvent.
     */
    public static synchronized TransactionContext getContext() {
        return context;
    }

    public static synchronized void addListener(StateChangeListener listener) {
        // Null is ignored, and a listener already present is not added twice, so each listener
        // gets at most one call per notification.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public static synchronized void removeListener(StateChangeListener listener) {
        listeners.remove(listener);
    }
    
    // Deprecated - use addListener instead
    @Deprecated
    public static synchronized void setListener(StateChangeListener listener) {
        // Drops every listener registered through addListener, not only one set earlier with this
        // method.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * State change listener callback interface
     */
    public interface StateChangeListener {
        /**
         * Called when state changes
         * @param oldState Previous state
         * @param newState New state
         * @param event Event that triggered the change
         */
        void onStateChanged(State oldState, State newState, Event event);
        
        /**
         * Called when a transaction completes (transitions from a transaction state to READY)
         * @param result Transaction result object
         */
        void onTransactionComplete(Object result);
        
        /**
         * Called when an error occurs (transitions to ERROR)
         * @param errorMessage Error message or object
         */
        void onError(Object errorMessage);
    }

    public enum State {
        /**
         * Initial state - device is disconnected
         */
        DISCONNECTED,

        /**
         * Waiting for USB detached
         * Entered on REQUEST_USB_STOP or RECEIVED_USB_DETACHED
         */
        USB_DETACHING,

        /**
         * Waiting for USB to be started via start().
         * Only when REQUEST_USB_START event is received
         */
        WAITING_USB_START,

        /**
         * Waiting for getDeviceInfo() result
         * Only when RECEIVED_DEVICE_INFO event is received
         */
        WAITING_DEVICE_INFO,

        /**
         * Device is ready to accept commands
         */
        READY,

        /**
         * Waiting for checkCard() result
         */
        WAITING_CHECK_CARD,

        /**
         * Waiting for startEmv() to be called.
         */
        WAITING_EMV_START,

        /**
         * Waiting for setAmount() to be called.
         * If this state is cancelled, it will transition to READY
         */
        WAITING_SET_AMOUNT,

        /**
         * Waiting for something to happen to perform the right action
         */
        WAITING_EMV_LISTEN,

        /**
         * Waiting for the card to be swiped, inserted or tapped
         */
        WAITING_SWIPE_OR_INSERT_OR_TAP,

        /**
         * Processing transaction
         */
        WAITING_PROCESSING,

        /**
         * Authorizing transaction
         */
        WAITING_AUTHORIZING,

        /**
         * Waiting for final confirmation
         */
        WAITING_FINAL_CONFIRM,

        /**
         * Waiting for sendOnlineProcessResult(response);
         */
        WAITING_SEND_ONLINE_PROCESS_RESULT,

        /**
         * Waiting for transaction result
         * Only when that event is received, we should notify success
         */
        WAITING_TRANSACTION_RESULT,

        /**
         * Waiting for cancel checkCard
         */
        WAITING_CANCEL_CHECK_CARD,

        /**
         * Waiting for cancel checkCard for getDeviceInfo
         */
        WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO,

        /**
         * Waiting for cancel checkCard for startDevice
         * The only difference of this state from WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO
         * is the one transition it will transit into
         */
        WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE,

        /**
         * Device is resetting
         */
        WAITING_DEVICE_RESET,
        
        /**
         * Waiting for USB reconnection after device reboot
         */
        WAITING_DEVICE_REBOOT,

        /**
         * Error state
         */
        ERROR
    }


    public enum Event {
        // USB events
        RECEIVED_USB_CONNECTED,
        RECEIVED_USB_DISCONNECTED,      // Do a full reset
        RECEIVED_USB_DETACHED,          // USB detached broadcast received
        
        // Device info events
        RECEIVED_DEVICE_INFO,           // Device info received from SDK
        
        // USB control requests
        REQUEST_USB_START,
        REQUEST_USB_STOP,
        
        // Device info requests
        REQUEST_GET_DEVICE_INFO,
        
        // Transaction requests
        REQUEST_CHECK_CARD,
        REQUEST_START_EMV,
        REQUEST_CANCEL_CHECK_CARD,
        REQUEST_CANCEL_CHECK_CARD_FOR_START_DEVICE,
        REQUEST_RESET_DEVICE,
        REQUEST_START_NFC,
        REQUEST_STOP_NFC,
        REQUEST_POWER_DOWN,
        
        // BBDeviceController events
        RECEIVED_WAITING_FOR_CARD,
        RECEIVED_CHECK_CARD_RESULT,
        RECEIVED_SET_AMOUNT_REQUEST,
        RECEIVED_FINAL_CONFIRM_REQUEST,
        RECEIVED_ONLINE_PROCESS_REQUEST,
        RECEIVED_TRANSACTION_RESULT,
        RECEIVED_CANCEL_CHECK_CARD_RESULT,
        
        REQUEST_SET_AMOUNT,
        REQUEST_CANCEL_SET_AMOUNT,
        REQUEST_FINAL_CONFIRM,
        REQUEST_ONLINE_PROCESS_RESULT,
        
        // Display text events
        RECEIVED_DISPLAY_PRESENT_CARD,
        RECEIVED_DISPLAY_PROCESSING,
        RECEIVED_DISPLAY_AUTHORIZING,
        
        // Other events
        RECEIVED_DEVICE_RESET,
        RECEIVED_ERROR,
    }
    
    /**
     * Converts DisplayText enum to corresponding Event
     * @param displayText DisplayText enum value
     * @return Corresponding Event, or null if not mappable
     */
    public static Event displayTextToEvent(BBDeviceController.DisplayText displayText) {
        if (displayText == null) {
            return null;
        }
        switch (displayText) {
            case PRESENT_CARD:
                return Event.RECEIVED_DISPLAY_PRESENT_CARD;
            case PROCESSING:
                return Event.RECEIVED_DISPLAY_PROCESSING;
            case AUTHORISING:
                return Event.RECEIVED_DISPLAY_AUTHORIZING;
            default:
                return null;
        }
    }

    private State state = State.DISCONNECTED;

    /**
     * Only the state is per instance. The context is static and is not touched here.
     */
    public EmvReaderStateMachine() {
        // Context is static and shared across all state machine instances
        state = State.DISCONNECTED;
    }

    public synchronized State getState() {
        return state;
    }

    /**
     * Resets the state machine to DISCONNECTED state
     */
    public synchronized void resetToDisconnected() {
        // Clears the shared context even when the state was already DISCONNECTED. Listeners are
        // not notified from this path; the change is only logged.
        State oldState = state;
        state = State.DISCONNECTED;
        context.reset();
        if (oldState != state) {
            logStateTransition(oldState, state, null, null);
        }
    }
    
    /**
     * Processes an event and updates the state accordingly
     * This is the main method to call when any event from BBPOS SDK is received
     * <p>
     * This method:
     * 1. Updates TransactionContext based on event data
     * 2. Applies state transition logic based on current state and event
     * 3. Notifies listeners of state changes
     * 4. Handles transaction completion and errors
     * 
     * @param event The event that occurred
     * @return The new state after processing the event
     */
    public synchronized State processEvent(Event event) {
        return processEvent(event, null);
    }
    
    /**
     * Processes an event with optional data payload and updates the state accordingly
     * @param event The event that occurred
     * @param data Optional data associated with the event
     * @return The new state after processing the event
     */
    public synchronized State processEvent(Event event, Object data) {
        // Captured before the context update and the transition, so the reset rule and the
        // notifications compare against the state that held when the event arrived.
        State oldState = state;

        // Update transaction context based on event data
        updateTransactionContext(event, data);

        // Apply state transition using event and data
        State newState = transition(state, event, data);
        // A null event or an unmapped state/event pair returns the current state. No listener
        // fires in that case, and the event is only logged.
        state = newState;

        // Reset context when returning to DISCONNECTED or READY (after transaction completion)
        if (newState == State.DISCONNECTED ||
                (isTransactionState(oldState) && newState == State.READY)) {
            context.reset();
        }

        // Log state transition if state changed
        if (oldState != newState) {
            logStateTransition(oldState, newState, event, data);

            // Copy listeners under the class lock, but call them outside of it
            List<StateChangeListener> listenersCopy;
            // The listener list is static and guarded by the class lock, so it is copied under
            // that lock. Callbacks then run on the copy, and a listener may add or remove
            // listeners without a ConcurrentModificationException. The instance lock is still held
            // during the callbacks.
            synchronized (EmvReaderStateMachine.class) {
                listenersCopy = new java.util.ArrayList<>(listeners);
            }
            
            for (StateChangeListener listener : listenersCopy) {
                try {
                    // Each callback is isolated, so one failing listener does not stop the rest or
                    // the state change, which has already been applied.
                    listener.onStateChanged(oldState, newState, event);
                } catch (Exception e) {
                    Log.e(TAG, "Error in listener.onStateChanged", e);
                }
            }

            // Notify on transaction completion
            if (isTransactionState(oldState) && newState == State.READY) {
                for (StateChangeListener listener : listenersCopy) {
                    try {
                        // Only RECEIVED_TRANSACTION_RESULT carries its payload here. A check card
                        // result or a cancel result completes with null.
                        listener.onTransactionComplete(event == Event.RECEIVED_TRANSACTION_RESULT ? data : null);
                    } catch (Exception e) {
                        Log.e(TAG, "Error in listener.onTransactionComplete", e);
                    }
                }
            }

            // Notify on error
            if (newState == State.ERROR) {
                for (StateChangeListener listener : listenersCopy) {
                    try {
                        // Passes the raw payload, not the string stored in context.errorMessage.
                        // Any other event that leads to ERROR passes null.
                        listener.onError(event == Event.RECEIVED_ERROR ? data : null);
                    } catch (Exception e) {
                        Log.e(TAG, "Error in listener.onError", e);
                    }
                }
            }
        } else {
            // Same state, but log the event for debugging
            if (event != null) {
                logEventReceived(oldState, event, data);
            }
        }

        return state;
    }

    /**
     * Updates the transaction context based on event data
     */
    private void updateTransactionContext(Event event, Object data) {
        if (event == null) {
            return;
        }

        try {
            switch (event) {
                case RECEIVED_ONLINE_PROCESS_REQUEST:
                    // A non-String payload is ignored, so tlvData keeps its earlier value.
                    if (data instanceof String) {
                        context.tlvData = (String) data;
                    }
                    break;

                case RECEIVED_TRANSACTION_RESULT:
                    // Stored even when null, which overwrites an earlier result.
                    context.result = data;
                    break;

                case RECEIVED_ERROR:
                    // A null payload leaves errorMessage as it was. Any other type is stored
                    // through toString.
                    if (data instanceof String) {
                        context.errorMessage = (String) data;
                    } else if (data != null) {
                        context.errorMessage = data.toString();
                    }
                    break;

                case RECEIVED_CHECK_CARD_RESULT:
                    // A null check card result keeps the previous cardType.
                    if (data != null) {
                        context.cardType = data;
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating transaction context", e);
        }
    }

    /**
     * Checks if a state is a transaction-related state
     */
    private boolean isTransactionState(State state) {
        // Must stay aligned with isTransactionInProgress. This set decides both the context reset
        // and onTransactionComplete. The three cancel states are included, so a finished cancel
        // counts as a completed transaction.
        switch (state) {
            case WAITING_CHECK_CARD:
            case WAITING_EMV_START:
            case WAITING_SET_AMOUNT:
            case WAITING_EMV_LISTEN:
            case WAITING_SWIPE_OR_INSERT_OR_TAP:
            case WAITING_PROCESSING:
            case WAITING_AUTHORIZING:
            case WAITING_FINAL_CONFIRM:
            case WAITING_SEND_ONLINE_PROCESS_RESULT:
            case WAITING_TRANSACTION_RESULT:
            case WAITING_CANCEL_CHECK_CARD:
            case WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO:
            case WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks if a transaction is currently in progress
     * This takes into account the current state
     * 
     * @return true if a transaction is in progress, false otherwise
     */
    public synchronized boolean isTransactionInProgress() {
        switch (state) {
            case WAITING_CHECK_CARD:
            case WAITING_EMV_START:
            case WAITING_SET_AMOUNT:
            case WAITING_EMV_LISTEN:
            case WAITING_SWIPE_OR_INSERT_OR_TAP:
            case WAITING_PROCESSING:
            case WAITING_AUTHORIZING:
            case WAITING_FINAL_CONFIRM:
            case WAITING_SEND_ONLINE_PROCESS_RESULT:
            case WAITING_TRANSACTION_RESULT:
            case WAITING_CANCEL_CHECK_CARD:
            case WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO:
            case WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Checks if a transaction is currently in active processing stages (cannot be cancelled)
     * These are stages where the transaction is already being processed
     * 
     * @return true if transaction is in active processing, false otherwise
     */
    public synchronized boolean isTransactionProcessing() {
        // Every state here is also in isTransactionInProgress, so isOpen returns the same as
        // isTransactionInProgress.
        return state == State.WAITING_PROCESSING ||
               state == State.WAITING_AUTHORIZING ||
               state == State.WAITING_SEND_ONLINE_PROCESS_RESULT ||
               state == State.WAITING_TRANSACTION_RESULT;
    }

    /**
     * Checks if the device is ready to accept new commands
     * 
     * @return true if device is in READY state, false otherwise
     */
    public synchronized boolean canStartTransaction() {
        return state == State.READY;
    }
    
    /**
     * Checks if the current state allows cancellation
     * Only possible before processing starts
     * 
     * @return true if cancellation is allowed, false otherwise
     */
    public synchronized boolean canCancel() {
        // Cannot cancel if transaction is in active processing
        if (isTransactionProcessing()) {
            return false;
        }
        
        // Can cancel if waiting for checkCard, startEmv, setAmount, etc. (before processing starts)
        switch (state) {
            case WAITING_CHECK_CARD:
            case WAITING_EMV_START:
            case WAITING_SET_AMOUNT:
            case WAITING_EMV_LISTEN:
            case WAITING_SWIPE_OR_INSERT_OR_TAP:
            case WAITING_FINAL_CONFIRM:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Checks if a transaction is open
     * @return true if a transaction is in progress or processing
     */
    public synchronized boolean isOpen() {
        return isTransactionInProgress() || isTransactionProcessing();
    }
    
    /**
     * Checks if the device is in a connecting state
     * @return true if device is connecting (WAITING_USB_START or WAITING_DEVICE_INFO)
     */
    public synchronized boolean isConnecting() {
        return state == State.WAITING_USB_START || state == State.WAITING_DEVICE_INFO;
    }
    
    /**
     * Checks if the device is connected (not DISCONNECTED or USB_DETACHING)
     * @return true if device is in a connected state
     */
    public synchronized boolean isConnected() {
        // True for ERROR, WAITING_USB_START and WAITING_DEVICE_INFO as well, so this alone does
        // not mean the device can take commands.
        return state != State.DISCONNECTED && state != State.USB_DETACHING;
    }
    
    /**
     * Checks if the device is fully connected and operational
     * @return true if device is READY, in transaction/processing state, resetting or rebooting
     */
    public synchronized boolean isFullyConnected() {
        // Unlike isConnected, this excludes ERROR, WAITING_USB_START and WAITING_DEVICE_INFO.
        return state == State.READY || 
               isTransactionInProgress() || 
               isTransactionProcessing() ||
               state == State.WAITING_DEVICE_RESET ||
               state == State.WAITING_DEVICE_REBOOT;
    }
    
    /**
     * Checks if USB is in the process of detaching
     * @return true if in USB_DETACHING state
     */
    public synchronized boolean isUsbDetaching() {
        return state == State.USB_DETACHING;
    }
    
    /**
     * Checks if device reset is in progress
     * @return true if in WAITING_DEVICE_RESET state
     */
    public synchronized boolean isResetting() {
        return state == State.WAITING_DEVICE_RESET;
    }
    
    /**
     * Checks if device reboot is in progress
     * @return true if in WAITING_DEVICE_REBOOT state
     */
    public synchronized boolean isRebooting() {
        return state == State.WAITING_DEVICE_REBOOT;
    }

    /**
     * Applies state transition logic based on current state, event, and data
     * This is the single source of truth for all state transitions
     * 
     * @param currentState Current state before transition
     * @param event The event that occurred
     * @param data Optional event data payload
     * @return New state after applying transition logic
     */
    private State transition(State currentState, Event event, Object data) {
        if (event == null) {
            return currentState; // No event means no state change
        }
        
        // Global transitions (can happen from any state)
        if (event == Event.RECEIVED_USB_DISCONNECTED) {
            // Clears the context here as well. processEvent also clears it on reaching
            // DISCONNECTED.
            context.reset();
            return State.DISCONNECTED;
        }

        // A stop request in DISCONNECTED or USB_DETACHING falls through to the switch, where no
        // rule handles it, so the state stays unchanged.
        if (event == Event.REQUEST_USB_STOP && currentState != State.DISCONNECTED && currentState != State.USB_DETACHING) {
            return State.USB_DETACHING;
        }

        // In USB_DETACHING this returns the same state. No listener fires, but the context is
        // still cleared.
        if (event == Event.RECEIVED_USB_DETACHED && currentState != State.DISCONNECTED) {
            context.reset();
            return State.USB_DETACHING;
        }

        // State-specific transitions
        switch (currentState) {
            case DISCONNECTED:
                if (event == Event.REQUEST_USB_START) {
                    return State.WAITING_USB_START;
                }
                if (event == Event.RECEIVED_USB_CONNECTED) {
                    return State.WAITING_DEVICE_INFO;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case USB_DETACHING:
                if (event == Event.RECEIVED_USB_CONNECTED) {
                    return State.WAITING_DEVICE_INFO;
                }
                if (event == Event.REQUEST_USB_START) {
                    return State.WAITING_USB_START;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_USB_START:
                if (event == Event.RECEIVED_USB_CONNECTED) {
                    return State.WAITING_DEVICE_INFO;
                }
                // A failed start returns to DISCONNECTED, not ERROR, so onError is not raised.
                if (event == Event.RECEIVED_ERROR) {
                    return State.DISCONNECTED;
                }
                break;


            case WAITING_DEVICE_INFO:
                if (event == Event.RECEIVED_DEVICE_INFO) {
                    return State.READY;
                }
                // A cancel during device info waits for the cancel result, then goes back to
                // WAITING_DEVICE_INFO, not READY.
                if (event == Event.REQUEST_CANCEL_CHECK_CARD) {
                    return State.WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case READY:
                if (event == Event.REQUEST_GET_DEVICE_INFO) {
                    return State.WAITING_DEVICE_INFO;
                }
                if (event == Event.REQUEST_CHECK_CARD) {
                    return State.WAITING_CHECK_CARD;
                }
                if (event == Event.REQUEST_START_EMV) {
                    return State.WAITING_EMV_START;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD) {
                    return State.WAITING_CANCEL_CHECK_CARD;
                }
                if (event == Event.REQUEST_RESET_DEVICE) {
                    return State.WAITING_DEVICE_RESET;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_CHECK_CARD:
                // Staying in the same state means this event is logged only as received.
                if (event == Event.RECEIVED_WAITING_FOR_CARD) {
                    // Intermediate state, stay in WAITING_CHECK_CARD
                    return currentState;
                }
                if (event == Event.RECEIVED_CHECK_CARD_RESULT) {
                    // Check card completed, transition to READY
                    return State.READY;
                }
                // A transaction result can end a check card directly. onTransactionComplete then
                // receives the result payload.
                if (event == Event.RECEIVED_TRANSACTION_RESULT) {
                    return State.READY;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD) {
                    return State.WAITING_CANCEL_CHECK_CARD;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD_FOR_START_DEVICE) {
                    return State.WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_EMV_START:
                // The SDK can skip the amount step. Display events move the flow straight to the
                // card, processing or authorizing stage.
                if (event == Event.RECEIVED_SET_AMOUNT_REQUEST) {
                    return State.WAITING_SET_AMOUNT;
                }
                if (event == Event.RECEIVED_DISPLAY_PRESENT_CARD) {
                    return State.WAITING_SWIPE_OR_INSERT_OR_TAP;
                }
                if (event == Event.RECEIVED_DISPLAY_PROCESSING) {
                    return State.WAITING_PROCESSING;
                }
                if (event == Event.RECEIVED_DISPLAY_AUTHORIZING) {
                    return State.WAITING_AUTHORIZING;
                }
                if (event == Event.RECEIVED_FINAL_CONFIRM_REQUEST) {
                    return State.WAITING_FINAL_CONFIRM;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD) {
                    return State.WAITING_CANCEL_CHECK_CARD;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD_FOR_START_DEVICE) {
                    return State.WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE;
                }
                // Additional check card result
                if (event == Event.RECEIVED_CHECK_CARD_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_TRANSACTION_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_SET_AMOUNT:
                // The REQUEST_* events in this flow record the app's reply to the SDK. The state
                // moves when the reply is reported, not when the SDK answers it.
                if (event == Event.REQUEST_SET_AMOUNT) {
                    return State.WAITING_EMV_LISTEN;
                }
                if (event == Event.REQUEST_CANCEL_SET_AMOUNT) {
                    return State.READY;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD) {
                    return State.WAITING_CANCEL_CHECK_CARD;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD_FOR_START_DEVICE) {
                    return State.WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_EMV_LISTEN:
                if (event == Event.RECEIVED_DISPLAY_PRESENT_CARD) {
                    return State.WAITING_SWIPE_OR_INSERT_OR_TAP;
                }
                if (event == Event.RECEIVED_DISPLAY_PROCESSING) {
                    return State.WAITING_PROCESSING;
                }
                if (event == Event.RECEIVED_DISPLAY_AUTHORIZING) {
                    return State.WAITING_AUTHORIZING;
                }
                if (event == Event.RECEIVED_FINAL_CONFIRM_REQUEST) {
                    return State.WAITING_FINAL_CONFIRM;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD) {
                    return State.WAITING_CANCEL_CHECK_CARD;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD_FOR_START_DEVICE) {
                    return State.WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE;
                }
                // Additional check card result
                if (event == Event.RECEIVED_CHECK_CARD_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_TRANSACTION_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_SWIPE_OR_INSERT_OR_TAP:
                if (event == Event.RECEIVED_DISPLAY_PROCESSING) {
                    return State.WAITING_PROCESSING;
                }
                if (event == Event.RECEIVED_DISPLAY_AUTHORIZING) {
                    return State.WAITING_AUTHORIZING;
                }
                if (event == Event.RECEIVED_FINAL_CONFIRM_REQUEST) {
                    return State.WAITING_FINAL_CONFIRM;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD) {
                    return State.WAITING_CANCEL_CHECK_CARD;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD_FOR_START_DEVICE) {
                    return State.WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE;
                }
                // Additional check card result
                if (event == Event.RECEIVED_CHECK_CARD_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_TRANSACTION_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_PROCESSING:
            case WAITING_AUTHORIZING:
                // Processing and authorizing share rules, because either display text can come
                // before the online request or the final result.
                if (event == Event.RECEIVED_ONLINE_PROCESS_REQUEST) {
                    return State.WAITING_SEND_ONLINE_PROCESS_RESULT;
                }
                if (event == Event.RECEIVED_FINAL_CONFIRM_REQUEST) {
                    return State.WAITING_FINAL_CONFIRM;
                }
                if (event == Event.RECEIVED_TRANSACTION_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_FINAL_CONFIRM:
                // The confirmation goes back to processing, which lets the SDK send a further
                // final confirm request.
                if (event == Event.REQUEST_FINAL_CONFIRM) {
                    return State.WAITING_PROCESSING;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD) {
                    return State.WAITING_CANCEL_CHECK_CARD;
                }
                if (event == Event.REQUEST_CANCEL_CHECK_CARD_FOR_START_DEVICE) {
                    return State.WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_SEND_ONLINE_PROCESS_RESULT:
                // No cancel is accepted while waiting for the online result, which matches
                // canCancel.
                if (event == Event.REQUEST_ONLINE_PROCESS_RESULT) {
                    return State.WAITING_TRANSACTION_RESULT;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_TRANSACTION_RESULT:
                if (event == Event.RECEIVED_TRANSACTION_RESULT) {
                    // Transaction completed, transition to READY
                    return State.READY;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_CANCEL_CHECK_CARD:
                if (event == Event.RECEIVED_CANCEL_CHECK_CARD_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_CANCEL_CHECK_CARD_FOR_DEVICE_INFO:
                if (event == Event.RECEIVED_CANCEL_CHECK_CARD_RESULT) {
                    return State.WAITING_DEVICE_INFO;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            // Ends in READY just like WAITING_CANCEL_CHECK_CARD. Only its state name differs for
            // callers.
            case WAITING_CANCEL_CHECK_CARD_FOR_START_DEVICE:
                if (event == Event.RECEIVED_CANCEL_CHECK_CARD_RESULT) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_DEVICE_RESET:
                if (event == Event.RECEIVED_DEVICE_RESET) {
                    return State.READY;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;

            case WAITING_DEVICE_REBOOT:
                // Apart from RECEIVED_USB_CONNECTED and errors, only the global USB disconnect,
                // detach and stop events leave this state.
                if (event == Event.RECEIVED_USB_CONNECTED) {
                    // Device reconnected after reboot, transition to WAITING_DEVICE_INFO
                    return State.WAITING_DEVICE_INFO;
                }
                if (event == Event.RECEIVED_ERROR) {
                    return State.ERROR;
                }
                break;
            // RECEIVED_ERROR has no rule here, so repeated errors keep ERROR without a new
            // onError. The transaction events let a flow still running in the SDK resume after an
            // error.
            case ERROR:
                // Error state can transition to connected state, starting, or recover from older requests
                if (event == Event.RECEIVED_USB_CONNECTED) {
                    return State.WAITING_DEVICE_INFO;
                }
                if (event == Event.REQUEST_USB_START) {
                    return State.WAITING_USB_START;
                }
                // Events that indicate there is still some transaction ongoing
                if (event == Event.RECEIVED_ONLINE_PROCESS_REQUEST) {
                    return State.WAITING_SEND_ONLINE_PROCESS_RESULT;
                }
                if (event == Event.RECEIVED_TRANSACTION_RESULT) {
                    // Leaving ERROR for READY does not count as completion, because ERROR is not a
                    // transaction state. No onTransactionComplete fires, and the context is not
                    // cleared.
                    return State.READY;
                }
                break;
        }

        // No transition defined for this event/state combination
        return currentState;
    }

    /**
     * Log state transition, also to Firebase if logger is set
     */
    private void logStateTransition(State oldState, State newState, Event event, Object data) {
        // A null event appears as "null", for example after resetToDisconnected.
        String logMessage = String.format("State transition: %s -> %s (event: %s)",
                oldState, newState, event != null ? event : "null");
        Log.d(TAG, "@@@@@@@@@@@@@@@@ " + logMessage);

        if (logger != null) {
            try {
                Map<String, Object> extra = new HashMap<>();
                extra.put("old_state", oldState != null ? oldState.toString() : "null");
                extra.put("new_state", newState != null ? newState.toString() : "null");
                extra.put("event", event != null ? event.toString() : "null");
                if (data != null) {
                    // Only a reduced description is sent remotely. Card and TLV payloads show up
                    // only as their class name.
                    extra.put("data", describeData(event, data));
                }
                logger.logEvent("EmvReaderStateMachine_stateTransition", extra);
            } catch (Exception e) {
                Log.e(TAG, "Error logging state transition to Firebase", e);
            }
        }
    }
    
    /**
     * Log event received that didn't cause a state change
     */
    private void logEventReceived(State currentState, Event event, Object data) {
        String logMessage = String.format("Event received (no state change): state=%s, event=%s",
                currentState, event != null ? event : "null");
        Log.d(TAG, "@@@@@@@@@@@@@@@@ " + logMessage);
        
        if (logger != null) {
            try {
                Map<String, Object> extra = new HashMap<>();
                extra.put("state", currentState != null ? currentState.toString() : "null");
                extra.put("event", event != null ? event.toString() : "null");
                if (data != null) {
                    extra.put("data", describeData(event, data));
                }
                logger.logEvent("EmvReaderStateMachine_eventReceived", extra);
            } catch (Exception e) {
                Log.e(TAG, "Error logging event to Firebase", e);
            }
        }
    }

    /**
     * Describes event data for remote logging; card data payloads are reduced to their type
     */
    private static String describeData(Event event, Object data) {
        // Error payloads are sent as full text, and enums, numbers and booleans are sent as their
        // value. For example, a String TLV payload is logged as "String".
        if (event == Event.RECEIVED_ERROR || data instanceof Enum
                || data instanceof Number || data instanceof Boolean) {
            return data.toString();
        }
        return data.getClass().getSimpleName();
    }


}

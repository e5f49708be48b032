package com.brilavik.sdk.thermalprinter;

import java.util.EventObject;

/**
 * Event handed to a PrinterListener. The source is the object that raised it, for example the
 * discovery thread; type 1 means discovery finished normally and 2 that it was cancelled.
 */
public class PrinterEvent extends EventObject {

    private final int mEventType;

    public PrinterEvent(Object source, int eventType) {
        super(source);
        mEventType = eventType;
    }

    public int getEventType() {
        return mEventType;
    }
}

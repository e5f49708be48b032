package com.brilavik.sdk.thermalprinter;

import java.util.EventListener;

/**
 * Receives the end of a printer discovery; the found printers are then read from the manager.
 */
public interface PrinterListener extends EventListener {

    void finishEvent(PrinterEvent event);
}

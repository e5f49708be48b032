package com.garbevia.bestring.printutils;

/**
 * Generic result of a printing job
 */
public enum PrintingJobResult {
    SUCCESS,
    PRINTER_OFFLINE,
    CONNECTION_TIMEOUT,
    CUPS_TIMEOUT,
    DECRYPT_ERROR,
    IO_ERROR,
    OUT_OF_PAPER,
    COVER_OPEN,
    PORT_BUSY,
    RASTER_IO_ERROR,
    INIT_FAILED,
    UNKNOWN
}

/*
 * Mutable outcome of a print job: a PrintingJobResult kind, an optional message, and flags for
 * whether kitchen and bar printing failed. The shorter constructors leave the message null and
 * both flags false, and every field can be changed later through its setter, so a result can be
 * built early and filled in as the job proceeds.
 */
package com.garbevia.bestring.printutils;

public class ProcessPrintingJobResult {

    private PrintingJobResult type;

    private String message;

    /**
     * Independent of type; nothing here ties the kitchen and bar flags to the result kind.
     */
    private boolean printKitchenFailed;

    private boolean printBarFailed;

    public ProcessPrintingJobResult(PrintingJobResult type) {
        this.type = type;
    }

    public ProcessPrintingJobResult(PrintingJobResult type, String message) {
        this.type = type;
        this.message = message;
    }

    public ProcessPrintingJobResult(PrintingJobResult type, String message, boolean printKitchenFailed, boolean printBarFailed) {
        this.type = type;
        this.message = message;
        this.printKitchenFailed = printKitchenFailed;
        this.printBarFailed = printBarFailed;
    }

    public PrintingJobResult getType() {
        return type;
    }

    public void setType(PrintingJobResult type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isPrintKitchenFailed() {
        return printKitchenFailed;
    }

    public void setPrintKitchenFailed(boolean printKitchenFailed) {
        this.printKitchenFailed = printKitchenFailed;
    }

    public boolean isPrintBarFailed() {
        return printBarFailed;
    }

    public void setPrintBarFailed(boolean printBarFailed) {
        this.printBarFailed = printBarFailed;
    }
}

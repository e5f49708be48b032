package com.brilavik.sdk.thermalprinter.printer;

/**
 * The DPU-S445 Printer Control Class.
 */
public class DPU_S445 extends MobilePrinter {

    // Command parameter
   /** Internal constant definition of the CPU-ID within the code page font */
    private static final int CPU_ID_CODE_PAGE_FONTS = 7;
    /** Maximum print value for raster bitmap image width (dot) */
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;
    /** Maximum print value for raster bitmap height (dot) */
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;
    /** Specify the range of writing (dot) */
    private static final int MAX_PRINT_SPAN = 832;


    /**
     * Class constructor - DPU-S445 Printing Control Class.
     *
     * @param sendTimeout
     *            Timeout period for sending (msec)
     * @param receiveTimeout
     *            Timeout period for receiving (msec)
     * @param socketKeepingTime
     *            Socket maintenance hold time (msec)
     * @param internationalCharacter
     *            International character type
     * @param codePage
     *            Character code page
     */
    public DPU_S445(int sendTimeout, int receiveTimeout, int socketKeepingTime, int internationalCharacter,
            int codePage) {
        // Timeouts and character settings go straight to MobilePrinter; the limits set after it
        // override its defaults for this model.
        super(sendTimeout, receiveTimeout, socketKeepingTime, internationalCharacter, codePage);

        setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
        setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
        // The print span is 832 dots here, against 384 on the DPU-S245, while raster limits stay
        // at 2400.
        setMaxPrintSpan(MAX_PRINT_SPAN);
        setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
    }

    /**
     * Same as the five-argument constructor, plus default international character and code page
     * passed to MobilePrinter.
     */
    public DPU_S445(int sendTimeout, int receiveTimeout, int socketKeepingTime, int internationalCharacter,
            int defaultInternationalCharacter, int codePage, int defaultCodePage) {
        super(sendTimeout, receiveTimeout, socketKeepingTime, internationalCharacter, defaultInternationalCharacter,
                codePage, defaultCodePage);
        // Keep these setters identical to the other constructor so both paths give the same
        // limits.
        setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
        setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
        setMaxPrintSpan(MAX_PRINT_SPAN);
        setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
    }
}

package com.brilavik.sdk.thermalprinter.printer;

/**
 * The DPU-S245 Printer Control Class.
 */
public class DPU_S245 extends MobilePrinter {

    // Command parameter
    /** Internal constant definition of the CPU-ID within the code page font */
    private static final int CPU_ID_CODE_PAGE_FONTS = 9;
    /** Maximum print value for raster bitmap image width (dot) */
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;
    /** Maximum print value for raster bitmap height (dot) */
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;
    /** Specify the range of writing (dot) */
    private static final int MAX_PRINT_SPAN = 384;

    /**
     * Class constructor - DPU-S245 Printing Control Class.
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
    public DPU_S245(int sendTimeout, int receiveTimeout, int socketKeepingTime, int internationalCharacter,
            int codePage) {
        // Passes timeouts and character settings up unchanged; the limits below are set after
        // super returns, so they override whatever MobilePrinter chose as defaults.
        super(sendTimeout, receiveTimeout, socketKeepingTime, internationalCharacter, codePage);

        // Raster images are capped at 2400 dots in each direction, while a single printed line
        // spans only 384 dots.
        setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
        setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
        setMaxPrintSpan(MAX_PRINT_SPAN);
        setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
    }


    /**
     * Same as the five-argument constructor, but also hands the default international character
     * and code page to MobilePrinter.
     */
    public DPU_S245(int sendTimeout, int receiveTimeout, int socketKeepingTime, int internationalCharacter,
            int defaultInternationalCharacter, int codePage, int defaultCodePage) {

        super(sendTimeout, receiveTimeout, socketKeepingTime, internationalCharacter, defaultInternationalCharacter,
                codePage, defaultCodePage);
        // These four setters must stay in step with the other constructor so both paths give the
        // same limits.
        setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
        setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
        setMaxPrintSpan(MAX_PRINT_SPAN);
        setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
    }

}

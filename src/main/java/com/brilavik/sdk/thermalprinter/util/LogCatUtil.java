package com.brilavik.sdk.thermalprinter.util;

/**
 * This class provides functions of the logger.
 */
public class LogCatUtil {

	/**
	 * Logging tag
	 */
	private static final String LOG_TAG = "Thermalprinter";

	// Line message
	private static final String LOG_METHOD_START_MSG = "Start";
	/**
	 * The start and end texts correspond to METHOD_KIND_START and METHOD_KIND_END, while
	 * METHOD_KIND_MSG relies on the message argument.
	 */
	private static final String LOG_METHOD_END_MSG = "End";

	// Method section
	/**
	 * Start section of method
	 */
	public static final int METHOD_KIND_START = 0;
	/**
	 * End section of method
	 */
	public static final int METHOD_KIND_END = 1;
	/**
	 * Message section
	 */
	public static final int METHOD_KIND_MSG = 2;

	// Log Level
	private static final int LOG_LEVEL_ERROR = 0;
	/**
	 * These values are only passed on to output, which does nothing with them, so they carry no
	 * ordering meaning within this class.
	 */
	private static final int LOG_LEVEL_INFO = 2;
	private static final int LOG_LEVEL_DEBUG = 3;

	//	DEBUG - ON/OFF switch
	/**
	 * This variable defines the state whether the debug information is output or not.<br>
	 * Specifies "true" if the debug information is output.<br>
	 * Otherwise specifies "false" to suppress output of debug information.
	 */
	public static final boolean DEBUG_OUTPUT = false;

	//	LOGCAT - ON/OFF switch
	/**
	 * This variable defines the state whether the logcat information is output or not.<br>
	 * Specifies "true" if the logcat information is output.<br>
	 * Otherwise specifies "false" to suppress output of logcat information.
	 */
	public static final boolean LOGCAT_OUTPUT = false;

	/**
	 * Error level information is output with name of class that generates message.<br>
	 *
	 * @param className
	 *            A name of class that generates messages
	 * @param methodName
	 *            A name of method that generates messages
	 * @param methodSection
	 *            Specifies section of method
	 *
	 * @see LogCatUtil#METHOD_KIND_START
	 * @see LogCatUtil#METHOD_KIND_END
	 * @see LogCatUtil#METHOD_KIND_MSG
	 */
	public static void error(String className, String methodName,
			int methodSection) {
		// This overload has no message, so null is passed for it.
		output(LOG_LEVEL_ERROR, className, methodName, methodSection, null);
	}

	/**
	 * Error level information is output with following information.<br>
	 * Name of class that generates message<br>
	 * Name of method that generates message<br>
	 *
	 * @param className
	 *            A name of class that generates messages
	 * @param methodName
	 *            A name of method that generates messages
	 * @param methodSection
	 *            Specifies section of method
	 * @param msg
	 *            Description of error
	 *
	 * @see LogCatUtil#METHOD_KIND_START
	 * @see LogCatUtil#METHOD_KIND_END
	 * @see LogCatUtil#METHOD_KIND_MSG
	 * <br><br>
	 * <b>Note</b>: msg argument is not used in this method.<br>
	 */
	public static void error(String className, String methodName,
			int methodSection, String msg) {

		// The msg argument is dropped here and null is forwarded, so error text never reaches
		// output through this overload.
		output(LOG_LEVEL_ERROR, className, methodName, methodSection, null);

	}

	/**
	 * Information level information is output with following information.<br>
	 * Name of class that generates message<br>
	 * Name of method that generates message<br>
	 *
	 * @param className
	 *            A name of class that generates messages
	 * @param methodName
	 *            A name of method that generates messages
	 * @param methodSection
	 *            Specifies section of method
	 *
	 * @see LogCatUtil#METHOD_KIND_START
	 * @see LogCatUtil#METHOD_KIND_END
	 * @see LogCatUtil#METHOD_KIND_MSG
	 */
	public static void info(String className, String methodName,
			int methodSection) {
		// Like error, this overload passes null for the message.
		output(LOG_LEVEL_INFO, className, methodName, methodSection, null);
	}

	/**
	 * Information level information is output with name of class that generates message.<br>
	 *
	 * @param className
	 *            A name of class that generates messages
	 * @param methodName
	 *            A name of method that generates messages
	 * @param methodSection
	 *            Specifies section of method
	 * @param msg
	 *            message
	 *
	 * @see LogCatUtil#METHOD_KIND_START
	 * @see LogCatUtil#METHOD_KIND_END
	 * @see LogCatUtil#METHOD_KIND_MSG
     * <br><br>
	 * <b>Note</b>: msg argument is not used in this method.<br>
	 */
	public static void info(String className, String methodName,
			int methodSection, String msg) {
		// The message is discarded here as well, so only debug forwards a caller's text.
		output(LOG_LEVEL_INFO, className, methodName, methodSection, null);
	}

	/**
	 * Debug level information is output with following information.<br>
	 * Name of class that generates message<br>
	 * Name of method that generates message<br>
	 *
	 * @param className
	 *            A name of class that generates messages
	 * @param methodName
	 *            A name of method that generates messages
	 * @param methodSection
	 *            Specifies section of method
	 *
	 * @see LogCatUtil#METHOD_KIND_START
	 * @see LogCatUtil#METHOD_KIND_END
	 * @see LogCatUtil#METHOD_KIND_MSG
	 */
	public static void debug(String className, String methodName,
			int methodSection) {
		// This overload passes null where the four-argument version passes msg.
		output(LOG_LEVEL_DEBUG, className, methodName, methodSection, null);
	}

	/**
	 * Debug level information is output with following information.<br>
	 * Name of class that generates message<br>
	 * Name of method that generates message<br>
	 * Description of message<br>
	 *
	 * @param className
	 *            A name of class that generates messages
	 * @param methodName
	 *            A name of method that generates messages
	 * @param methodSection
	 *            Specifies section of method
	 * @param msg
	 *            message
	 *
	 * @see LogCatUtil#METHOD_KIND_START
	 * @see LogCatUtil#METHOD_KIND_END
	 * @see LogCatUtil#METHOD_KIND_MSG
	 */
	public static void debug(String className, String methodName,
			int methodSection, String msg) {
		// This is the only overload that forwards msg to output unchanged. Because output has an
		// empty body, this call, like every other logging call here, currently produces no log.
		output(LOG_LEVEL_DEBUG, className, methodName, methodSection, msg);
	}

	/**
	 * Log output is disabled; this method does nothing.
	 *
	 * @param className
	 *            Class name
	 * @param methodName
	 *            Method name
	 * @param msg
	 *            message
	 */
	private static void output(int logLevel, String className,
			String methodName, int methodSection, String msg) {
	}

}

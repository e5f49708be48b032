// Stands in for the BBPOS card reader device SDK (com.bbpos.bbdevice): a certification authority
// public key entry of the reader. The code only names the type in listener callbacks.
package com.bbpos.bbdevice;

/**
 * Empty class with no members.
 */
public class CAPK {
}

/*
 * Generic envelope with public fields for a status code, message, timestamp and typed content,
 * plus APK file names and versions; subclasses only fix T.
 */
package com.garbevia.bestring.webservices.responses;

public abstract class FCSResponse<T>
{
    public static enum Code{ OK, ERROR, NOT_FOUND, UP_TO_DATE };

    public String message;
    public String timestamp;
    public T content;
    public Code code;
    public String apkFileName;
    public int apkVersion;
    public String minApkFileName;
    public int minApkVersion;

}

/*
 * Holds shared static strings, including a FileProvider authority formed as the package id plus
 * ".fileprovider".
 */
package app.config;

/** FileProvider参数 */
public class FileProviderInfo {

    public static String defaultValue = "0";

    public static String emptyValue = "";

    /** FileProvider的authority */
    public static String fileProviderAuthority = String.format("%1$s.fileprovider", "com.tkr.lgss");

}

/*
 * Holds one shared, mutable code string that starts as "0".
 */
package app.ads;

public abstract class AppInfo {
    public static String code = "0";
}

// Stand-in for NumberTools of a private library (cn.goso): text to int, with a default for text
// that is null or no whole number.
package cn.goso.utility;

public class NumberTools {

    public static int stringToInt(String s) {
        return stringToInt(s, 0);
    }

    public static int stringToInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

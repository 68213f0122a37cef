package org.welnovel.PhoneFormat;

/**
 * Phone numbers as typed and as shown.
 */
public class PhoneFormat {

    /** Only the digits of a typed number: "+1 (555) 010-0" gives "15550100". */
    public static String stripExceptNumbers(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder res = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                res.append(c);
            }
        }
        return res.toString();
    }
}

package org.welnovel.PhoneFormat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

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

    private static final PhoneFormat INSTANCE = new PhoneFormat();

    public static PhoneFormat getInstance() {
        return INSTANCE;
    }

    /** The number without its formatting: the digits, with a leading "+" kept. */
    public String strip(String phone) {
        String digits = stripExceptNumbers(phone);
        return phone != null && phone.trim().startsWith("+") ? "+" + digits : digits;
    }

    /**
     * The number as shown: "+<country code> (<area>) <rest>" for an international number (the
     * area as the phone-number metadata gives it), the number as typed otherwise.
     */
    public String format(String phone) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number = util.parse(strip(phone), null);
            String national = String.valueOf(number.getNationalNumber());
            int areaLength = util.getLengthOfGeographicalAreaCode(number);
            if (areaLength <= 0 || areaLength >= national.length()) {
                areaLength = Math.min(3, national.length());
            }
            return "+" + number.getCountryCode() + " (" + national.substring(0, areaLength) + ") " + national.substring(areaLength);
        } catch (NumberParseException e) {
            return phone;
        }
    }
}

package org.welnovel.ui.Contact;

/**
 * A country as the phone number fields offer it: its name, calling code ("44"), ISO short name
 * ("GB") and the format of its numbers, one X a digit ("XXXX XXXXXX").
 */
public class Country {
    public String name;
    public String code;
    public String shortname;
    public String phoneFormat;

    public String getName() {
        return name;
    }
}

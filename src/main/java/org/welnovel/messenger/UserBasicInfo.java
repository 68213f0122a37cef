package org.welnovel.messenger;

/** A user's id and names, as handed to a web page. */
public class UserBasicInfo {

    public int id;
    public String first_name;
    public String last_name;

    public UserBasicInfo(int id, String first_name, String last_name) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
    }
}

package org.welnovel.messenger;

/** A web page's request for the user's authentication: the tip shown over the passcode. */
public class AuthConfig {

    private String auth_tips;

    public String getAuth_tips() {
        return auth_tips;
    }
}

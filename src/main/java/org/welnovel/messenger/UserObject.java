package org.welnovel.messenger;

/**
 * The name the screens use for the user helpers of UserObjectUtils.
 */
public class UserObject extends UserObjectUtils {
}

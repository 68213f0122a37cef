/*
 * Keeps five per-account notification switch flags in sync with the server. The request methods
 * send a bare switch type and store the server's boolean reply. The set methods send a wanted
 * on/off value for one switch. The overall switch state, result, permission and session count live
 * in the account's getConfigE() store, not in this object. Changes and failures reach listeners as
 * notifications posted on the UI thread.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.tgnet.ApiTypes;

public class NotificationSwitches extends AccountInstanceHolder {
    /**
     * One slot is kept per account index, so getInstance only accepts 0 to 4, and any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static volatile NotificationSwitches[] instances = new NotificationSwitches[5];

    public boolean friendsSwitchEnabled;
    public boolean defaultSwitchEnabled;
    public boolean silentSwitchEnabled;
    public boolean customSwitchEnabled;
    public boolean onSwitchEnabled;

    private NotificationSwitches(int account) {
        super(account);

    }

    /**
     * Uses double-checked creation under the class lock, so concurrent first calls for the same
     * account share a single instance.
     */
    public static NotificationSwitches getInstance(int num) {
        NotificationSwitches localInstance = instances[num];
        if (localInstance == null) {
            synchronized (NotificationSwitches.class) {
                localInstance = instances[num];
                if (localInstance == null) {
                    instances[num] = localInstance = new NotificationSwitches(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Friends and custom end up true only when the server replied TL_boolTrue and the QyManager
     * also allows that switch. The other three follow the reply alone. On success,
     * switchStatesUpdated is posted even if the switch type matched none of the branches. On an
     * error, switchRequestFailed is posted and the code and text are logged.
     */
    private void onSwitchUpdated(ApiTypes.InputSwitch way, TlObject response, TLRPC.TL_error error) {
        if (error == null) {
            if (way instanceof ApiTypes.InputSwitchFriends) {
                friendsSwitchEnabled = response instanceof TLRPC.TL_boolTrue && getQyManager().isFriendsSwitchAllowed();
            } else if (way instanceof ApiTypes.InputSwitchCustom) {
                customSwitchEnabled = response instanceof TLRPC.TL_boolTrue && getQyManager().isCustomSwitchAllowed();
            } else if (way instanceof ApiTypes.InputSwitchDefault) {
                defaultSwitchEnabled = response instanceof TLRPC.TL_boolTrue;
            } else if (way instanceof ApiTypes.InputSwitchSilent) {
                silentSwitchEnabled = response instanceof TLRPC.TL_boolTrue;
            } else if (way instanceof ApiTypes.InputSwitchOn) {
                onSwitchEnabled = response instanceof TLRPC.TL_boolTrue;
            }
            AndroidUtilities.runOnUIThread(new Runnable() {
                public void run() {
                    getMessagesControllerForAccount().postNotificationName(NotificationCenter.switchStatesUpdated);
                }
            });
        } else {
            AndroidUtilities.runOnUIThread(new Runnable() {
                public void run() {
                    getMessagesControllerForAccount().postNotificationName(NotificationCenter.switchRequestFailed);
                }
            });
            FileLog.logError(accountId, "loadUserNameSearch error:" + error.code + ":" + error.text);
        }
    }

    /**
     * The request carries only the switch type and no on/off value. The same way object is passed
     * to the callback, so the reply updates the flag for that type.
     */
    private void requestSwitch(final ApiTypes.InputSwitch way) {
        ApiTypes.InputSwitchWrapper wrapper = new ApiTypes.InputSwitchWrapper();
        wrapper.inputSwitch = way;
        getConnections().sendRequest(wrapper, (response, error) ->
                onSwitchUpdated(way, response, error));
    }

    /**
     * Does nothing while the state is 1 or -1, for example right after a successful applySwitch.
     * Otherwise it re-sends the current enabled value.
     */
    public void refreshSwitch() {
        if (canToggle()) {
            applySwitch(isEnabled());
        }
    }

    public int getStatus() {
        return getConfigE().getSwitchStatus();
    }

    public void loadSwitchStates() {
        ApiTypes.InputSwitchWrapper wrapper = new ApiTypes.InputSwitchWrapper();
        wrapper.inputSwitch = new ApiTypes.InputSwitchNone();
        getConnections().sendRequest(wrapper, new RequestDelegate() {
            public void run(final TlObject response, TLRPC.TL_error error) {
                if (response != null && error == null) {
                    // Any reply other than TL_boolTrue counts as rejected. The stored result is 0
                    // when accepted and 1 when rejected. A failed request changes nothing and
                    // posts nothing.
                    final boolean isAccepted = (TLRPC.Bool) response instanceof TLRPC.TL_boolTrue;
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        public void run() {
                            getConfigE().setSwitchResult(isAccepted ? 0 : 1);
                            getMessagesControllerForAccount().postNotificationName(NotificationCenter.switchStatusLoaded);
                        }
                    });
                }
            }
        });
    }

    public int getSwitchValue() {
        return getConfigE().getSwitchValue();
    }

    public boolean isEnabled() {
        // State 3 is the only disabled state, and applySwitch(true) writes exactly that state.
        return getConfigE().getSwitchState() != 3;
    }

    public boolean isAllowed() {
        return getConfigE().getSwitchPermission() == 1;
    }

    public boolean isDenied() {
        return getConfigE().getSwitchPermission() == -1;
    }

    public boolean canToggle() {
        // Toggling is blocked only in states 1 and -1. States 3 and 4, which applySwitch writes
        // before sending, still allow it.
        return !(getConfigE().getSwitchState() == 1
                || getConfigE().getSwitchState() == -1);
    }

    public void requestFriendsSwitch() {
        requestSwitch(new ApiTypes.InputSwitchFriends());
    }

    public void requestDefaultSwitch() {
        requestSwitch(new ApiTypes.InputSwitchDefault());
    }

    public void requestSilentSwitch() {
        requestSwitch(new ApiTypes.InputSwitchSilent());
    }

    public void requestCustomSwitch() {
        requestSwitch(new ApiTypes.InputSwitchCustom());
    }

    public void requestOnSwitch() {
        requestSwitch(new ApiTypes.InputSwitchOn());
    }

    public void setFriendsSwitchEnabled(boolean isEnabled) {
        sendSwitchUpdate(new ApiTypes.InputSwitchFriends(), isEnabled);
    }

    public void setDefaultSwitchEnabled(boolean isEnabled) {
        sendSwitchUpdate(new ApiTypes.InputSwitchDefault(), isEnabled);
    }

    /**
     * On success, the friends flag takes the requested value, while the other four take whether
     * the server replied TL_boolTrue. Unlike onSwitchUpdated, a success posts no notification, so
     * listeners must read the flags themselves. An error posts switchRequestFailed.
     */
    public void sendSwitchUpdate(final ApiTypes.InputSwitch way, boolean isEnabled) {
        ApiTypes.InputSwitchWithFlag wrapper = new ApiTypes.InputSwitchWithFlag();
        wrapper.onoff = isEnabled;
        wrapper.inputSwitch = way;
        final boolean state = isEnabled;
        getConnections().sendRequest(wrapper, new RequestDelegate() {
            @Override
            public void run(TlObject response, TLRPC.TL_error error) {
                if (error == null) {
                    if (way instanceof ApiTypes.InputSwitchFriends) {
                        friendsSwitchEnabled = state;
                    } else if (way instanceof ApiTypes.InputSwitchCustom) {
                        customSwitchEnabled = response instanceof TLRPC.TL_boolTrue;
                    } else if (way instanceof ApiTypes.InputSwitchDefault) {
                        defaultSwitchEnabled = response instanceof TLRPC.TL_boolTrue;
                    } else if (way instanceof ApiTypes.InputSwitchSilent) {
                        silentSwitchEnabled = response instanceof TLRPC.TL_boolTrue;
                    } else if (way instanceof ApiTypes.InputSwitchOn) {
                        onSwitchEnabled = response instanceof TLRPC.TL_boolTrue;
                    }
                } else {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        public void run() {
                            getMessagesControllerForAccount().postNotificationName(NotificationCenter.switchRequestFailed);
                        }
                    });
                    FileLog.logError(accountId, "loadUserNameSearch error:" + error.code + ":" + error.text);
                }
            }
        });
    }

    public void setSilentSwitchEnabled(boolean isEnabled) {
        sendSwitchUpdate(new ApiTypes.InputSwitchSilent(), isEnabled);
    }

    public void setCustomSwitchEnabled(boolean isEnabled) {
        sendSwitchUpdate(new ApiTypes.InputSwitchCustom(), isEnabled);
    }

    public void setOnSwitchEnabled(boolean isEnabled) {
        sendSwitchUpdate(new ApiTypes.InputSwitchOn(), isEnabled);
    }

    public void loadSwitchNumber() {
        ApiTypes.GetAuthorizationsCount request = new ApiTypes.GetAuthorizationsCount();
        getConnections().sendRequest(request, new RequestDelegate() {
            private void onCountLoaded(TLRPC.TL_error error, TlObject response) {
                if (error == null)

                {
                    // The reply is cast to AuthorizationsCount whenever there is no error. The
                    // count is stored before authorizationsCountLoaded is posted, so listeners can
                    // read it from the config.
                    int number = ((ApiTypes.AuthorizationsCount) response).number;
                    getConfigE().setAuthorizationsCount(number);
                    getMessagesControllerForAccount().postNotificationName(NotificationCenter.authorizationsCountLoaded);
                }
            }

            @Override
            public void run(final TlObject response, TLRPC.TL_error error) {
                // Moves to the UI thread before the count is stored and the notification is
                // posted.
                AndroidUtilities.runOnUIThread(() -> onCountLoaded(error, response));
            }
        });
    }

    /**
     * Writes a provisional state before sending, then the final state from the callback. Example:
     * with check false, state 4 is written and onoff true is sent. A TL_boolTrue reply then sets
     * state 1 and result 0. A failure writes state 4 again.
     */
    public void applySwitch(final boolean check) {
        ApiTypes.InputSwitchWithFlag wrapper = new ApiTypes.InputSwitchWithFlag();
        wrapper.inputSwitch = new ApiTypes.InputSwitchNone();
        // The on/off value sent is the inverse of check.
        wrapper.onoff = !check;

        getConfigE().setSwitchState(check ? 3 : 4);
        getConnections().sendRequest(wrapper, new RequestDelegate() {
            public void run(final TlObject response, TLRPC.TL_error error) {
                if (response != null && error == null) {
                    final boolean isAccepted = (TLRPC.Bool) response instanceof TLRPC.TL_boolTrue;
                    getConfigE().setSwitchState(1);
                    getConfigE().setSwitchResult(isAccepted ? 0 : 1);
                } else {
                    getConfigE().setSwitchState(check ? 3 : 4);
                }
            }
        });
    }
}

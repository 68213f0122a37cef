package org.welnovel.messenger;

/** The chat screen as VoiceToTextController tells it how a voice message's conversion goes. */
public interface ConvertListener {

    /** Lay the shown messages out again (a message's height changed). */
    void refreshCellLayout();

    /** Redraw the shown messages. */
    void refreshCell();

    /** A conversion ended (converting false) or started. */
    void updateConvertState(boolean converting);

    /** The device is offline: say so. */
    void showNetworkError();
}

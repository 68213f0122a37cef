package org.welnovel.ui.components.qrCode;

/** The text decoded from one camera frame. */
public class QrDecoder {

    public final String text;

    public QrDecoder(String text) {
        this.text = text;
    }
}

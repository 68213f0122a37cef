/*
 * Wraps one long header in a new TlSchema.PrefixedDataHolder, a fresh holder on each call.
 */
package org.welnovel.messenger.wallet;

import org.welnovel.tgnet.TlSchema;

public final class WalletRequestFactory {
    public static TlSchema.PrefixedDataHolder create(long head) {
        TlSchema.PrefixedDataHolder prefixedData = new TlSchema.PrefixedDataHolder();
        prefixedData.setHeader(head);
        return prefixedData;
    }
}

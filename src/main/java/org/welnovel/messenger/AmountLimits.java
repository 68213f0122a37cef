package org.welnovel.messenger;

import java.math.BigDecimal;

/** Amount limits shared by the send screens. */
public final class AmountLimits {

    /**
     * The limit shown when a coin's limits can't be put into its unit (no rate): the largest
     * amount the amount field takes, eight whole digits.
     */
    public static final BigDecimal MAX_LIMIT = new BigDecimal("99999999");

    private AmountLimits() {
    }
}

package org.welnovel.ui.redpacket.jsondata;

import java.io.Serializable;

/** The rate of one coin in one legal currency, e.g. legal_money "USD", rate "6543.21". */
public class CurrencyRate implements Serializable {

    private String legalMoney;
    private String rate;

    public String getLegalMoney() {
        return legalMoney;
    }

    public String getRate() {
        return rate;
    }
}

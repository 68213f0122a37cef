/*
 * Response wrapping a list of Quote records together with the BaseResponse status fields.
 */
package org.welnovel.ui.wallet.model

data class Quotes (
        var quotes: ArrayList<Quote>
): BaseResponse()

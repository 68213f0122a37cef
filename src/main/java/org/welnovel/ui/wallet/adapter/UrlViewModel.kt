/*
 * Wraps a fixed url in an observable field; refresh re-sets it to url.
 */
package org.welnovel.ui.wallet.adapter

import androidx.databinding.ObservableField

class UrlViewModel(val url: String) {

    var urlField: ObservableField<String> = ObservableField(url)

    fun refresh(){
        urlField.set(url)
    }

}

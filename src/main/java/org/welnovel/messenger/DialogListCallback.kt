package org.welnovel.messenger

import org.welnovel.tgnet.TLRPC

interface DialogListCallback {
    fun onStart()
    fun onStop()

    fun onClear()
    fun onRefresh()
    fun onFinish()
    fun onItemsAdded(dids: ArrayList<Long>, ads: ArrayList<TLRPC.DialogAd>, isadd: Boolean)
    fun onPause()
    fun onResume()
    fun onCancel()
    fun onReset()
    fun onLoad()
    fun onShow()
    fun onHide()
    /**
     * Both lists are nullable here, unlike in onItemsAdded, so implementations must handle null
     * dids and ads.
     */
    fun onItemsChanged(dids: ArrayList<Long>?,ads:ArrayList<TLRPC.DialogAd>?,ignoreWaiting:Boolean)
    fun onSelectAll()
    fun onRemoveIds(needRemoveIndex: ArrayList<Long>)
    fun setLoading(isLoading:Boolean)
}

/*
 * Turns a ContactStub into a ContactRpcResult: each call builds a StrangerRequest from the held
 * builder and passes it to requestStranger.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import srv.contact.ContactManager.ContactRpcResult
import srv.contact.ContactManager.StrangerRequest
import srv.contact.ContactStub

internal class StrangerMapper(
    private val stranger: StrangerRequest.Builder
) : Lambda<ContactRpcResult>(1), Function1<ContactStub, ContactRpcResult> {

    override fun invoke(it: ContactStub): ContactRpcResult {
        return it.requestStranger(stranger.build())
    }
}

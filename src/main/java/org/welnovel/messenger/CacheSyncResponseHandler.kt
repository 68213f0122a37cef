/*
 * Receives a contact response and posts a sync onto uploadState that applies contact info and
 * messages, clears comments, routes each comm entry by type, then restarts state and fetches again
 * when more remains.
 */
package org.welnovel.messenger

import srv.contact.ContactManager

class CacheSyncResponseHandler(
    private val controller: MomentsProtoController
) : (ContactManager.ContactResponse) -> Unit {
    override fun invoke(response: ContactManager.ContactResponse) {
        controller.uploadState.postRunnable { syncCache(controller, response) }
    }

    private fun syncCache(controller: MomentsProtoController, response: ContactManager.ContactResponse) {
        FileLog.debug(controller.tag, "sync cache response:$response ${Thread.currentThread().name}")
        FileLog.info(controller.tag, "lastMomId:${response.lastMomId}, lastId:${response.lastId}, mom.size:${response.momCount}")

        controller.handleContactInfo(response)
        controller.handleContactMessages(response)
        controller.comments.clear()

        controller.forwardContactUpdate(response)
        for (comm1 in response.commList) {
            // commType 1 goes to onContactUpdate; any other value goes to updateContactState.
            if (comm1.commType == 1) {
                controller.onContactUpdate(comm1)
            } else {
                controller.updateContactState(comm1)
            }
        }

        controller.handleContactResponse(response)
        controller.restartState()
        // When hasMore is set, syncUsers runs again with an empty list.
        if (response.hasMore) {
            controller.syncUsers(ArrayList())
        }
        FileLog.info(controller.tag, "cache sync complete")
    }
}

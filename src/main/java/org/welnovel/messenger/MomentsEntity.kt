package org.welnovel.messenger

import srv.contact.ContactManager

/** One page of the moments cache sync as the contact service answered it (RxHelper.mapToUser). */
class MomentsEntity(val response: ContactManager.ContactResponse)

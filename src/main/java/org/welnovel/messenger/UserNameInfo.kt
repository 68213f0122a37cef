/*
 * Holds own and contact first and last names plus a chat source; all fields are mutable and
 * Serializable.
 */
package org.welnovel.messenger

import java.io.Serializable

data class UserNameInfo(var contact_chat_source: String,
                        var first_name: String,
                        var last_name: String,
                        var contact_first_name: String,
                        var contact_last_name: String
) : Serializable

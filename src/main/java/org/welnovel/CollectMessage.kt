package org.welnovel

import org.json.JSONObject

/** A message of collected information (touches, call stacks); each part gives its JSON. */
class CollectMessage {

    /** A part of a collect message: its JSON, or null when it cannot be built. */
    interface JsonSource {
        fun toJson(): JSONObject?
    }
}

/*
 * Defines TL-style objects for ad data that read themselves from a SerializedStream and write
 * themselves back as an int32 id followed by their fields. AdInformation checks the constructor
 * id, then reads a count-prefixed vector of TLRPC.CaptchaAnswer items into its list.
 * AdDataContainer and AdEvent hand reading to TLRPC factory methods and return whatever those
 * build. On output, each writes its id first and then its fields in a fixed order.
 */
package org.welnovel.tgnet

import java.util.ArrayList
import org.welnovel.messenger.FileLog

class AdTypes {

    open class AdInformation : TlObject() {
        companion object {
            const val CONSTRUCTOR_ID = -680479196
        }

        var uuid: String? = null

        /**
         * Only an exact match with CONSTRUCTOR_ID passes, and AdEvent inherits this check.
         */
        fun isValidConstructor(constructor: Int): Boolean = constructor == CONSTRUCTOR_ID

        /**
         * %x prints the int as unsigned hex, so a negative id appears as its two's-complement
         * digits, not with a minus sign.
         */
        fun constructorError(constructor: Int, type: String): String =
            String.format("can't parse magic %x in %s", constructor, type)

        val adDataJson: MutableList<TLRPC.CaptchaAnswer> = ArrayList()

        /**
         * A null stream returns this without reading anything. A wrong constructor is logged, then
         * throws when exception is true and otherwise returns null.
         */
        override fun deserializeResponse(stream: SerializedStream?, constructor: Int, exception: Boolean): TlObject? {
            if (stream == null) return this
            if (!isValidConstructor(constructor)) {
                val error = constructorError(constructor, "PT_AdInformation")
                FileLog.log(error)
                if (exception) throw RuntimeException(error)
                return null
            }

            // Reads a count, then an id/object pair for each element. For example, a count of 2
            // reads two pairs. A zero or negative count gives an empty range and reads nothing
            // more. Items are appended, so a second call on the same instance adds to the list.
            val vectorSize = stream.readInt32(exception)
            for (i in 0 until vectorSize) {
                val constructor2 = stream.readInt32(exception)
                val data = TLRPC.CaptchaAnswer.TLdeserialize(stream, constructor2, exception)
                adDataJson.add(data)
            }
            return this
        }

        /**
         * Only the id and uuid are written; the list is not written back.
         */
        override fun serializeToStream(stream: SerializedStream) {
            stream.writeInt32(CONSTRUCTOR_ID)
            stream.writeString(uuid)
        }
    }

    class AdDataContainer : TlObject() {
        companion object {
            const val CONSTRUCTOR_ID = -1837629470
        }

        var data: TLRPC.CaptchaAnswer? = null

        /**
         * Returns the object the factory builds for this constructor, not this container, and
         * leaves data unchanged.
         */
        override fun deserializeResponse(stream: SerializedStream?, constructor: Int, exception: Boolean): TlObject {
            return TLRPC.CaptchaAnswer.TLdeserialize(stream, constructor, exception)
        }

        /**
         * A null stream skips the id, and a null data writes nothing after it.
         */
        override fun serializeToStream(stream: SerializedStream?) {
            stream?.writeInt32(CONSTRUCTOR_ID)
            data?.serializeToStream(stream)
        }
    }

    class AdEvent : AdInformation() {

        companion object {

            const val EVENT_TYPE_1 = 1

            const val EVENT_TYPE_2 = 2

            const val EVENT_TYPE_3 = 3

            const val CONSTRUCTOR_ID2 = 4244371716L

        }

        var eventType: Int = 0

        var adId: String = ""

        /**
         * Returns the factory's object; uuid, adId and eventType on this instance are not filled
         * from the stream.
         */
        override fun deserializeResponse(stream: SerializedStream?, constructor: Int, exception: Boolean): TlObject? {
            return TLRPC.ActionFactory.TLdeserialize(stream, constructor, exception)
        }

        /**
         * Writes the id literal, then uuid, adId and eventType, and readers must use the same
         * order.
         */
        override fun serializeToStream(stream: SerializedStream) {
            stream.writeInt32(-50595580)
            stream.writeString(uuid)
            stream.writeString(adId)
            stream.writeInt32(eventType)
        }
    }

}

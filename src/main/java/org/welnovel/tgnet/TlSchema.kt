package org.welnovel.tgnet

object TlSchema {
    class BankIcon : TlObject() {
        var bankcode:String  = ""
        var rgb     :String  = ""
        var flags   :Int     = 0
        var data    :TLRPC.CaptchaAnswer? = null

        var iconLen :Int     = 0
        var iconStream:ByteArray?    = null

        override fun readParams(stream: SerializedStream, exception: Boolean) {
            // Fields are read in wire order; flags must come first because bit 0 decides whether
            // data follows.
            flags = stream.readInt32(exception)
            bankcode = stream.readString(exception)
            rgb = stream.readString(exception)
            // When bit 0 is clear no constructor word is consumed and data stays null.
            if ((flags and 1) != 0) {
                data = TLRPC.CaptchaAnswer.TLdeserialize(stream, stream.readInt32(exception), exception)
            }
            // The length prefix comes before the raw icon bytes, and readData takes exactly that
            // many.
            iconLen = stream.readInt32(exception)
            iconStream = stream.readData(iconLen, exception)
        }

        companion object {
            val constructorId = -416377531

            /**
             * A constructor mismatch throws when exception is set and otherwise returns null
             * without reading anything.
             */
            fun parse(stream:SerializedStream, constructor:Int, exception:Boolean):TlObject? {
                if (constructorId == constructor) {
                    val bankIcon = BankIcon()
                    bankIcon.readParams(stream, exception)
                    return bankIcon
                } else {
                    if (exception) {
                        throw RuntimeException(String.format("can't parse magic %x in bankIcon", constructor))
                    }else{
                        return null
                    }

                }
            }
        }
    }

    class BankIconTag : TlObject() {
        val constructor = 1386761261
        var bankcode = ""

        /**
         * The reply to this tag is decoded as a BankIcon.
         */
        override fun deserializeResponse(stream: SerializedStream, constructor: Int, exception: Boolean): TlObject? {
            return BankIcon.parse(stream, constructor, exception)
        }

        /**
         * Writes the constructor and then bankcode, the layout the request is sent in.
         */
        override fun serializeToStream(stream: SerializedStream?) {
            stream?.writeInt32(constructor)
            stream?.writeString(bankcode)
        }
    }

    class CustomerListsTag : TlObject() {
        val constructor = -1264780627

        override fun deserializeResponse(stream: SerializedStream?, constructor: Int, exception: Boolean): TlObject? {
            return CustomerLists.parse(stream, constructor, exception)
        }

        override fun serializeToStream(stream: SerializedStream?) {
            stream?.writeInt32(constructor)
        }
    }

    class CustomerLists : TlObject() {
        var users: ArrayList<TLRPC.User> = ArrayList()
        var customers: ArrayList<TLRPC.Peer> = ArrayList()
        override fun readParams(stream: SerializedStream?, exception: Boolean) {
            // expects a vector of users
            var magic = stream?.readInt32(exception)
            // Any other leading word aborts, throwing if exception is set, otherwise returning
            // with users empty.
            if (magic != 0x1cb5c415 && magic != 0x1cb5c415) {
                if (exception) {
                    throw RuntimeException(String.format("wrong Vector magic, got %x", magic))
                }
                return
            }
            // A null stream gives a count of 0, so nothing is read.
            var count = stream?.readInt32(exception) ?: 0
            for (a in 0 until count) {
                var `object` = TLRPC.User.TLdeserialize(stream, stream?.readInt32(exception) ?: 0, exception)
                // A null element stops the loop; users keeps the entries decoded before it.
                if (`object` == null) {
                    return
                }
                users.add(`object`)
            }
        }

        companion object {
            val constructorId = 721198314

            fun parse(stream: SerializedStream?, constructor: Int, exception: Boolean): TlObject? {
                if (constructorId == constructor) {
                    var customerLists = CustomerLists()
                    customerLists.readParams(stream, exception)
                    return customerLists
                } else {
                    if (exception) {
                        throw RuntimeException(String.format("can't parse magic %x in customerLists", constructor))
                    }else{
                        return null
                    }
                }
            }
        }
    }

    class PayloadHolder : TlObject() {
        val constructor: Long = 0xcc86e076L
        var data: TLRPC.CaptchaAnswer? = null

        companion object {
            /**
             * The constructor word is read from the stream rather than taken from the argument.
             */
            fun parse(stream: SerializedStream, constructor: Int, exception: Boolean): TLRPC.ChannelKeyResult {
                return TLRPC.ChannelKeyResult.TLdeserialize(stream, stream.readInt32(exception), exception)
            }
        }
    }

    class PrefixedDataHolder : TLRPC.Payment() {
        companion object {
            const val constructor = 0x7724f7c3
        }
        var header :Long = 0
        override fun deserializeResponse(stream: SerializedStream, constructor: Int, exception: Boolean): TlObject {
            return TLRPC.Payment.TLdeserialize(stream, constructor, exception)
        }

        override fun readParams(stream: SerializedStream?, exception: Boolean) {
            // header is a 64-bit value that precedes the nested CaptchaAnswer.
            header = stream!!.readInt64(true)
            data = TLRPC.CaptchaAnswer.TLdeserialize(stream, stream.readInt32(exception), exception)
        }

        /**
         * Write order mirrors readParams: constructor, header, then the nested object.
         */
        override fun serializeToStream(stream: SerializedStream?) {
            stream?.writeInt32(constructor)
            stream?.writeInt64(header)
            data.serializeToStream(stream)
        }
    }

    class PrefixedPayload : TLRPC.TlPrefixedBase() {
        val constructor = 0x74ae4240
        var head :Long = 0
        var data: TLRPC.CaptchaAnswer? = null

        override fun deserializeResponse(stream: SerializedStream, constructor: Int, exception: Boolean): TlObject {
            return TLRPC.ChannelKeyResult.TLdeserialize(stream, stream.readInt32(exception), exception)
        }

        override fun readParams(stream: SerializedStream?, exception: Boolean) {
            head = stream!!.readInt64(true)
            data = TLRPC.CaptchaAnswer.TLdeserialize(stream, stream.readInt32(exception), exception)
        }

        override fun serializeToStream(stream: SerializedStream?) {
            stream?.writeInt32(constructor)
            stream?.writeInt64(head)
            data!!.serializeToStream(stream)
        }
    }

}

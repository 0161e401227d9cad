/*
 * Holds integer settings indexed by ids 0 through ID_MAX minus one, with a bit in presentFlags
 * marking each id that has been set. Typed getters return the stored value when its bit is present
 * and a default otherwise. merge copies over only the ids the other instance has set.
 */
package net.lorralin

class Settings {
    private var presentFlags = 0
    private val values = IntArray(ID_MAX)

    fun set(id: Int, value: Int): Settings {
        // Out-of-range ids are dropped, so set(10, x) changes nothing.
        if (id < 0 || id >= values.size) {
            return this // Discard unknown settings.
        }

        val bit = 1 shl id
        presentFlags = presentFlags or bit
        values[id] = value
        return this
    }

    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return presentFlags and bit != 0
    }

    fun getValue(id: Int): Int {
        // Gives 0 for an id never set, so call isSet to tell that apart from a stored 0.
        return values[id]
    }

    fun size(): Int {
        return Integer.bitCount(presentFlags)
    }

    fun getHeaderTableSize(): Int {
        // 0x2 equals 1 shl 1, the flag for values[1]. The other getters pair 0x10, 0x20 and 0x80
        // with indexes 4, 5 and 7 in the same way.
        val bit = 0x2
        return if (presentFlags and bit != 0) values[1] else -1
    }

    fun getMaxConcurrentStreams(): Int {
        val bit = 0x10
        return if (presentFlags and bit != 0) values[4] else Integer.MAX_VALUE
    }

    fun getInitialWindowSize(): Int {
        val bit = 0x80
        return if (presentFlags and bit != 0) values[7] else 65535
    }

    fun getMaxFrameSize(defaultValue: Int): Int {
        val bit = 0x20
        return if (presentFlags and bit != 0) values[5] else defaultValue
    }

    fun merge(other: Settings) {
        for (i in 0 until ID_MAX) {
            if (other.isSet(i)) set(i, other.getValue(i))
        }
    }

    companion object {
        val ID_MAX = 10
    }
}

/*
 * Declares a closeable byte source that reads up to byteCount bytes into an okio Buffer and
 * exposes a Timeout.
 */
package app.codec.bytes

import java.io.Closeable
import java.io.IOException
import okio.Buffer
import okio.Timeout

interface ByteSource : Closeable {
    fun read(
        sink: Buffer,
        byteCount: Long
    ): Long

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}

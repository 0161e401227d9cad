/*
 * Declares callbacks for incoming stream frames: request headers, response headers, resets and
 * data, each reported with its stream id. IGNORE is a listener that acts on none of them.
 */
package net.lorralin

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

interface FrameListener {

    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    fun onHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean

    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    companion object {
        /**
         * JvmField exposes IGNORE to Java as a plain static field. Each of its callbacks returns
         * true and keeps no state.
         */
        @JvmField
        val IGNORE: FrameListener = object : FrameListener {

            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean {
                return true
            }

            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {}

            override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {
                // Discard the payload.
                source.skip(length.toLong())
                return true
            }
        }
    }
}

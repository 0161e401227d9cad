/*
 * Data class equality compares the messages array by reference, not by its contents.
 */
package ua.lorlatec.mox.core.dao.wialon

data class MessagesResp(
    private val count: Long = 0,
    val messages: Array<Messages>? = null
)

/*
 * Only t, f and pos are public; every field is nullable and defaults to null.
 */
package ua.lorlatec.mox.core.dao.wialon

data class Messages(
    val t: String? = null,
    val f: String? = null,
    private val tp: String? = null,
    val pos: Pos? = null,
    private val i: String? = null,
    private val dr: String? = null
)

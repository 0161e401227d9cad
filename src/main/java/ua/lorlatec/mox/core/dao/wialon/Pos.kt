/*
 * Exposes y and x; s, c and sc stay private and default to zero.
 */
package ua.lorlatec.mox.core.dao.wialon

data class Pos(
    val y: Double = 0.0,
    val x: Double = 0.0,
    private val s: Int = 0,
    private val c: Int = 0,
    private val sc: Byte = 0
)

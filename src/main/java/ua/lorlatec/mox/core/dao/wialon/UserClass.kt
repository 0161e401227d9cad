/*
 * All six fields are private and default to null or zero.
 */
package ua.lorlatec.mox.core.dao.wialon

data class UserClass(
    private val nm: String? = null,
    private val cls: Long = 0,
    private val id: Long = 0,
    private val crt: Long = 0,
    private val bact: Long = 0,
    private val fl: Long = 0
)

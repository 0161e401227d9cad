/*
 * Nests UserClass and ClClass; eid is the only public field, and the rest stay private, defaulting
 * to null or zero.
 */
package ua.lorlatec.mox.core.dao.wialon

data class Login(
    private val host: String? = null,
    val eid: String? = null,
    private val au: String? = null,
    private val pi: Int = 0,
    private val tm: Long = 0,
    private val user: UserClass? = null,
    private val classes: ClClass? = null
)

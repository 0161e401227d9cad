/*
 * A single nullable Token property, null by default, readable but never reassignable.
 */
package ua.lorlatec.mox.core.dao.wialon

data class WialonToken(
    val Token: String? = null
)

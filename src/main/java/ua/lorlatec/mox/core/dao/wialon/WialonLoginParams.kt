/*
 * token is required but nullable; operateAs defaults to "wialon" when omitted.
 */
package ua.lorlatec.mox.core.dao.wialon

class WialonLoginParams(private val token: String?, private val operateAs: String = "wialon")

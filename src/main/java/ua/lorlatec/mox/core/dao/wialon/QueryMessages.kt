/*
 * lastTime defaults to the current epoch seconds, read once at construction; lastCount and
 * loadCount default to 2.
 */
package ua.lorlatec.mox.core.dao.wialon

class QueryMessages(
    private val itemId: Long,
    private val lastTime: Long = System.currentTimeMillis() / 1000,
    private val lastCount: Long = 2,
    private val flags: Long = 0,
    private val flagsMask: Long = 0,
    private val loadCount: Long = 2
)

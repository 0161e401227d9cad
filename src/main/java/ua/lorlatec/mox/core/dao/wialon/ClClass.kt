/*
 * Holds six private Long fields, each zero by default; ordinary code sees them only through
 * toString, equals and hashCode.
 */
package ua.lorlatec.mox.core.dao.wialon

data class ClClass(
    private val avl_hw: Long = 0,
    private val avl_resource: Long = 0,
    private val avl_retranslator: Long = 0,
    private val avl_unit: Long = 0,
    private val avl_unit_group: Long = 0,
    private val user: Long = 0
)

/*
 * Wraps a string with an indexed flag; getTitle and toString both return the raw string.
 */
package ua.lorlatec.mox.core.dao

import app.filterlist.Titled

data class SearchableStringModel(val string: String,
                                 val indexed: Boolean) : Titled {
    override fun getTitle(): String {
        return string
    }

    override fun toString(): String {
        return string
    }
}

/*
 * Pairs a success flag with a string resource id for the message to show.
 */
package ua.lorlatec.mox.core.dao

import androidx.annotation.StringRes

data class CardReadWriteResult(val isSuccess: Boolean, @StringRes val stringResId: Int)

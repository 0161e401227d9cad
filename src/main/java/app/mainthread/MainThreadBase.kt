/*
 * Declares a sealed main-thread dispatcher base with delay support; the opt-in permits
 * implementing the internal Delay interface.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.mainthread

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

sealed class MainThreadBase : MainCoroutineDispatcher(), Delay

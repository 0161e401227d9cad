package app.mainthread

import t8.p0_2
import t8.u1_2

/**
 * Sealed, so every subclass must be declared in this package and module.
 */
sealed class MainThreadBase : u1_2(), p0_2

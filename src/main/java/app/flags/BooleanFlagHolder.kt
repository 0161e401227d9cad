/*
 * Implements Flag; its constructor takes a Boolean.
 */
package app.flags

import app.options.Flag

public class BooleanFlagHolder(
    flag: Boolean
) : Flag

package app.options

/**
 * An option flag; app.flags.BooleanFlagHolder implements it.
 */
public interface Flag

package app.property

/**
 * A source of values of type [V]; Property extends it.
 */
public interface ValueSource<out V>

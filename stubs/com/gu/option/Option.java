/*
 * Stand-in for com.gu.option (not served by any registry here), which the directory chooser
 * library's own classes call: an optional value with just the members that library uses.
 */
package com.gu.option;

public final class Option<T> {
    private static final Option<?> NONE = new Option<>(null, false);

    private final T value;
    private final boolean defined;

    private Option(T value, boolean defined) {
        this.value = value;
        this.defined = defined;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public static <T> Option<T> some(T value) {
        return new Option<>(value, true);
    }

    /** some(value), or none() for null. */
    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public T get() {
        if (!defined) throw new IllegalStateException("get() on none");
        return value;
    }

    /** Applies the function to the value, if there is one. */
    public void foreach(UnitFunction<? super T> function) {
        if (defined) function.apply(value);
    }
}

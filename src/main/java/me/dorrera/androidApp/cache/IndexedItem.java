/*
 * Pairs a value with an integer position; the package-private constructor limits creation to this
 * package.
 */
package me.dorrera.androidApp.cache;

/**
 * Item with explicit index
 */
public final class IndexedItem<T> {
    public final int index;
    public final T value;

    IndexedItem(final int index, final T value) {
        this.index = index;
        this.value = value;
    }
}

package io.presage;

/**
 * Marks a type that maps to a Kotlin collection type.
 */
public interface MappedMarker {
}

/*
 * A NullPointerException subtype with no message.
 */
package io.presage;

public class KotlinNullPointerException extends NullPointerException {
    public KotlinNullPointerException() {
    }
}

/*
 * An unchecked exception that carries only the message it is given.
 */
package io.presage;

public class UninitializedPropertyAccessException extends RuntimeException {
    public UninitializedPropertyAccessException(String message) {
        super(message);
    }
}

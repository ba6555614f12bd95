/*
 * Lets an object report whether its own state is valid.
 */
package app.download.callback;

public interface Validatable {

    boolean isValid();
}

/*
 * Unchecked exception that carries only a message and no cause.
 */
package app.util;

public class AppRuntimeException extends RuntimeException {

	public AppRuntimeException(final String message) {
		super(message);
	}

}

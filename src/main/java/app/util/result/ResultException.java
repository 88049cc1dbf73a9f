/*
 * Unchecked exception offering the four standard RuntimeException constructors, each passing its
 * arguments straight to the superclass.
 */
package app.util.result;

public final class ResultException extends RuntimeException {
    public ResultException() {
        super();
    }

    public ResultException(String message) {
        super(message);
    }

    public ResultException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResultException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception that builds an ErrorInfo from a numeric code and a message, passes that
 * message on as its own exception message, and can carry an optional cause.
 */
package unnamed;

public final class FfmpegException extends Exception {
    ErrorInfo info;

    private FfmpegException(ErrorInfo errorInfo) {
        this(errorInfo, null);
    }

    public FfmpegException(int code, String message) {
        this(new ErrorInfo(code, message));
    }

    private FfmpegException(ErrorInfo errorInfo, Exception cause) {
        super(errorInfo.message, cause);
        info = errorInfo;
    }

    public FfmpegException(int code, String message, Exception cause) {
        this(new ErrorInfo(code, message), cause);
    }
}

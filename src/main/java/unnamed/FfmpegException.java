package unnamed;

/**
 * Carries an ErrorInfo that pairs an error code with its message, which also becomes the exception
 * message. The cause is optional.
 */
public final class FfmpegException extends Exception {
    ErrorInfo info;

    private FfmpegException(ErrorInfo errorInfo) {
        this(errorInfo, null);
    }

    public FfmpegException(int error, String str) {
        this(new ErrorInfo(error, str));
    }

    private FfmpegException(ErrorInfo errorInfo, Exception exc) {
        super(errorInfo.message, exc);
        info = errorInfo;
    }

    public FfmpegException(int error, String str, Exception exc) {
        this(new ErrorInfo(error, str), exc);
    }
}

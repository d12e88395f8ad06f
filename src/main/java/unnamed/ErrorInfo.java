package unnamed;

/**
 * An error code with its message, carried by FfmpegException.
 */
final class ErrorInfo {
    final int code;
    final String message;

    ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

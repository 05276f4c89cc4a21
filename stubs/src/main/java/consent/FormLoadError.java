// Stand-in for the consent SDK: why a consent info update or a form load failed.
package consent;

public final class FormLoadError {
    private final int errorCode;
    private final String message;

    public FormLoadError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

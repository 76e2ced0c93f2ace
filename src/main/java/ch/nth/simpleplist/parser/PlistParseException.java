package ch.nth.simpleplist.parser;

/**
 * The text is not a plist, or does not fit the annotated class.
 */
public class PlistParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Used where the failure has no underlying exception, such as a root that is not a dictionary.
     */
    public PlistParseException(String message) {
        super(message);
    }

    /**
     * Keeps the parser or reflection exception as the cause.
     */
    public PlistParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

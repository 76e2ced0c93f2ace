package ch.nth.simpleplist.parser;

/**
 * Reads plist text into an instance of an annotated class.
 */
public interface Reader {

    <T> T read(Class<T> type, String plist) throws PlistParseException;
}

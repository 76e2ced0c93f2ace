package ch.nth.payment.internal.flows.nativeflow.dms;

/**
 * Format parser to parse a Display Manager fileformat string
 */
public interface FormatParser {

    /**
     * Parses a Display Manager fileformat string
     *
     * @param format format
     * @return parsed Size. NULL if unable to parse
     */
    Size parseFormat(String format);
}

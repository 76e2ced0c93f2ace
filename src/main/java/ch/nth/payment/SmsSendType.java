package ch.nth.payment;

/**
 * How an MO SMS goes out: SILENT is sent by the flow itself, APP through the user's SMS app, and
 * POP_OUT by the flow once the user has accepted the disclaimer.
 */
enum SmsSendType {
    SILENT,
    APP,
    POP_OUT;

    /**
     * Matching ignores case; an empty or unknown value gives APP.
     */
    static SmsSendType from(String value) {
        for (SmsSendType type : values()) {
            // equalsIgnoreCase(null) is false, so null also gives APP.
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return APP;
    }
}

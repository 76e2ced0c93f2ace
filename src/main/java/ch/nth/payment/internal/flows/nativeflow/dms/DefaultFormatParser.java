/*
 * Turns a format string such as 750x500_frangy.png into a Size by reading the text before the
 * first underscore as width x height, and returns null when that text cannot be read.
 */
package ch.nth.payment.internal.flows.nativeflow.dms;

/**
 * Default Format Parser. This parser parses a Format String like 750x500_frangy.png and transforms
 * to a corresponding Size.
 */
public class DefaultFormatParser implements FormatParser {

    public final static String TAG = DefaultFormatParser.class.getSimpleName();

    @Override
    public Size parseFormat(String format) {
        String formatSize;
        int delim = format.indexOf('_');
        Size size = null;
        if(delim == -1){
            formatSize = format;
        }else{
            formatSize = format.substring(0, delim);
        }
        // For 750x500_frangy.png the prefix is 750x500 and splits into 750 and 500; a prefix with
        // no x, or one with non-digit parts, throws and is caught below.
        String[] sizeArr = formatSize.split("x");
        try {
            int width = Integer.parseInt(sizeArr[0]);
            int height = Integer.parseInt(sizeArr[1]);
            size = new Size(width, height);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
            System.out.println(TAG + " - " + "Can't parse size of media format: " + format);
        }
        return size;
    }

}

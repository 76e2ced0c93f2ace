package ch.nth.payment.internal.flows.nativeflow.dms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Picks the media format whose size fits the options' target best.
 */
public class MediaParser {

    /**
     * The steps are tried from the strictest to the weakest; in the first step that accepts any
     * format, the format closest to the target size wins. Without any, the original is returned
     * when the options allow it, else null.
     */
    public static String getBestMediaUrl(DmsMedia media, Options options) {
        if (media == null) {
            return null;
        }
        Map<String, String> formats = media.getFormats();
        if (formats != null) {
            // options must be non-null; the return below reads it even without formats.
            Size target = options.getTargetSize();
            for (SizeStep step : getStepsStrictestFirst(options)) {
                String bestUrl = null;
                // The strict comparison keeps the first of equally close formats in map order.
                double bestDiff = Double.MAX_VALUE;
                for (Map.Entry<String, String> format : formats.entrySet()) {
                    // Keys that no parser understands are skipped.
                    Size size = parseSize(format.getKey(), options);
                    if (size == null
                            || !Size.isOfAcceptableWidth(target, size, step.getWidthTolerance())
                            || !Size.isOfAcceptableHeight(target, size, step.getHeightTolerance())) {
                        continue;
                    }
                    double diff = Size.getTotalSizeDiff(target, size);
                    if (diff < bestDiff) {
                        bestDiff = diff;
                        bestUrl = format.getValue();
                    }
                }
                // A weaker step is tried only when the stricter one accepts nothing.
                if (bestUrl != null) {
                    return bestUrl;
                }
            }
        }
        return options.isReturnOriginalIfNotFound() ? media.getOriginal() : null;
    }

    private static Size parseSize(String format, Options options) {
        for (FormatParser parser : options.getParsers()) {
            Size size = parser.parseFormat(format);
            if (size != null) {
                return size;
            }
        }
        return null;
    }

    /**
     * Steps that are not SizeSteps play no part here.
     */
    private static List<SizeStep> getStepsStrictestFirst(Options options) {
        List<SizeStep> steps = new ArrayList<>();
        for (ParseStep step : options.getSteps()) {
            if (step instanceof SizeStep) {
                steps.add((SizeStep) step);
            }
        }
        // The sort is stable, so steps of equal tolerance keep their order in the options.
        Collections.sort(steps, new Comparator<SizeStep>() {
            @Override
            public int compare(SizeStep lhs, SizeStep rhs) {
                return Double.compare(tolerance(lhs), tolerance(rhs));
            }
        });
        return steps;
    }

    /**
     * A negative tolerance disables the check of its side, so it counts as the weakest.
     */
    private static double tolerance(SizeStep step) {
        double width = step.getWidthTolerance();
        double height = step.getHeightTolerance();
        // Example: width 0.1 and height 0.2 give 0.3. Width -1 and height 0.1 give infinity, as
        // does any step with a disabled side.
        return (width < 0 ? Double.POSITIVE_INFINITY : width) + (height < 0 ? Double.POSITIVE_INFINITY : height);
    }
}

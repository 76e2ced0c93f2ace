package ch.nth.payment.internal.flows.nativeflow.dms;

import java.util.HashSet;
import java.util.Set;

/**
 * Options for finding the most appropriate format
 */
public class Options {

    /**
     * All fields are replaced by the builder's values, so these initial sets are only seen if the
     * private constructor is bypassed.
     */
    private Size targetSize;
    private Set<ParseStep> steps = new HashSet<>();
    private Set<FormatParser> parsers = new HashSet<>();
    private boolean returnOriginalIfNotFound;


    private Options(Builder builder) {
        targetSize = builder.targetSize;
        steps = builder.steps;
        parsers = builder.parsers;
        returnOriginalIfNotFound = builder.returnOriginalIfNotFound;
    }

    /**
     * Builds Options with a mandatory target size, optional steps and parsers, and returning the
     * original enabled by default.
     */
    public static class Builder {

        private Size targetSize;
        private Set<ParseStep> steps = new HashSet<>();
        private Set<FormatParser> parsers = new HashSet<>();
        private boolean returnOriginalIfNotFound = true;

        /**
         * @param targetSize The target size is used for calculating the difference to the format sizes.
         */
        public Builder(Size targetSize) {
            if (targetSize == null) {
                throw new IllegalArgumentException("targetSize must not be null");
            }
            this.targetSize = targetSize;
        }

        /**
         * The Parser will iterate over all configured steps and return the first valid result.
         * Thus you should first use stricter tolerance and then later weaker ones.
         *
         * Note: If no steps are added, DMSAssist will add two steps internally with width/height
         * distance factor 1 and 3. Once you add one step on your own, these will not be added.
         *
         * @param step ParseStep
         */
        public Builder addStep(ParseStep step) {
            // Null steps are ignored silently. Steps live in a HashSet, so iteration order is not
            // the order they were added in.
            if (step != null) {
                this.steps.add(step);
            }
            return this;
        }

        /**
         * Add your own format parser. This method is optional, since we ship a DefaultFormatParser
         * with DMSAssist Android
         *
         * @param parser FormatParser
         */
        public Builder addParser(FormatParser parser){
            if(parser != null){
                this.parsers.add(parser);
            }
            return this;
        }

        /**
         * Set this method to false when you don't want to return the original format in case of unable
         * to resolve a fitting url.
         *
         * @param returnOriginalIfNotFound boolean (Default is true)
         */
        public Builder withReturnOriginalIfNotFound(boolean returnOriginalIfNotFound){
            this.returnOriginalIfNotFound = returnOriginalIfNotFound;
            return this;
        }

        /**
         * Building the Options object
         */
        public Options build() {
            // Defaults are added only when nothing was configured: one step with tolerance 1 for
            // both sides and one with tolerance 3.
            if (steps.isEmpty()) {
                steps.add(new SizeStep(1d, 1d));
                steps.add(new SizeStep(3d, 3d));
            }
            // The default parser is used only when no custom parser was added.
            if (parsers.isEmpty()){
                parsers.add(new DefaultFormatParser());
            }
            // The builder's sets are handed over, not copied, so later builder calls change this
            // Options too.
            return new Options(this);
        }
    }

    public Size getTargetSize() {
        return targetSize;
    }

    public Set<ParseStep> getSteps() {
        return steps;
    }

    public Set<FormatParser> getParsers() {
        return parsers;
    }

    public boolean isReturnOriginalIfNotFound() {
        return returnOriginalIfNotFound;
    }

}

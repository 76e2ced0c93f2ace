package ch.nth.payment.internal.flows.nativeflow.dms;

/**
 * The Error step for Parser. SizeStep specifies the margin when the size is acceptable.
 * A heightDistanceFactor / widthDistanceFactor of 1.0 means the format is up to 100% higher / wider
 * than the target size.
 * A heightDistanceFactor / widthDistanceFactor of 3.0 means the format is up to 300% higher / wider
 * than the target size.
 */
public class SizeStep implements ParseStep {

    /**
     * A tolerance of -1 means that side is not checked, since any negative factor disables the
     * check.
     */
    private double widthTolerance = -1d;
    private double heightTolerance = -1d;

    public SizeStep(double widthTolerance, double heightTolerance){
        this.widthTolerance = widthTolerance;
        this.heightTolerance = heightTolerance;
    }

    public double getWidthTolerance() {
        return widthTolerance;
    }

    public double getHeightTolerance() {
        return heightTolerance;
    }

}

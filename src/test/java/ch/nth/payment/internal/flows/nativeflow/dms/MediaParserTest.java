package ch.nth.payment.internal.flows.nativeflow.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaParserTest {

    /** Weaker step first, to show that the order they were added in does not count. */
    private final Options mOptions = new Options.Builder(new Size(100, 100))
            .addStep(new SizeStep(3d, 3d))
            .addStep(new SizeStep(1d, 1d))
            .build();

    @Test
    public void strictestStepThatAcceptsAFormatDecides() throws Exception {
        // 100x290 is closer to the target, but only the weaker step accepts it.
        assertEquals("strict", best("{\"200x200_a.png\":\"strict\",\"100x290_b.png\":\"weak\",\"oops\":\"x\"}"));
        // When one step accepts both formats, the one closer to the target wins.
        assertEquals("closer", best("{\"200x200_a.png\":\"far\",\"120x90_b.png\":\"closer\"}"));
        // 450x450 fits no step, so the weaker step's only candidate is taken.
        assertEquals("weak", best("{\"450x450_a.png\":\"none\",\"350x350_b.png\":\"weak\"}"));
    }

    @Test
    public void originalWhenNoFormatFits() throws Exception {
        // By default the original URL is returned when no format fits.
        assertEquals("original", best("{\"1000x1000_a.png\":\"none\"}"));
        DmsMedia media = DmsMedia.fromJson(new JSONObject("{\"original\":\"original\"}"));
        // Turning the fallback off gives null instead of the original.
        assertNull(MediaParser.getBestMediaUrl(media,
                new Options.Builder(new Size(100, 100)).withReturnOriginalIfNotFound(false).build()));
        assertNull(MediaParser.getBestMediaUrl(null, mOptions));
    }

    private String best(String formats) throws Exception {
        DmsMedia media = DmsMedia.fromJson(new JSONObject("{\"original\":\"original\",\"formats\":" + formats + "}"));
        return MediaParser.getBestMediaUrl(media, mOptions);
    }
}

package ch.nth.payment.internal.flows.nativeflow.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentParamsParserTest {

    private final PaymentParamsParser mParser = new PaymentParamsParser();

    @Test
    public void readsThePlistForm() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        String plist = new String(Files.readAllBytes(Paths.get("stubs", "config.plist")), StandardCharsets.UTF_8);
        PaymentParams params = mParser.parse(plist.replace("{base}", "http://localhost/"));
        assertEquals("http://localhost/dms", params.getDmsUrl());
        assertEquals("dms1", params.getDmsKey());
        assertEquals("dms.secret", params.getDmsSecret());
        assertEquals("#333333", params.getLayoutStyle().getLayoutTextColor());
        assertEquals("#2E7D32", params.getLayoutStyle().getPositiveButtonConfig().getBgColorHEX());
        // A button colour the plist does not give comes back as an empty string, not null.
        assertEquals("", params.getLayoutStyle().getDismissButtonConfig().getBgColorHEX());
    }

    @Test
    public void readsTheJsonForm() throws Exception {
        // The same parse call takes JSON; the form is told from the text itself, not from a flag.
        PaymentParams params = mParser.parse("{\"payment_params\":{\"payment_dms_url\":\"http://localhost/dms\","
                + "\"payment_dms_api_key\":\"k\",\"payment_dms_api_secret\":\"s\","
                + "\"layout_style\":{\"layout_radius\":\"6\",\"negative_button\":{\"text_color_HEX\":\"#FFFFFF\"}}}}");
        assertEquals("http://localhost/dms", params.getDmsUrl());
        assertEquals("k", params.getDmsKey());
        assertEquals("6", params.getLayoutStyle().getLayoutRadius());
        // Nested button settings are read from the JSON form as well.
        assertEquals("#FFFFFF", params.getLayoutStyle().getNegativeButtonConfig().getTextColorHEX());
    }

    @Test
    public void refusesTextThatIsNeither() {
        for (String text : new String[]{"not a configuration",
                "<plist version=\"1.0\"><dict><key>payment_params</key><dict/></dict></plist>"}) {
            try {
                mParser.parse(text);
                fail("parsed: " + text);
            } catch (JSONException expected) {
            }
        }
    }
}

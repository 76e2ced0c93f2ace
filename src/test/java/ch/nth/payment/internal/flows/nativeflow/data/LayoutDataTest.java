package ch.nth.payment.internal.flows.nativeflow.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.nth.payment.internal.flows.layout.NativeLayoutType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutDataTest {

    @Test
    public void parsesTheLayoutDataOfTheDms() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root; {base} is filled in as the server stub does.
        String json = new String(Files.readAllBytes(Paths.get("stubs", "layout.json")), StandardCharsets.UTF_8);
        PaymentLayoutData data = PaymentLayoutData.fromJson(new JSONObject(json.replace("{base}", "http://localhost/")));
        FlowDataItem confirm = NativeLayoutType.PAYMENT_CONFIRMATION.getFlowData(data.getFlowData());
        assertEquals("Cancel", confirm.getNegativeButtonText());
        assertEquals("PAYMENT_TERMS_AND_CONDITIONS", confirm.getInfoTag());
        assertEquals("http://localhost/logo.png",
                NativeLayoutType.PAYMENT_START.getFlowData(data.getFlowData()).getLogoImage().getOriginal());
        // A null operator code still yields an item.
        assertEquals("Back", data.getInfoData().getDataForMccMnc(NativeLayoutType.PAYMENT_INFO, null).getBackButtonText());
        assertEquals("Send", data.getPopOutData().getPopOutDataForMccMnc(null).getPositiveButtonText());
        // A layout type missing from the flow data gives null rather than an exception.
        assertNull(NativeLayoutType.PAYMENT_ENTER_NUMBER.getFlowData(data.getFlowData()));
    }

    @Test
    public void operatorItemsWinByRegexThenPriority() throws Exception {
        InfoDataCollection info = InfoDataCollection.fromJson(new JSONArray("["
                + "{\"tag\":\"PAYMENT_INFO\",\"title\":\"any\",\"mccmnc_priority\":9},"
                + "{\"tag\":\"PAYMENT_INFO\",\"title\":\"swiss\",\"mccmnc_regex\":\"228.*\",\"mccmnc_priority\":1},"
                + "{\"tag\":\"PAYMENT_INFO\",\"title\":\"swiss operator\",\"mccmnc_regex\":\"22801\",\"mccmnc_priority\":2},"
                + "{\"tag\":\"PAYMENT_TERMS_AND_CONDITIONS\",\"title\":\"terms\",\"mccmnc_regex\":\"228.*\",\"mccmnc_priority\":5}]"));
        // 22801 matches both regex items and priority 2 beats 1; the item without regex loses
        // despite priority 9, so a regex match counts before priority.
        assertEquals("swiss operator", info.getDataForMccMnc(NativeLayoutType.PAYMENT_INFO, "22801").getTitle());
        // 22802 matches only 228.*.
        assertEquals("swiss", info.getDataForMccMnc(NativeLayoutType.PAYMENT_INFO, "22802").getTitle());
        // With no regex matching, the item without a regex is chosen; the terms item never counts
        // because its tag differs.
        assertEquals("any", info.getDataForMccMnc(NativeLayoutType.PAYMENT_INFO, "26201").getTitle());

        String item = "{\"title\":\"%s\",\"description\":\"\",\"positive_button_text\":\"\",\"negative_button_text\":\"\"%s}";
        PopOutDataCollection popOut = PopOutDataCollection.fromJson(new JSONArray("["
                + String.format(item, "any", "") + ","
                + String.format(item, "german", ",\"mccmnc_regex\":\"262.*\"") + "]"));
        // A matching regex wins over the item without one, even with no priority given.
        assertEquals("german", popOut.getPopOutDataForMccMnc("26201").getTitle());
        // Without a match the item without a regex is the fallback.
        assertEquals("any", popOut.getPopOutDataForMccMnc("22801").getTitle());
    }
}

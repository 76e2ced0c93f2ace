/*
 * Parses the top-level payment layout JSON. It takes the first element of the "data" array and
 * builds the flow, info and pop-out collections from that element's three arrays.
 */
package ch.nth.payment.internal.flows.nativeflow.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLayoutData {

    private FlowDataCollection mFlowData;
    private InfoDataCollection mInfoData;
    private PopOutDataCollection mPopOutData;

    public FlowDataCollection getFlowData() {
        return mFlowData;
    }

    public InfoDataCollection getInfoData() {
        return mInfoData;
    }

    public PopOutDataCollection getPopOutData() {
        return mPopOutData;
    }

    public static PaymentLayoutData fromJson(JSONObject jsonObject) throws JSONException {
        PaymentLayoutData data = new PaymentLayoutData();

        final String KEY_DATA = "data";

        JSONArray jsonArray = jsonObject.getJSONArray(KEY_DATA);
        // Only index 0 is read, and any later elements are ignored. An empty "data" array makes
        // getJSONObject throw JSONException.
        JSONObject dataJson = jsonArray.getJSONObject(0);

        // getJSONArray throws when a key is missing or is not an array, so all three arrays are
        // required. The null-array branches in the collections' fromJson methods are therefore
        // never reached from here.
        JSONArray flowJson = dataJson.getJSONArray("flow_data");
        JSONArray infoJson = dataJson.getJSONArray("info_data");
        JSONArray popOutJson = dataJson.getJSONArray("popout_data");

        data.mFlowData = FlowDataCollection.fromJson(flowJson);
        data.mInfoData = InfoDataCollection.fromJson(infoJson);
        data.mPopOutData = PopOutDataCollection.fromJson(popOutJson);
        return data;
    }

}

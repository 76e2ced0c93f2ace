/*
 * Turns a JSON array of flow dialog objects into a list of FlowDataItem, kept in array order.
 */
package ch.nth.payment.internal.flows.nativeflow.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowDataCollection {

    private List<FlowDataItem> mData;

    public List<FlowDataItem> getData() {
        return mData;
    }

    /**
     * A null array gives an empty list rather than null, so getData returns a list after fromJson.
     * An element that is not a JSON object makes getJSONObject throw JSONException, and the whole
     * parse stops.
     */
    public static FlowDataCollection fromJson(JSONArray flowDialogsArray) throws JSONException {
        FlowDataCollection flowData = new FlowDataCollection();
        if (flowDialogsArray != null) {
            int dialogCount = flowDialogsArray.length();
            List<FlowDataItem> data = new ArrayList<FlowDataItem>(dialogCount);
            for (int i = 0; i < dialogCount; i++) {
                JSONObject flowDialogDataJson = flowDialogsArray.getJSONObject(i);
                FlowDataItem flowDataItem = FlowDataItem.fromJson(flowDialogDataJson);
                data.add(flowDataItem);
            }
            flowData.mData = data;
        } else {
            // This empty list is immutable, so callers cannot add items to it.
            flowData.mData = Collections.emptyList();
        }
        return flowData;
    }

}

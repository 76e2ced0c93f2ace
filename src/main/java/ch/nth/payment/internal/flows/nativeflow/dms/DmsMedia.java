/*
 * Holds one media entry read from JSON: an original string plus a map from format name to format
 * string.
 */
package ch.nth.payment.internal.flows.nativeflow.dms;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DmsMedia {

    private String mOriginal;
    private Map<String, String> formats;

    public String getOriginal(){
        return mOriginal;
    }

    public Map<String, String> getFormats(){
        return formats;
    }


    /**
     * An object is always returned; a null json leaves both fields null, and formats also stays
     * null when the formats key is missing or is not an object, so callers must check getFormats
     * for null.
     */
    public static DmsMedia fromJson(JSONObject json){
        DmsMedia media = new DmsMedia();
        if(json != null) {
            media.mOriginal = json.optString("original");
            JSONObject formatsJsonObject = json.optJSONObject("formats");
            if(formatsJsonObject != null) {
                Iterator<String> nameItr = formatsJsonObject.keys();
                Map<String, String> outMap = new HashMap<>();
                while(nameItr.hasNext()) {
                    String name = nameItr.next();
                    // Every key of the formats object is copied, each value stored in its string
                    // form.
                    outMap.put(name, formatsJsonObject.optString(name));
                }
                media.formats = outMap;
            }
        }
        return media;
    }

}

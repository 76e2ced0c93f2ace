/*
 * Maps a request-info JSON object onto RequestInfoResponse, one string field per top-level key.
 * Null input or malformed JSON throws JSONException, while each individual key is optional.
 */
package ch.nth.payment.internal.request;

import org.json.JSONException;
import org.json.JSONObject;

class RequestInfoParser implements JsonParser<RequestInfoResponse> {

    RequestInfoParser() {
    }

    //______________________________________________________________________________________________

    @Override
    public RequestInfoResponse parse(String data) throws JSONException {
        // Null is reported as JSONException so callers handle it the same way as a malformed body.
        if (data == null) {
            throw new JSONException("no data to parse");
        }
        JSONObject jsonObject = new JSONObject(data);

        RequestInfoResponse response = new RequestInfoResponse();
        // optString yields "" for a missing key and turns other values into text, so after parsing
        // no field is null; e.g. a body without "phone" gives getPhone() == "", and {"price":5}
        // gives "5".
        response.setFlowName(jsonObject.optString("flowName"));
        response.setFlowType(jsonObject.optString("flowType"));
        response.setSessionId(jsonObject.optString("sessionId"));
        response.setSessionType(jsonObject.optString("sessionType"));
        response.setSessionStatus(jsonObject.optString("sessionStatus"));
        response.setPhone(jsonObject.optString("phone"));
        response.setMcc(jsonObject.optString("mcc"));
        response.setMnc(jsonObject.optString("mnc"));
        response.setCurrency(jsonObject.optString("currency"));
        response.setPrice(jsonObject.optString("price"));
        response.setPeriodType(jsonObject.optString("periodType"));
        response.setPeriodCount(jsonObject.optString("periodCount"));
        response.setSmsServiceType(jsonObject.optString("smsServiceType"));
        response.setSmsServiceUri(jsonObject.optString("smsServiceUri"));
        response.setSmsServiceResponse(jsonObject.optString("smsServiceResponse"));
        response.setSmsConfirmationUri(jsonObject.optString("smsConfirmationUri"));
        response.setSmsConfirmationResponse(jsonObject.optString("smsConfirmationResponse"));
        response.setSmsContent(jsonObject.optString("smsContent"));
        response.setFlowAuthorizationType(jsonObject.optString("flowAuthorizationType"));
        response.setAndroidDisplayType(jsonObject.optString("androidDisplayType"));
        response.setAndroidConfigurationUrl(jsonObject.optString("androidConfigurationUrl"));

        return response;
    }
}

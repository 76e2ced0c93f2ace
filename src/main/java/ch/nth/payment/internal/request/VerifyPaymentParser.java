/*
 * Turns verify-payment JSON into a VerifyPaymentResponse through its builder: top-level scalars
 * first, then an optional "transactions" array and an optional "endUser" object. Null or malformed
 * input throws JSONException, and every key is optional with a default.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.VerifyPaymentResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VerifyPaymentParser implements JsonParser<VerifyPaymentResponse> {

    VerifyPaymentParser() {

    }

    //______________________________________________________________________________________________

    @Override
    public VerifyPaymentResponse parse(String data) throws JSONException {
        if (data == null) {
            throw new JSONException("no data to parse");
        }

        JSONObject jsonObject = new JSONObject(data);

        // Missing keys give "" for strings, 0 for optInt and false for optBoolean, so an absent
        // amount reads the same as 0. Several JSON keys differ from the setter names ("pid",
        // "lang", "timeLastSuccessfullPayment"), and each must match the response text exactly.
        VerifyPaymentResponse.Builder builder = new VerifyPaymentResponse.Builder()
                .setSessionId(jsonObject.optString("sessionId"))
                .setOriginalSessionId(jsonObject.optString("originalSessionId"))
                .setServiceCode(jsonObject.optString("serviceCode"))
                .setProductId(jsonObject.optString("pid"))
                .setType(jsonObject.optString("type"))
                .setLanguage(jsonObject.optString("lang"))
                .setSeries(jsonObject.optInt("series"))
                .setStatus(jsonObject.optString("status"))
                .setChargedAmount(jsonObject.optInt("chargedAmount"))
                .setFailedAmount(jsonObject.optInt("failedAmount"))
                .setLastChargedAmount(jsonObject.optInt("lastChargedAmount"))
                .setLastFailedAmount(jsonObject.optInt("lastFailedAmount"))
                .setTotalChargedAmount(jsonObject.optInt("totalChargedAmount"))
                .setTotalFailedAmount(jsonObject.optInt("totalFailedAmount"))
                .setCurrencyCode(jsonObject.optString("currencyCode"))
                .setRecurrent(jsonObject.optBoolean("recurrent"))
                .setExpiresIn(jsonObject.optInt("expiresIn"))
                .setTimeInit(jsonObject.optString("timeInit"))
                .setTimeAuthorized(jsonObject.optString("timeAuthorized"))
                .setTimeLastSuccessfulPayment(jsonObject.optString("timeLastSuccessfullPayment"));

        // A missing "transactions" key, or one that is not an array, skips transactions
        // altogether.
        JSONArray transactionsArray = jsonObject.optJSONArray("transactions");
        if (transactionsArray != null) {
            int length = transactionsArray.length();
            List<String> transactions = new ArrayList<>(length);
            // If getString throws partway through, the loop stops, and the ids read before that
            // point are still added while later ones are dropped.
            try {
                for (int i = 0; i < length; i++) {
                    String transactionId = transactionsArray.getString(i);
                    transactions.add(transactionId);
                }
            } catch (JSONException ignore) {
            }

            // Added even when the array was empty or the first element failed, giving an empty
            // list.
            builder.addTransactions(transactions);
        }

        // The EndUser is set only when "endUser" is an object; each of its four fields falls back
        // to "" when missing.
        JSONObject endUserObject = jsonObject.optJSONObject("endUser");
        if (endUserObject != null) {
            EndUser endUser = new EndUser();
            endUser.setUserId(endUserObject.optString("userId"));
            endUser.setPhone(endUserObject.optString("phone"));
            endUser.setMcc(endUserObject.optString("mcc"));
            endUser.setMnc(endUserObject.optString("mnc"));
            builder.setEndUser(endUser);
        }

        return builder.build();
    }

}

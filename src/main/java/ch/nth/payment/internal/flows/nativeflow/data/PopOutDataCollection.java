/*
 * Holds the pop-out dialog items and picks one for the device's MCC/MNC tuple. A regex match at
 * the highest priority wins, and an item with no regex is the fallback. getPopOutData reads the
 * tuple through PaymentUtilsInternal and passes it to getPopOutDataForMccMnc. On first use, that
 * method sorts the list in place by ascending priority and keeps the flag so later calls skip the
 * sort.
 */
package ch.nth.payment.internal.flows.nativeflow.data;

import android.content.Context;
import android.text.TextUtils;

import ch.nth.payment.PaymentUtilsInternal;
import ch.nth.payment.internal.util.PLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopOutDataCollection {

    private List<PopOutDataItem> mData;
    private boolean mSortedByPriority;

    public PopOutDataItem getPopOutData(Context context) {
        // With no context the tuple cannot be read, so no item is chosen.
        if (context == null) {
            return null;
        }
        String mccMncTuple = PaymentUtilsInternal.getMCCMNCTuple(context);
        return getPopOutDataForMccMnc(mccMncTuple);
    }

    public PopOutDataItem getPopOutDataForMccMnc(String mccMncTuple) {
        if (!mSortedByPriority) {
            // sort data by ascending priority
            Collections.sort(mData, new Comparator<PopOutDataItem>() {
                @Override
                public int compare(PopOutDataItem lhs, PopOutDataItem rhs) {
                    return lhs.getMccMncPriority() - rhs.getMccMncPriority();
                }
            });
            mSortedByPriority = true;
        }

        PopOutDataItem itemMatchedByRegex = null;
        PopOutDataItem itemMatchedWithoutRegex = null;

        // Example: items sorted as A (priority 1, regex "228.*"), B (2, no regex), C (3, regex
        // "22801"). With tuple "22801", A matches and sets this to 1, B becomes the fallback, and
        // C matches and sets it to 3, so C is returned. With tuple "99999", neither regex matches
        // and B is returned.
        int highestFoundPriority = Integer.MIN_VALUE;

        for (PopOutDataItem dataItem : mData) {
            int currentItemPriority = dataItem.getMccMncPriority();
            // Items are visited in ascending priority, so a later match replaces an earlier one.
            // Among equal priorities, the later item in the sorted list wins.
            if (highestFoundPriority > currentItemPriority) {
                // do not go to matching regex if this item has less priority than already found
                continue;
            }
            String mccMncRegex = dataItem.getMccMncRegex();
            // The fallback keeps the last regex-less item reached, whatever its priority relative
            // to the regex items.
            if (TextUtils.isEmpty(mccMncRegex)) {
                // remember result, but continue iterating if any more specific data found
                itemMatchedWithoutRegex = dataItem;
            } else if (!TextUtils.isEmpty(mccMncTuple)) {
                // match regex with mcc mnc tuple
                Pattern pattern = null;
                // An invalid regex is logged and that item is treated as not matching, so it
                // cannot be chosen.
                try {
                    pattern = Pattern.compile(mccMncRegex);
                } catch (PatternSyntaxException e) {
                    PLog.d(e, "InfoDataItem regex pattern syntax error (title=%s)", dataItem.getTitle());
                }
                // matches() needs the whole tuple to fit the regex, not just a substring. With an
                // empty tuple this branch is never entered, so only a regex-less item can be
                // returned.
                if (pattern != null && pattern.matcher(mccMncTuple).matches()) {
                    itemMatchedByRegex = dataItem;
                    highestFoundPriority = currentItemPriority;
                }
            }
        }
        // Returns null when the list is empty or when nothing matched and no regex-less item
        // exists.
        return itemMatchedByRegex != null ? itemMatchedByRegex : itemMatchedWithoutRegex;
    }

    public List<PopOutDataItem> getData() {
        return mData;
    }

    public static PopOutDataCollection fromJson(JSONArray popOutJsonArray) throws JSONException {
        PopOutDataCollection popOutData = new PopOutDataCollection();
        if (popOutJsonArray != null) {
            int popOutCount = popOutJsonArray.length();
            List<PopOutDataItem> data = new ArrayList<PopOutDataItem>(popOutCount);
            for (int i = 0; i < popOutCount; i++) {
                JSONObject popOutItemJsonObject = popOutJsonArray.getJSONObject(i);
                PopOutDataItem popOutItem = PopOutDataItem.fromJson(popOutItemJsonObject);
                data.add(popOutItem);
            }
            popOutData.mData = data;
        } else {
            popOutData.mData = Collections.emptyList();
        }
        return popOutData;
    }

}

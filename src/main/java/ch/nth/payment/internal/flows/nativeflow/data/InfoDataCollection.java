package ch.nth.payment.internal.flows.nativeflow.data;

import android.text.TextUtils;

import ch.nth.payment.internal.flows.layout.NativeLayoutType;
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

public class InfoDataCollection {

    private List<InfoDataItem> mData;
    private boolean mSortedByPriority;

    /**
     * Info data items may contain information of particular operator
     * identified by current sim card country code and
     * operator code. This method returns data for current MCC MNC tuple
     * and layout info name. If no data for particular operator, returns the item without regex.
     * This search involves sorting data by priority and therefore may be quite
     * long operation.
     * @param nativeLayoutType native layout type to filter collection by its tag.
     * @param mccMncTuple MCC and MNC tuple.
     * @return {@link ch.nth.payment.internal.flows.nativeflow.data.InfoDataItem} with data or null.
     */
    public InfoDataItem getDataForMccMnc(NativeLayoutType nativeLayoutType, String mccMncTuple) {
        // The sort runs once and reorders mData in place, so the list returned by getData changes
        // order after the first lookup.
        if (!mSortedByPriority) {
            // sort data by ascending priority
            Collections.sort(mData, new Comparator<InfoDataItem>() {
                @Override
                public int compare(InfoDataItem lhs, InfoDataItem rhs) {
                    // Subtraction can overflow for priorities far apart, such as MIN_VALUE versus
                    // 1, and then gives the wrong order.
                    return lhs.getMccMncPriority() - rhs.getMccMncPriority();
                }
            });
            mSortedByPriority = true;
        }

        InfoDataItem itemMatchedByRegex = null;
        InfoDataItem itemMatchedWithoutRegex = null;

        int highestFoundPriority = Integer.MIN_VALUE;

        // Items are matched by the enum constant name, so the tag in the data must spell that name
        // exactly.
        final String layoutTag = nativeLayoutType.name();
        for (InfoDataItem dataItem : mData) {
            if (!layoutTag.equals(dataItem.getTag())) {
                // we are only interested in requested flow
                continue;
            }
            int currentItemPriority = dataItem.getMccMncPriority();
            // Because items are in ascending order, a regex match raises the bar, and later lower
            // items can no longer replace it.
            if (highestFoundPriority > currentItemPriority) {
                // do not go to matching regex if this item has less priority than already found
                continue;
            }
            String mccMncRegex = dataItem.getMccMncRegex();
            if (TextUtils.isEmpty(mccMncRegex)) {
                // remember result, but continue iterating if any more specific data found
                itemMatchedWithoutRegex = dataItem;
            } else if (!TextUtils.isEmpty(mccMncTuple)) {
                // match regex with mcc mnc tuple
                Pattern pattern = null;
                try {
                    // The regex is compiled on each call; an invalid pattern is logged and the
                    // item is skipped.
                    pattern = Pattern.compile(mccMncRegex);
                } catch (PatternSyntaxException e) {
                    PLog.d(e, "InfoDataItem regex pattern syntax error (tag=%s)", dataItem.getTag());
                }
                // matches() needs the whole tuple to match, so "228" does not match "22801" unless
                // the pattern allows the rest.
                if (pattern != null && pattern.matcher(mccMncTuple).matches()) {
                    itemMatchedByRegex = dataItem;
                    highestFoundPriority = currentItemPriority;
                }
            }
        }
        // Any regex match beats a regex-free item even when the regex-free item has higher
        // priority.
        return itemMatchedByRegex != null ? itemMatchedByRegex : itemMatchedWithoutRegex;
    }

    public List<InfoDataItem> getData() {
        return mData;
    }

    public static InfoDataCollection fromJson(JSONArray infoDataJsonArray) throws JSONException {
        InfoDataCollection infoData = new InfoDataCollection();
        if (infoDataJsonArray != null) {
            int infoCount = infoDataJsonArray.length();
            List<InfoDataItem> data = new ArrayList<InfoDataItem>(infoCount);
            for (int i = 0; i < infoCount; i++) {
                JSONObject infoDataJsonObject = infoDataJsonArray.getJSONObject(i);
                InfoDataItem infoDataItem = InfoDataItem.fromJson(infoDataJsonObject);
                data.add(infoDataItem);
            }
            infoData.mData = data;
        } else {
            infoData.mData = Collections.emptyList();
        }
        return infoData;
    }

}

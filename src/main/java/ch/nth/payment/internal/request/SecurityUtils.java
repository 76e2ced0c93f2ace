package ch.nth.payment.internal.request;

import android.util.Base64;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Signs payment API requests: the Authorization value is the API key, a colon and the Base64 MD5 of
 * the secret, the URL path, "?" and the query's name=value pairs sorted by name and joined with
 * "&amp;", all as sent.
 */
public final class SecurityUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private SecurityUtils() {
    }

    public static String getAuthHeaderValue(String url, String apiKey, String apiSecret) throws URISyntaxException, NoSuchAlgorithmException {
        // Throws URISyntaxException for a malformed URL.
        URI uri = new URI(url);
        // The raw forms keep the percent-encoding, so the signature covers the bytes actually
        // sent.
        String query = uri.getRawQuery();
        List<String> pairs = new ArrayList<>();
        // Without a query the signed text still ends in "?". Example: secret "s" and path
        // "/v1/pay" give "s/v1/pay?".
        if (query != null && query.length() > 0) {
            pairs.addAll(Arrays.asList(query.split("&")));
        }
        Collections.sort(pairs, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Sorted by name only, case-sensitively: "B" comes before "a". The stable sort
                // keeps repeated names in their sent order.
                return name(lhs).compareTo(name(rhs));
            }
        });

        StringBuilder sorted = new StringBuilder();
        for (String pair : pairs) {
            if (sorted.length() > 0) {
                sorted.append('&');
            }
            sorted.append(pair);
        }

        // Example: path "/v1/pay" with query "b=2&a=1" signs secret + "/v1/pay?a=1&b=2".
        String signed = apiSecret + uri.getRawPath() + "?" + sorted;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(UTF_8));
        // NO_WRAP keeps the header value on one line.
        return apiKey + ":" + Base64.encodeToString(md5, Base64.NO_WRAP);
    }

    private static String name(String pair) {
        int equals = pair.indexOf('=');
        // A pair without "=" uses the whole pair as its name.
        return equals < 0 ? pair : pair.substring(0, equals);
    }
}

package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the device's radio and the operator's SMS service, which can't be had here. It takes
 * the MO SMS that the flow sent itself (Robolectric's ShadowSmsManager) or that the user sent from
 * the SMS app (the started SENDTO intent), reports the flow's SMS as sent, and delivers the
 * operator's answer from the response number that stubs/products.properties gives for the number
 * written to (an SMS_RECEIVED broadcast with an SMS-DELIVER pdu).
 */
public class SmsNetworkStub {

    private final Context mContext;
    private final Map<String, String> mResponseNumbers = new HashMap<>();

    public SmsNetworkStub(Context context) throws IOException {
        mContext = context;
        Properties products = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "products.properties"))) {
            products.load(reader);
        }
        for (String key : products.stringPropertyNames()) {
            if (key.endsWith("Uri")) {
                String response = products.getProperty(key.substring(0, key.length() - 3) + "Response");
                mResponseNumbers.put(products.getProperty(key), response);
            }
        }
    }

    /**
     * Takes the SMS that the flow sent through the SmsManager and reports it with the given result
     * ({@link Activity#RESULT_OK} or an SmsManager error); a sent SMS is answered. Returns
     * {to, body}, or null when no SMS is waiting.
     */
    public String[] takeSentSms(int resultCode) {
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sms = smsManager.getLastSentTextMessageParams();
        if (sms == null) {
            return null;
        }
        smsManager.clearLastSentTextMessageParams();
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        // Only the sent intent is fired here; no delivery report is ever given back, whatever the
        // result code.
        mContext.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        if (resultCode == Activity.RESULT_OK) {
            answer(sms.getDestinationAddress());
        }
        return new String[]{sms.getDestinationAddress(), sms.getText()};
    }

    /**
     * Takes the SMS that the user sent from the SMS app that the flow opened, and answers it.
     * Returns {to, body}, or null when no SMS app was opened.
     */
    public String[] takeSmsAppMessage() {
        Intent intent = shadowOf((Application) mContext.getApplicationContext()).getNextStartedActivity();
        if (intent == null || !Intent.ACTION_SENDTO.equals(intent.getAction())) {
            return null;
        }
        String to = intent.getData().getSchemeSpecificPart();
        answer(to);
        return new String[]{to, intent.getStringExtra("sms_body")};
    }

    private void answer(String to) {
        String from = mResponseNumbers.get(to);
        if (from != null) {
            deliver(from, "OK");
        }
    }

    /** Delivers an incoming SMS to the device. */
    public void deliver(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        mContext.sendBroadcast(intent);
    }

    /** A 3GPP SMS-DELIVER pdu with the text in UCS-2. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81); // unknown numbering plan
        writeSemiOctets(pdu, from);
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2
        // Every answer carries this same fixed service centre time stamp, unlike a real network,
        // which stamps each message with the time it reached the service centre.
        writeSemiOctets(pdu, "26121212000000"); // service centre time stamp
        byte[] userData = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(userData.length);
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }

    private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | low);
        }
    }
}

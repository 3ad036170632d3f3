/* Stand-in for SMSSDK (the SMS service is not rebuilt here; this lets the app's code run):
 * getVerificationCode makes a random 4-digit code for the zone and phone, keeps it for verify()
 * (the provider's server-side check, called by the server stand-in), reports
 * EVENT_GET_VERIFICATION_CODE / RESULT_COMPLETE to the registered handlers on the main thread, and
 * then "delivers the SMS" as an android.provider.Telephony.SMS_RECEIVED broadcast that the app's
 * own receiver reads with readVerificationCode. */
package cn.smssdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;

    public interface VerifyCodeReadListener {
        void onReadVerifyCode(String verifyCode);
    }

    private static final String SENDER = "10690000";
    private static final Map<String, String> sCodes = new ConcurrentHashMap<String, String>();
    private static final ArrayList<EventHandler> sHandlers = new ArrayList<EventHandler>();
    private static final Random sRandom = new Random();
    private static Context sContext;

    /**
     * appKey and appSecret are ignored here, while the real SDK uses them to identify the app to
     * its service.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
        sContext = context.getApplicationContext();
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (sHandlers) {
            sHandlers.remove(handler);
        }
    }

    public static void getVerificationCode(String zone, String phone) {
        final String code = String.format(Locale.US, "%04d", sRandom.nextInt(10000));
        sCodes.put(zone + "-" + phone, code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<EventHandler> handlers;
                synchronized (sHandlers) {
                    handlers = new ArrayList<EventHandler>(sHandlers);
                }
                for (EventHandler handler : handlers) {
                    // Always RESULT_COMPLETE with null data here, while the real SDK can report a
                    // failure as RESULT_ERROR with a Throwable as data.
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
                }
                Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
                sms.putExtra("pdus", new Object[] { smsPdu("Your verification code is " + code) });
                sms.putExtra("format", "3gpp");
                sContext.sendBroadcast(sms);
            }
        });
    }

    /** Hands the message's 4-digit code, if it has one, to the listener. */
    public static void readVerificationCode(SmsMessage message, VerifyCodeReadListener listener) {
        String body = message.getMessageBody();
        if (body == null || listener == null) {
            return;
        }
        Matcher matcher = Pattern.compile("\\b\\d{4}\\b").matcher(body);
        if (matcher.find()) {
            listener.onReadVerifyCode(matcher.group());
        }
    }

    /** The provider's server-side check: whether code is the last one sent to zone and phone. */
    public static boolean verify(String zone, String phone, String code) {
        String sent = sCodes.get(zone + "-" + phone);
        return sent != null && sent.equals(code);
    }

    /** A GSM SMS-DELIVER PDU from SENDER with a UCS-2 body. */
    private static byte[] smsPdu(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(SENDER.length());
        pdu.write(0x81); // unknown number type
        for (int i = 0; i < SENDER.length(); i += 2) {
            int low = SENDER.charAt(i) - '0';
            int high = i + 1 < SENDER.length() ? SENDER.charAt(i + 1) - '0' : 0x0f;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2
        byte[] timestamp = { 0x51, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00 }; // 2015-01-01 00:00:00 UTC
        pdu.write(timestamp, 0, timestamp.length);
        try {
            byte[] text = body.getBytes("UTF-16BE");
            pdu.write(text.length);
            pdu.write(text, 0, text.length);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return pdu.toByteArray();
    }
}

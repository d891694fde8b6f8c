/*
 * Receives incoming SMS broadcasts, joins the bodies of all message parts, and passes the first
 * 4-to-6 digit code it finds to the listener set through setOnReceivedMessageListener. When no
 * listener is set, nothing is reported.
 */
package com.welritra.redwine.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信广播: 从收到的短信中取出验证码
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Matches a run of 4 to 6 digits with no digit directly before or after it. For example, "code
     * 123456, valid 5 min" yields 123456, while a run of 7 digits never matches.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // Long messages arrive as several PDUs, so the parts are joined before matching.
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE_PATTERN.matcher(body);
        if (matcher.find() && mMessageListener != null) {
            mMessageListener.onReceived(matcher.group());
        }
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}

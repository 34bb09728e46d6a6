/*
 * Relays each result to the Handler given at construction as a new Message, with the result bundle
 * as data and the result code in arg1. The Message's what stays 0, so handlers tell results apart
 * by arg1.
 */
package com.daltenia.app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class InviteResultReceiver extends ResultReceiver {

    private Context context = null;
    private Handler handler;

    public InviteResultReceiver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Message message = new Message();
        message.setData(resultData);
        message.arg1 = resultCode;
        this.handler.sendMessage(message);
    }

}

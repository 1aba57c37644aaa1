/*
 * Runs one registration POST on an AsyncTask worker thread: execute supplies the URL and form
 * body, and RegisterRequest.start calls the listener from that same worker thread.
 */
package com.ys.bao.register.YsRegister;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 在后台发送POST请求，结果通过RegisterListener回调
 */
public class RegisterClient extends AsyncTask<String, Integer, Integer> {

    private int mHttpResultCode = 1;
    private RegisterListener mListener;
    private Context mContext;

    public RegisterClient(Context context, RegisterListener listener) {
        mContext = context;
        mListener = listener;
    }

    // action when background running
    @Override
    protected Integer doInBackground(String... para) {
        mHttpResultCode = 0;

        // No extra headers are sent, and the listener is passed straight through to receive the
        // result.
        RegisterRequest.start(mContext, para[0], para[1], null, mListener);

        return mHttpResultCode;
    }

}

/*
 * Runs one request per task off the UI thread, sending GET only when the submit value is exactly
 * "get" and POST otherwise. Element 1 of the response array goes to Parse with the action id, and
 * onPostExecute hands element 0, the id and the parsed object to the callback.
 */
package com.ku6.client.net;

import android.content.Context;
import android.os.AsyncTask;

import com.ku6.client.parse.Parse;

/**
 * @Description: 数据处理，返回字符串或者对象。
 */

public class NetServerTask extends AsyncTask<NetParams, Integer, Object> {

    private Context mContext;

    private Parse mParse;

    private String[] strResult;

    private CallBackInterface mCallBackInterface;

    private NetParams mNetParams;

    public NetServerTask(Context context, CallBackInterface callBack) {
        mContext = context;
        mCallBackInterface = callBack;
        NetRequest.setContext(context);
        mParse = new Parse();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(NetParams... params) {

        mNetParams = params[0];
        if (mNetParams.getSubmit().equals("get")) {
            strResult = NetRequest.doGet(params[0]);
        } else {
            strResult = NetRequest.post(params[0]);
        }
        return mParse.parseData(params[0].getActionId(), strResult[1]);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Integer.valueOf throws NumberFormatException if element 0 is not a decimal integer, and
        // then the callback is not reached.
        mCallBackInterface.callBack(Integer.valueOf(strResult[0]), mNetParams.getActionId(), result);
        super.onPostExecute(result);
    }
}

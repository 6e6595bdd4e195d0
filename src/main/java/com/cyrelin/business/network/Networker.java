/*
 * Sends signed HTTP requests through OkHttp and passes the results back on the main thread. Each
 * public call (GET, form POST, multipart file or JPEG upload) lays the caller's params over a set
 * of device fields plus a fresh timestamp. It signs the merged map with HMAC-SHA1 over its keys,
 * sorted and joined as key=value&..., and sends the result as "sign". deliveryResult queues the
 * request on a single shared client and checks the JSON envelope's status and message. It then
 * calls the callback's onReceivedError, parseJson/onResponse or onFailure through a main-looper
 * Handler; statuses 431 to 433 are sent out as app-wide broadcasts instead. mCall holds only the
 * latest call.
 */
package com.cyrelin.business.network;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrelin.business.MainApplication;
import com.cyrelin.business.broadcast.BroadIds;
import com.cyrelin.business.network.netcallback.Callback;
import com.cyrelin.business.network.netcallback.EmptyCallback;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.netutil.DeviceUtil;
import com.cyrelin.business.network.netutil.DeviceUuidUtil;
import com.cyrelin.business.network.netutil.HMACSHA1Util;
import com.cyrelin.business.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Networker {
   /**
    * The key given to both HMAC helpers when signing.
    */
   private static final String APISecret = "apisecret";
   private static final String TAG ="NetWorker";
   /**
    * The device fields are read once, when the class loads, and reused in every request.
    */
   private static String version = DeviceUtil.getVersionName();
   private static String machine = DeviceUtil.getModel();
   private static int SDK_INT = Build.VERSION.SDK_INT;
   private static String mid = DeviceUuidUtil.getDeviceUuid().toString();
   public static final long ConnectTimeout = 10;
    public static final long WriteTimeout = 10;
    public static final long ReadTimeout = 30;
    /**
     * One client is shared by all Networker instances, with timeouts in seconds: 10 to connect, 10
     * to write and 30 to read.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(ConnectTimeout, TimeUnit.SECONDS)
            .writeTimeout(WriteTimeout, TimeUnit.SECONDS)
            .readTimeout(ReadTimeout, TimeUnit.SECONDS)
            .build();

    /**
     * Posting through a main-looper Handler makes every callback method run on the UI thread.
     */
    private static Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * Each new request replaces this, so cancel() reaches only the call sent most recently by this
     * instance.
     */
    private Call mCall;

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * GET调用
     */
    public void get(String url) throws Exception {
        get(url, null);
    }

    /**
     * With no callback, results are still fetched and checked, then passed to an EmptyCallback.
     */
    public void get(String url, Map<String, String> params) {
        get(url, params, null);
    }

    public void get(String url, Map<String, String> params, Callback callback) {


        Request request = new Request.Builder()
                .url(buildGetUrl(url, params))
                .build();
        deliveryResult(callback, request);

    }

    /**
     * POST调用
     */
    public void post(String url, Map<String, String> params) {
        post(url, params, null);
    }

    public void post(String url, Map<String, String> params, Callback callback) {
        Request request = buildPostRequest(url, params);
        deliveryResult(callback, request);
    }

    /** 上传图片*/
    public void uploadImageByCompress(String url, String imageParam,Bitmap imageBitmap, Map<String, String> params, ResponseCallback callback) {
        // A null bitmap sends nothing, and the callback is never called.
        if(imageBitmap != null){
            byte[] imageBytes =  Bitmap2Bytes(imageBitmap);
            uploadImage(url, imageParam,imageBytes,params, callback);
        }
    }
    private void uploadImage(String url,String imageParam,byte[] imageBytes, Map<String, String> params, ResponseCallback callback){
        Request request = buildMultipartFormReqest(url, imageBytes,imageParam, params);
        deliveryResult(callback,request);
    }
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at the highest quality setting, 100.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /** 上传文件*/
    public void upload(String url, File file, String fileparam,Map<String, String> params, Callback callback) {
        Request request = buildMultipartFormReqest(url, file, fileparam,params);
        deliveryResult(callback, request);
    }

    private Request buildMultipartFormReqest(String url, byte[] imageBytes,String imageParam, Map<String, String> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        //先把签名加上去
        Map<String, String> map = combineParams(params);

        // The signature uses the multipart HMAC helper and covers only the text fields, not the
        // image bytes.
        String sign = generateMutipartSign(map);
        map.put("sign",sign);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        // An empty byte array sends the signed fields with no image part.
        if (imageBytes.length > 0) {
            // imageParam is used as both the form field name and the file name.
            builder.addFormDataPart(imageParam, imageParam, RequestBody.create(MediaType.parse("image/jpeg"), imageBytes));
        }

        RequestBody body = builder.build();
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }
    private Request buildMultipartFormReqest(String url, File file, String fileparam, Map<String, String> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        //先把签名加上去
        Map<String, String> map = combineParams(params);

        String sign = generateMutipartSign(map);
        map.put("sign",sign);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        // A null file sends only the signed fields; a file is sent under its own name as
        // text/plain.
        if (file != null) {
            builder.addFormDataPart(fileparam, file.getName(), RequestBody.create(MediaType.parse("text/plain"), file));
        }

        RequestBody body = builder.build();
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }
    private String buildGetUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Keys and values are added as given, with no encoding, e.g.
        // url?platform=Android&...&a=1&sign=...; their order does not matter, because the
        // signature sorts them.
        sb.append(url + "?");
        Map<String, String> allParams = combineParams(params);
        String[] keyArray = allParams.keySet().toArray(new String[0]);
        for (String key : keyArray) {
            sb.append(key).append("=")
                    .append(allParams.get(key))
                    .append("&");
        }
        // "sign" is added after the map is signed, so it is never part of what it signs.
        sb.append("sign=").append(generateSign(allParams));
        return sb.toString();
    }

    private Request buildPostRequest(String url, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> map = combineParams(params);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // addEncoded treats keys and values as already encoded, as in the GET query.
            builder.addEncoded(entry.getKey(), entry.getValue());
        }
        builder.addEncoded("sign", generateSign(map));
        RequestBody body = builder.build();
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    private static String concatParams(Map<String, String> paramMap) {
        // Sorting makes the string independent of HashMap order, e.g. {b=2, a=1} becomes
        // "a=1&b=2".
        String[] keyArray = paramMap.keySet().toArray(new String[0]);
        Arrays.sort(keyArray);
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keyArray) {
            stringBuilder.append(key).append("=").append(paramMap.get(key)).append("&");
        }
        // This removes the trailing "&"; the map is never empty, because combineParams always puts
        // the common fields in it.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    private static String generateMutipartSign(Map<String, String> paramMap) {

        String sign = concatParams(paramMap);
        String signResult = "";
        try {
            signResult = HMACSHA1Util.HmacSHA1EncryptMultipart(sign, APISecret);
        } catch (Exception e) {
        }
        return signResult;
    }

    private static String generateSign(Map<String, String> paramMap) {
        String sign = concatParams(paramMap);
        String signResult = "";
        try {
            signResult = HMACSHA1Util.HmacSHA1Encrypt(sign, APISecret);
        } catch (Exception e) {
        }
        return signResult;
    }

    private static Map<String, String> combineParams(Map<String, String> extraParams) {
        Map<String, String> map = getCommonParams();
        // The caller's entries are added last, so a caller key such as "timestamp" replaces the
        // common value.
        if (extraParams != null && extraParams.size() != 0) {
            map.putAll(extraParams);
        }
        return map;
    }

    private static Map<String, String> getCommonParams() {
        // The timestamp is in milliseconds and is taken again for every request, so no two
        // signatures made at different times match.
        Long tsLong = System.currentTimeMillis();
        String ts = tsLong.toString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("platform", "Android");
        map.put("version", version);
        map.put("timestamp", ts);
        map.put("mid", mid);
        map.put("machine", machine);
        map.put("channel", CommonUtil.getChannel());
        map.put("client", "b");
        // The OS field is the API level as a string, e.g. "30".
        map.put("os", SDK_INT + "");
        return map;
    }

    private void deliveryResult(Callback callback, final Request request) {
        // A null callback is swapped for an EmptyCallback, so the code below can call it without
        // checking for null.
        final Callback finalcallback = (callback == null) ? new EmptyCallback() : callback;

        mCall = mOkHttpClient.newCall(request);

        // OkHttp runs these methods on its own worker thread, which is why every result goes
        // through the send* helpers.
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                sendFailedStringCallback(call.request(), e, finalcallback);
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body into memory and can throw IOException, which
                    // the outer catch turns into onFailure.
                    final String json = response.body().string();
                    Log.d(TAG, call.request().url() + json);
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // A reply without both "status" and "message" is reported as error -1011.
                        if (jsonObj == null || !jsonObj.has("status") || !jsonObj.has("message")) {
                            sendErrorCodeCallback(-1011, "数据异常", finalcallback);
                            return;
                        }
                        String message=jsonObj.getString("message");
                        int status=jsonObj.getInt("status");
                        // Both 200 and 1102 count as success and go on to parseJson.
                        if (status != 200&&status!=1102) {
                            Log.d(TAG, "不是200");
                            // An empty message is reported as -1011 before the 431 to 433 checks
                            // run, so those statuses are broadcast only when they carry a message.
                            if (jsonObj.getString("message").length() == 0) {
                                sendErrorCodeCallback(-1011, "数据异常", finalcallback);
                            } else {
                                // For 433, 432 and 431 the app-wide broadcast replaces the
                                // callback, and the callback gets nothing.
                                if (status == 433) {
                                    broadcast(BroadIds.ROLECHANGE_BROAD_ID, message);
                                    return;
                                }
                                if (status == 432) {
                                    broadcast(BroadIds.DUPLICATE_BROAD_ID,message);
                                    return;
                                }
                                if (status == 431) {
                                    broadcast(BroadIds.TOKENEXPIRED_BROAD_ID,message);
                                    return;
                                }
                                sendErrorCodeCallback(jsonObj.getInt("status"), message, finalcallback);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "服务器挂了或者服务端返回的数据不是json格式");
                        // A body that is not JSON reaches onFailure with a null exception.
                        sendFailedStringCallback(request, null, finalcallback);
                        return;
                    }

                    try {
                       // parseJson receives the whole raw body; if it returns null, the callback
                       // is not called at all.
                       Object object = finalcallback.parseJson(json);
                        if (object != null) {
                            sendSuccessStringCallback(object, finalcallback);
                        } else {
                            Log.d(TAG, "解析失败");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "fastjson序列化失败");
                        // A parse exception also reaches onFailure with a null exception.
                        sendFailedStringCallback(request, null, finalcallback);
                    }
                } catch (IOException e) {
                    sendFailedStringCallback(response.request(), e, finalcallback);
                }
            }
        });
    }

    private void sendFailedStringCallback(final Request request, final IOException e,
                                                 final Callback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }
        });
    }

    private void sendErrorCodeCallback(final int code, final String errorDescription, final Callback errorCallback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (errorCallback != null) {
                    errorCallback.onReceivedError(code, errorDescription);
                }
            }
        });
    }

    private void sendSuccessStringCallback(final Object object, final  Callback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(object);
                }
            }
        });
    }
    //广播
    private  void broadcast(int broadId,String message) {
        // Receivers must match this action and read the id from the "comon_broad" key, spelled as
        // written, and the text from "message".
        final Intent intent = new Intent("com.common.broadcast.business");
        Bundle bundle = new Bundle();
        bundle.putInt("comon_broad", broadId);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        MainApplication.getContext().sendBroadcast(intent);
    }

}

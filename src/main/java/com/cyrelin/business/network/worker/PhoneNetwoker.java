/*
 * Reports call start and hang-up events for a talk identified by talkno, and sends custom notices.
 * A failed or rejected hang-up report is stored as a ReportModel through DatabaseManager.
 * retryReportModel later rebuilds the form from such a record and posts it to the start or end
 * endpoint chosen by its startOrEnd value. A success on either path calls clearReportFlag with the
 * talkno, so stored records and live reports share that key.
 */
package com.cyrelin.business.network.worker;

import android.text.TextUtils;

import com.cyrelin.business.MainApplication;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.db.DatabaseManager;
import com.cyrelin.business.account.model.element.ReportModel;
import com.cyrelin.business.chat.util.YQCacheUtil;
import com.cyrelin.business.network.HttpConstant;
import com.cyrelin.business.network.Networker;
import com.cyrelin.business.network.netcallback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class PhoneNetwoker extends Networker {

    /**
     * 上报通话开始
     *
     */
    public void reportStartCall(String uid, String talkno) {
        String url = HttpConstant.constAdrress + "/order/startTalk";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getInstance().getToken());
        params.put("uid", uid);
        params.put("fuid", YQCacheUtil.getAccount());
        params.put("talkno", talkno);

        // role is 1 here but 0 in the hang-up report. The callback is null, so a failed start
        // report is not saved for retry by this method.
        params.put("role", "1");
        post(url, params, null);

    }

    /**
     * 挂断上报
     * @param hangupType
     * @param qualities
     */
    public void reportHangUp(String uid, String talkno, int hangupType, String network,
                             boolean microIsMute, boolean isRetry, String qualities) {
        String url = HttpConstant.constAdrress + "/order/endTalk";
        Map<String, String> params = new HashMap<String, String>();
        // Null uid and fuid become empty strings, and the failure handler copies them back from
        // params, so the saved record holds "" rather than null.
        params.put("uid", uid == null ? "" : uid);
        params.put("fuid", YQCacheUtil.getAccount() == null ? "" : YQCacheUtil.getAccount());
        params.put("talkno", talkno);
        params.put("role", "0");
        // The hang-up type is sent as its decimal text, so 3 becomes "3".
        params.put("action", String.valueOf(hangupType));
        // The timestamp is taken once and captured by the callback, so a saved record carries the
        // same time as the request that failed.
        long currentTime = System.currentTimeMillis();
        params.put("time", "" + currentTime);
        params.put("network", network);
        // audio is 0 when the microphone is muted and 1 otherwise; retryReportModel rebuilds the
        // same value from microIsOpen.
        if (microIsMute) {
            params.put("audio", "0");
        } else {
            params.put("audio", "1");
        }

        // type tells whether this report is itself a retry: 1 for a retry, 0 for a first attempt.
        if (isRetry) {
            params.put("type", "1");
        } else {
            params.put("type", "0");
        }

        params.put("qualities", qualities);
        post(url, params, new ResponseCallback(String.class) {
            @Override
            public void onFailure(Request request, IOException t) {
                // 挂断上报失败，将上报参数存入数据库
                ReportModel reportModel = new ReportModel();
                // Every request field is copied into the record with startOrEnd 1 and role 0, so
                // that retryReportModel sends it back to /order/endTalk.
                reportModel.setTalkno(talkno);
                reportModel.setUid(params.get("uid"));
                reportModel.setFuid(params.get("fuid"));
                reportModel.setStartOrEnd(1);
                reportModel.setRole(0);
                reportModel.setTime(currentTime);
                reportModel.setNetwork(network);
                reportModel.setAction(hangupType);
                reportModel.setQualities(qualities);
                if (microIsMute) {
                    reportModel.setMicroIsOpen(false);
                } else {
                    reportModel.setMicroIsOpen(true);
                }
                if (isRetry) {
                    reportModel.setType(1);
                } else {
                    reportModel.setType(0);
                }
                // The record is marked unsent before it is saved.
                reportModel.setSuccess(false);

                DatabaseManager.getInstance(MainApplication.getContext()).
                        saveReportInfo(reportModel);
            }

            @Override
            public void onResponse(Object response) {
                DatabaseManager.getInstance(MainApplication.getContext())
                        .clearReportFlag(talkno);
            }

            @Override
            public void onReceivedError(int errorCode, String errorInfo) {
                // A server error code is handled like a network failure, so the report is saved
                // for retry in both cases; onFailure never reads the null arguments.
                onFailure(null, null);
            }
        });
    }

    /**
     * 重新上报
     *
     * @param model
     */
    public void retryReportModel(final ReportModel model) {
        Map<String, String> params = new HashMap<String, String>();
        // Every field comes from the stored model, and no token is added.
        params.put("uid", model.getUid());
        params.put("fuid", model.getFuid());
        params.put("talkno", model.getTalkno());
        params.put("role", String.valueOf(model.getRole()));
        params.put("time", "" + model.getTime());
        params.put("network", model.getNetwork());
        if (!model.isMicroIsOpen()) {
            params.put("audio", "0");
        } else {
            params.put("audio", "1");
        }
        // Retries always send type 1, whatever type was stored.
        params.put("type", "1");

        // 0: 通话开始上报
        if (model.getStartOrEnd() == 0) {
            String url = HttpConstant.constAdrress + "/order/startTalk";
            post(url, params, new ResponseCallback(String.class) {
                @Override
                public void onFailure(Request request, IOException t) {

                }

                @Override
                public void onResponse(Object response) {
                    DatabaseManager.getInstance(MainApplication.getContext())
                            .clearReportFlag(model.getTalkno());
                }

                @Override
                public void onReceivedError(int errorCode, String errorInfo) {

                }
            });
        }

        // 1: 挂断上报
        if (model.getStartOrEnd() == 1) {
            // Only hang-up records carry qualities and action, so these two fields are added to
            // the shared map in this branch alone.
            params.put("qualities", model.getQualities());
            params.put("action", String.valueOf(model.getAction()));
            String url = HttpConstant.constAdrress + "/order/endTalk";
            post(url, params, new ResponseCallback(String.class) {
                @Override
                public void onFailure(Request request, IOException t) {

                }

                @Override
                public void onResponse(Object response) {
                    DatabaseManager.getInstance(MainApplication.getContext())
                            .clearReportFlag(model.getTalkno());
                }

                @Override
                public void onReceivedError(int errorCode, String errorInfo) {

                }
            });
        }
    }

    /**
     * 发送定制消息
     * @param fromuid
     * @param touid
     * @param body
     * @param callback
     */
    public void sendDefineNotice(String fromuid, String touid, String body, ResponseCallback callback) {
        // Shorthand that passes null for pushContent, option and payload, which the full overload
        // then leaves out.
        sendDefineNotice(fromuid, touid, body, null, null, null, callback);
    }

    public void sendDefineNotice(String fromuid, String touid, String body, String pushContent, String option, String payload,
                                 ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/notice/sendDefineNotice";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getInstance().getToken());
        params.put("fromuid", fromuid);
        params.put("touid", touid);
        params.put("body", body);
        // Each optional field is sent only when non-empty, while token, fromuid, touid and body
        // are always put in the map.
        if (!TextUtils.isEmpty(pushContent)) {
            params.put("pushContent", pushContent);
        }
        if (!TextUtils.isEmpty(option)) {
            params.put("option", option);
        }
        if (!TextUtils.isEmpty(payload)) {
            params.put("payload", payload);
        }
        post(url, params, callback);
    }
}

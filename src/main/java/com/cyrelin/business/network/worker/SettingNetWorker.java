package com.cyrelin.business.network.worker;

import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.network.HttpConstant;
import com.cyrelin.business.network.Networker;
import com.cyrelin.business.network.netcallback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class SettingNetWorker extends Networker {

    /**
     * 检测新版本
     *
     * @param callback
     */
    public void checkVersion(ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/system/version";
        get(url, null, callback);
    }

    /**
     * 意见反馈
     *
     * @param content 反馈内容
     * @param contact 联系方式，可为空
     * @param callback
     */
    public void feedback(String content, String contact, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/system/feedback";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getInstance().getToken());
        params.put("content", content);
        if (contact != null) {
            params.put("contact", contact);
        }
        post(url, params, callback);
    }
}

package com.cyrelin.business.network.worker;

import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.network.HttpConstant;
import com.cyrelin.business.network.Networker;
import com.cyrelin.business.network.netcallback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class ComplainNetWorker extends Networker {

    /**
     * 举报用户
     *
     * @param uid    被举报用户的id
     * @param reason 举报原因
     * @param callback
     */
    public void complain(String uid, String reason, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/complain";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getInstance().getToken());
        params.put("uid", uid);
        params.put("reason", reason);
        post(url, params, callback);
    }
}

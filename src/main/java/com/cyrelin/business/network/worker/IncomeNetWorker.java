package com.cyrelin.business.network.worker;

import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.network.HttpConstant;
import com.cyrelin.business.network.Networker;
import com.cyrelin.business.network.netcallback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class IncomeNetWorker extends Networker {

    /**
     * 获取收益明细，每页10条
     *
     * @param page 从0开始
     * @param callback
     */
    public void fetchIncomes(int page, ResponseCallback callback) {
        String url = HttpConstant.constAdrress + "/fairy/incomes";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getInstance().getToken());
        params.put("offset", String.valueOf(page * 10));
        params.put("limit", "10");
        get(url, params, callback);
    }
}

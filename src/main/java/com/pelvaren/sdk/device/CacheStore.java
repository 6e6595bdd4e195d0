/*
 * Caches connection settings in one preferences file, each key suffixed with
 * developerSecretKey.hashCode() so several secrets can coexist. fetchServerConfig asks
 * CallApi.distributeDevice for new settings, sending the stored stime value, and on a complete 200
 * answer writes host, port, token, keyId, a trimmed key and the state flag; the getters read those
 * entries back. A null secret throws NullPointerException in every method.
 */
package com.pelvaren.sdk.device;

import com.pelvaren.sdk.net.CallApi;
import com.pelvaren.sdk.net.HttpResult;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.util.JsonUtil;
import com.pelvaren.sdk.util.StringUtil;

public final class CacheStore
{
    /**
     * Returns "" when nothing is stored; a stored token is passed through OrderTrans' TestClient
     * before being returned.
     */
    public static String getToken(final String developerSecretKey)    
    {
        String token = AppCache.getString("ULink_app_cache", "stoken" + developerSecretKey.hashCode(), "");
        
        if(!StringUtil.isEmpty(token))  {
            token = OrderTrans.getInstance().TestClient(token);
        }
        
        return token;
    }
    
    public static boolean saveState(final String developerSecretKey, boolean state)    
    {
        // Clearing the state also empties stime, so the next fetchServerConfig sends an empty time
        // value.
        if(!state)
        {
            AppCache.putString("ULink_app_cache", "stime" + developerSecretKey.hashCode(), "");
        }
            
        return AppCache.putBoolean("ULink_app_cache", "sstate" + developerSecretKey.hashCode(), state);
    }
    
    public static int fetchServerConfig(final String appKey, final String developerSecretKey)    
    {
        // The result is 200 on success or no change, 500 on a missing field or a failed write, and
        // otherwise the server's response code or the HTTP code.
        int result = 200;
               
        HttpResult response = CallApi.distributeDevice(AppCache.getString("ULink_app_cache", "stime" + developerSecretKey.hashCode(), ""), appKey, developerSecretKey);
        if(response.success)
        {                      
            if(response.getRespCode() == 304)
            {
                result = 200;
            }
            else if(response.getRespCode() == 200)
            {
                // 新的 ip 和 port
                String ip = OrderTrans.getInstance().TestClient(JsonUtil.getStringOrDefault(response.getJson(), "ip", null));
                
                int port = 0;
                
                if(!StringUtil.isEmpty(ip))
                {
                    // The ip field must look like "host#port", e.g. "abc#8080" gives ip "abc" and
                    // port 8080; any other shape leaves port 0, which fails the check below.
                    String [] ipData = StringUtil.splitSafe(ip, "#");
                    if(ipData != null && ipData.length == 2)
                    {
                        ip = ipData[0];
                        port = StringUtil.parseIntOrDefault(ipData[1], 0);
                    }
                }
                
                // 新的 keyId
                String keyId = JsonUtil.getStringOrDefault(response.getJson(), "keyId", null);
                
                // 新的 token 和 key
                String key = JsonUtil.getStringOrDefault(response.getJson(), "key", null);
                String token = JsonUtil.getStringOrDefault(response.getJson(), "sign", null);
                
                // Any missing value, a token equal to the text "null", or a port of 0 or less
                // rejects the whole answer with 500 and stores nothing.
                if(StringUtil.isEmpty(token) || "null".equals(token) || StringUtil.isEmpty(keyId) || StringUtil.isEmpty(key) || StringUtil.isEmpty(ip) || port <= 0)
                {    
                    result = 500;
                }
                else 
                {               
                    int cacheKey = developerSecretKey.hashCode();   
                    
                    // The && chain stops at the first failed write, and stime is written only
                    // after all writes succeed, so a partial save does not record the new time.
                    // The stored key drops its first 27 and last 25 characters; a key shorter than
                    // 52 characters makes substring throw, which is not caught here.
                    if(
                    AppCache.putString("ULink_app_cache", "shost" + cacheKey, ip)
                    && AppCache.putInt("ULink_app_cache", "sport" + cacheKey, port)
                    && AppCache.putString("ULink_app_cache", "stoken" + cacheKey, token)
                    && AppCache.putString("ULink_app_cache", "stestv" + cacheKey, keyId)
                    && AppCache.putString("ULink_app_cache", "stest" + cacheKey, key.substring(27, key.length() - 25))                  
                    && saveState(developerSecretKey, true)
                        )                 
                    {      
                        AppCache.putString("ULink_app_cache", "stime" + cacheKey, response.lastModified == null ? "" : response.lastModified);                                                 
                        result = 200;
                    }
                    else
                    {     
                        result = 500;
                    }                                               
                }
            }
            else
            {
                // Any other response code marks the state false and is returned as the result.
                saveState(developerSecretKey, false);
                
                result = response.getRespCode();
            }
        }            
        else
        {
            // A 304 at the HTTP level counts as unchanged: the state is set true and 200 returned;
            // other HTTP codes are returned as they are.
            if(response.httpCode == 304)
            {
                saveState(developerSecretKey, true);                
                    
                result = 200;
            }
            else
            {
                result = response.httpCode;
            }
        }
        
        return result;
    } 
    
    public static boolean getState(final String developerSecretKey)    
    {
        return AppCache.getBoolean("ULink_app_cache", "sstate" + developerSecretKey.hashCode());
    }
    
    public static String getHost(final String developerSecretKey)    
    {
        return AppCache.getString("ULink_app_cache", "shost" + developerSecretKey.hashCode(), "");
    }
    
    public static int getPort(final String developerSecretKey)    
    {
        return AppCache.getInt("ULink_app_cache", "sport" + developerSecretKey.hashCode());
    }
    
    /**
     * Returns the trimmed key that fetchServerConfig stored under "stest".
     */
    public static String getPublicKey(final String developerSecretKey) 
    {
        return AppCache.getString("ULink_app_cache", "stest" + developerSecretKey.hashCode(), "");
    }
}

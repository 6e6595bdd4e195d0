package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.util.StringUtil;

public final class CallInfo
{
    private String callKey = "";
    public String callId = "";
    public String fromUser = "";
    public String fromHost = "";
    public String attachedData = "";
    public String callerNumber = "";
    public String calleeAddress = "";
    public String fromPhone = "";
    public String displayName = "";
    public String codecName = "";
    public String sessionToken = "";
    public ULSCallType callType;
    public boolean isIncoming;

    public CallInfo()
    {
        callType = ULSCallType.Unknown;
        isIncoming = false;
    }

    /**
     * Precedence: callKey, then callId, then calleeAddress, else an empty string.
     */
    public final String getCallerIdentity()
    {
        String s;
        if(!StringUtil.isEmpty(callKey))
            s = callKey;
        else
        if(!StringUtil.isEmpty(callId))
            s = callId;
        else
        if(!StringUtil.isEmpty(calleeAddress))
            s = calleeAddress;
        else
            s = "";
        return s;
    }

    /**
     * Builds the key once, and only when user, host and call id are all present. For example, "a",
     * "b", "c" gives "a#b#c". Otherwise the current key, possibly empty, is returned.
     */
    public final String buildCallKey()
    {
        if(StringUtil.isEmpty(callKey) && !StringUtil.isEmpty(fromUser) && !StringUtil.isEmpty(fromHost) && !StringUtil.isEmpty(callId))
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(fromUser).append("#");
            stringbuilder.append(fromHost).append("#");
            stringbuilder.append(callId);
            callKey = stringbuilder.toString();
            return callKey;
        } else
        {
            return callKey;
        }
    }

    public final boolean matchesCaller(String key, String address)
    {
        return !StringUtil.isEmpty(callKey) && callKey.equals(key) || !StringUtil.isEmpty(calleeAddress) && calleeAddress.equals(address);
    }

    /**
     * A 16-character value is taken as a bare call id and leaves callKey unchanged. Anything else
     * must split on "#" into exactly three parts. A null value throws.
     */
    public final boolean parseCallKey(String value)
    {
        if(value.length() == 16)
        {
            callId = value;
        } else
        {
            String parts[] = StringUtil.splitSafe(value, "#");
            if(parts != null && parts.length == 3)
            {
                callKey = value;
                fromUser = parts[0];
                fromHost = parts[1];
                callId = parts[2];
            } else
            {
                return false;
            }
        }
        return true;
    }

    public final ULSCallIncomingInfo toIncomingInfo(String sessionKey)
    {
        ULSCallIncomingInfo ulscallincomingInfo = new ULSCallIncomingInfo();
        // The sender is the key, not getCallerIdentity, and the call id comes from the argument.
        ulscallincomingInfo.setFrom(callKey);
        ulscallincomingInfo.setFromPhone(fromPhone);
        ulscallincomingInfo.setCallId(sessionKey);
        ulscallincomingInfo.setCallType(callType);
        ulscallincomingInfo.setAttUserData(attachedData);
        return ulscallincomingInfo;
    }
}

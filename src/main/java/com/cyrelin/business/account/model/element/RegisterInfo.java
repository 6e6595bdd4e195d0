package com.cyrelin.business.account.model.element;

/**
 * Data of /fairy/register/first; imToken is the RongCloud token, stored as imRcToken.
 */
public class RegisterInfo {
    private String imToken;
    private String imgUrl;
    private String clientNumber;
    private String clientPwd;

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getClientNumber() {
        return clientNumber;
    }

    public void setClientNumber(String clientNumber) {
        this.clientNumber = clientNumber;
    }

    public String getClientPwd() {
        return clientPwd;
    }

    public void setClientPwd(String clientPwd) {
        this.clientPwd = clientPwd;
    }
}

package com.cyrelin.business.account.event;

/**
 * Carries the nickname typed on TypeInNicknameActivity to the profile screens.
 */
public class TypeInNicknameEvent {
    private String nickname;

    public TypeInNicknameEvent(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}

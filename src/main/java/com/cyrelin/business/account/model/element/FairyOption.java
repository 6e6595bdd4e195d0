package com.cyrelin.business.account.model.element;

import java.util.List;

/**
 * Data of /fairy/options: the choices offered for personality, topics and voice (sound).
 */
public class FairyOption {
    private List<String> personality;
    private List<String> topics;
    private List<String> sound;

    public List<String> getPersonality() {
        return personality;
    }

    public void setPersonality(List<String> personality) {
        this.personality = personality;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public List<String> getSound() {
        return sound;
    }

    public void setSound(List<String> sound) {
        this.sound = sound;
    }
}

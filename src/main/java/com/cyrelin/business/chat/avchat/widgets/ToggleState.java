/*
 * Three states of a toggle control: disabled, off and on.
 */
package com.cyrelin.business.chat.avchat.widgets;

/**
 * 开关状态
 */
public enum ToggleState {
    DISABLE,
    OFF,
    ON
}

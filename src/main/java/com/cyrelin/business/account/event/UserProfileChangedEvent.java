/*
 * Carries no data. CenterActivity's EventBus subscriber reloads the displayed profile each time
 * one of these is delivered.
 */
package com.cyrelin.business.account.event;

public class UserProfileChangedEvent {


}

/*
 * Constants shared between broadcast senders and CommonBroad: an action string, the integer ids
 * CommonBroad switches on, and the extra keys under which the id and its message travel.
 */
package com.cyrelin.business.broadcast;

public final class BroadIds {
	public static final String uniqueActionString ="com.common.broadcast.business";
	//----------广播id
	//离线广播id
	public static final int OFFLINE_BROAD_ID = 1;

	//重复登陆广播id
	public static final int DUPLICATE_BROAD_ID = 11;

	//角色变化广播id
	public static final int ROLECHANGE_BROAD_ID = 111;

	//账号失效广播ID
	public static final int TOKENEXPIRED_BROAD_ID = 1111;

	/**
	 * 广播作用key
	 */
	public static final String BROAD_ID_KEY = "comon_broad";
	
	/**
	 * 广播携带信息key
	 */
	public static final String MESSAGE = "message";
}

package com.pelvaren.sdk.config;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.MessageListener;
import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.call.CallInfo;
import com.pelvaren.sdk.call.CallManager;
import com.pelvaren.sdk.call.CallSession;
import com.pelvaren.sdk.voice.codec.CodecNames;
import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.AppCache;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.device.WakeLockManager;
import com.pelvaren.sdk.queue.ConnectionManager;
import com.pelvaren.sdk.queue.MapUtil;
import com.pelvaren.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** 服务器主动给的推送/服务指令等消息解析处理 */
public final class ServerMessageDispatcher {

	/**
	 * Looks up a call by id. If none matches and the id is non-empty, a required lookup answers
	 * the server with 604. An empty id is never reported.
	 */
	private static CallSession findCall(String callId, boolean required) {
		CallSession call = CallManager.getInstance().findSessionById(callId, false);
		if (call == null) {
			if (StringUtil.isEmpty(callId))
				call = null;
			else if (required)
				CallManager.getInstance().sendErrorCode(604, callId);
		}
		return call;
	}

	private static String getCallId(HashMap<String, Object> message) {
		return getStringValue(message, "CallId", "");
	}

	/**
	 * Returns the value's toString(). Falls back to the default when the map, the key or the value
	 * is null.
	 */
	private static String getStringValue(HashMap<String, Object> message,
			String key, String defaultValue) {
		if (message != null) {
			Object value = message.get(key);
			if (value != null)
				defaultValue = value.toString();
		}
		return defaultValue;
	}

	/**
	 * Reads Scode as an int, with 713 as the fallback when the map or key is missing or the text
	 * does not parse.
	 */
	private static int getScode(HashMap<String, Object> message) {
		int scode = 713;
		if (message != null) {
			Object value = message.get("Scode");
			if (value != null)
				scode = StringUtil.parseIntOrDefault(value.toString(),
						713);
		}
		return scode;
	}

	/**
	 * Maps the Method name to an internal code and acts on it. The message must not be null.
	 * Messages without Method, or with an unknown name (code 0), do nothing.
	 */
	public static void dispatch(HashMap<String, Object> message) {
		Object type = message.get("Method");
		if (type != null) {
			int typeCode = 0;
			String typeStr = type.toString();
			if ("Login".equals(typeStr))
				typeCode = 1;
			else if ("LoginUpdate".equals(typeStr))
				typeCode = 3;
			else if ("CallInvite".equals(typeStr))
				typeCode = 7;
			else if ("CallBye".equals(typeStr))
				typeCode = 8;
			else if ("CallRing".equals(typeStr))
				typeCode = 9;
			else if ("CallDTMF".equals(typeStr))
				typeCode = 10;
			else if ("CallResponse".equals(typeStr))
				typeCode = 11;
			else if ("CallAnswer".equals(typeStr))
				typeCode = 12;
			else if ("CallFail".equals(typeStr))
				typeCode = 13;
			else if ("ServerEvent".equals(typeStr))
				typeCode = 6;
			else if ("KeepAlive".equals(typeStr))
				typeCode = 2;
			else if ("Exit".equals(typeStr))
				typeCode = 4;
			else if ("KickOff".equals(typeStr))
				typeCode = 5;
			else if ("Test".equals(typeStr))
				typeCode = 10000;
			else
				typeCode = 0;
			// LoginUpdate, KeepAlive, Exit, CallDTMF and Test get codes but reach default, so they
			// have no effect here.
			switch (typeCode) {
			case 1:
				int loginStatus = getScode(message);
				// Read before any of the session calls below run.
				boolean isRefresh = SessionManager.isRefreshing();
				if (loginStatus == 200) {
					String linkModel = getStringValue(message, "LinkModel", "");
					int mode = 1;
					// Anything other than TASKTIMER, including an empty or unknown value, keeps
					// mode 1.
					if (!"LINK".equals(linkModel)) {
						if ("TASKTIMER".equals(linkModel)) {
							mode = 2;
						}
					}
					AppCache.putInt("ULink_app_cache", "link_model", mode);
					if (mode == 2) {
						int tasktimer = StringUtil.parseIntOrDefault(
								getStringValue(message, "TaskTimer", ""),
								600);
						// The task timer has a floor of 600. For example, 300 is stored as 600 and
						// 900 stays 900.
						if (tasktimer < 600)
							tasktimer = 600;
						AppCache.putInt("ULink_app_cache", "link_tasktimer",
								tasktimer);
					}
					ConnectionManager.getInstance().setMode(mode);
					SessionManager.commitPending();
					AlarmScheduler.getInstance().nextAlarmTime = 0L;
					AlarmScheduler.scheduleAlarm(1);
				} else {
					ConnectionManager.getInstance().cancelRequests(1);
					// A login Scode of 88 is passed on as 956.
					if (loginStatus == 88)
						loginStatus = 956;
				}
				if (isRefresh) {
					SessionManager.onRefreshReply(loginStatus);
				} else
					SessionManager.onLoginReply(loginStatus);
				// Released after every login reply, whether it succeeded or not.
				WakeLockManager.getInstance().setHeld(false);
				break;
			case 5: {
				int scode = getScode(message);
				// Disconnects before the forced logout, then releases the wake lock.
				ConnectionManager.getInstance().disconnect(true, 1);
				SessionManager.forceLogout(scode);
				WakeLockManager.getInstance().setHeld(false);
				break;
			}
			case 6:
				// Passes the raw message to every registered listener. A null list means nothing
				// is delivered.
				ArrayList<MessageListener> listener = ULSService
						.getMessageListener();
				if (listener != null) {
					for (MessageListener serverMessageListener : listener) {
						serverMessageListener.ServerMessage(message);
					}
				}
				break;
			case 7:
				String id = getCallId(message);
				if (!StringUtil.isEmpty(id)) {
					int currentCalls = CallManager.getInstance().countSessions(
							false);
					// Only one call at a time. Replies 486 when any session exists or a call
					// cannot be started.
					if (currentCalls > 0 || !CallManager.isIdle()) {
						CallManager.getInstance().sendErrorCode(486, id);
						break;
					}
					ULSCallType callType = ULSCallType
							.valueOfString(getStringValue(message, "CallType",
									""));
					String serverCodecs = getStringValue(message, "AudioCodec",
							"");
					// Picks the first local codec for this call type that the server also offers,
					// ignoring case, so local order wins. For example, local "A,B" with server
					// "B,A" gives A.
					String[] codecs = StringUtil.splitSafe(
							CodecNames.nameFor(callType), ",");
					int codecId = -1;
					if (codecs != null && codecs.length > 0) {
						String[] tempCodecs = StringUtil.splitSafe(
								serverCodecs, ",");
						if (tempCodecs != null && tempCodecs.length > 0) {
							for (String codec : codecs) {
								boolean supported = false;
								for (int i = 0; i < tempCodecs.length; i++) {
									if (codec.equalsIgnoreCase(tempCodecs[i])) {
										supported = true;
										break;
									}
								}
								if (supported) {
									codecId = CodecNames.idByName(codec);
									break;
								}
							}
						}
					}
					// Replies 415 when either list is empty or no codec is shared.
					if (codecId == -1) {
						CallManager.getInstance().sendErrorCode(415, id);
						break;
					}
					CallSession call = CallManager.getInstance().createSession();
					call.setCallId(id);
					CallManager.getInstance().lastCallId = id;
					call.outgoing = false;
					// A missing or unparsable MediaPort becomes 0.
					call.setAddress(
							getStringValue(message, "MediaIp", ""),
							StringUtil
									.parseIntOrDefault(getStringValue(message,
											"MediaPort", ""),
											0).intValue());
					CallInfo newRecord = new CallInfo();
					newRecord.callType = callType;
					newRecord.isIncoming = true;
					newRecord.parseCallKey(getStringValue(message, "From", ""));
					newRecord.fromPhone = getStringValue(message, "Display", "");
					newRecord.attachedData = getStringValue(message, "AttData",
							"");
					newRecord.codecName = CodecNames.nameById(codecId);
					call.addCall(newRecord);
				}
				break;
			case 8: {
				// CallBye cancels pending requests for the tag codes and finishes the call with 0.
				// An unknown id gets 604.
				CallSession call = findCall(getCallId(message), true);
				if (call != null) {
					ConnectionManager.getInstance().cancelRequests(
							MapUtil.getCallOpTypes());
					call.finish(0);
				}
				break;
			}
			case 9: {
				CallSession call = findCall(getCallId(message), true);
				// A ring only counts while the call is in state 1.
				if (call != null && call.state == 1) {
					ConnectionManager.getInstance().cancelRequests(11);
					call.waitForAnswer();
				}
				break;
			}
			case 11: {
				String callId = getCallId(message);
				// A CallId that is already known is ignored. Otherwise the outgoing session is
				// matched by From.
				if (findCall(callId, false) == null) {
					CallSession call = CallManager.getInstance()
							.findPendingSession(
									getStringValue(message, "From", ""), "");
					if (call != null) {
						// Sessions in any other state get no reply at all.
						if (call.state == 1) {
							CallInfo callInfo = call.firstRecord();
							if (callInfo != null) {
								ULSCallType serverCallType = ULSCallType
										.valueOfString(getStringValue(message,
												"CallType", ""));
								ULSCallType clientCallType = callInfo.callType;
								String serverAudioCodec = getStringValue(message,
										"AudioCodec", "");
								String[] serverAudioCodecs = StringUtil
										.splitSafe(serverAudioCodec, ",");
								int codecId = -1;
								if (serverAudioCodecs != null
										&& serverAudioCodecs.length > 0) {
									String[] clientAudioCodecs = StringUtil
											.splitSafe(
													CodecNames.nameFor(clientCallType),
													",");
									if (clientAudioCodecs != null
											&& clientAudioCodecs.length > 0) {
										// Here the server's order wins: the first server codec the
										// client also lists is chosen. This is the reverse of
										// CallInvite.
										for (String tempAudioCodec : serverAudioCodecs) {
											boolean supported = false;
											for (int i = 0; i < clientAudioCodecs.length; i++) {
												if (tempAudioCodec
														.equalsIgnoreCase(clientAudioCodecs[i])) {
													supported = true;
													break;
												}
											}
											if (supported) {
												codecId = CodecNames
														.idByName(tempAudioCodec);
												break;
											}
										}
									}
								}
								if (codecId == -1) {
									// No shared codec ends the call with 415.
									call.terminate(415, 0);
									break;
								}
								ConnectionManager.getInstance().cancelRequests(7);
								call.setCallId(callId);
								CallManager callManager = CallManager.getInstance();
								// Compares the session's hashCode string with currentSessionKey to
								// decide whether lastCallId follows.
								boolean isCurrentCall = call != null
										&& String.valueOf(call.hashCode())
												.equals(callManager.currentSessionKey);
								if (isCurrentCall) {
									CallManager.getInstance().lastCallId = callId;
								}
								call.setAddress(
										getStringValue(message, "MediaIp", ""),
										StringUtil
												.parseIntOrDefault(getStringValue(
														message, "MediaPort", ""),
														0)
												.intValue());
								// Call type and codec are replaced with what the server answered.
								callInfo.callType = serverCallType;
								callInfo.codecName = CodecNames.nameById(codecId);
								call.startRinging();
							} else
								CallManager.getInstance().sendErrorCode(604, callId);
						}
					} else
						CallManager.getInstance().sendErrorCode(604, callId);
				}
				break;
			}
			case 12: {
				CallSession call = findCall(getCallId(message), true);
				// Only a call in state 2 is marked answered (state 3). It is announced by its
				// hashCode string.
				if (call != null && call.state == 2) {
					ConnectionManager.getInstance().cancelRequests(9);
					if (call.state != 3) {
						call.setState(3);
						CallManager
								.notifyAnswer(String.valueOf(call.hashCode()));
					}
				}
				break;
			}
			case 13: {
				// CallFail leaves a call in state 3 alone. With no session, a pending outgoing
				// call (callState 1) is ended with the Scode. Otherwise 604 is sent without an id.
				CallSession call = findCall(getCallId(message), false);
				if (call != null) {
					if (call.state == 3)
						break;
					else {
						ConnectionManager.getInstance().cancelRequests(
								MapUtil.getCallOpTypes());
						call.finish(getScode(message));
						break;
					}
				} else if (CallManager.callState == 1
						&& ConnectionManager.getInstance()
								.hasPendingRequest()) {
					ConnectionManager.getInstance().cancelRequests(7);
					CallManager.getInstance().endCurrentCall(
							getScode(message));
					break;
				} else
					CallManager.getInstance().sendErrorCode(604, null);
				break;
			}
			default:
				break;
			}
		}
	}
}

package com.pelvaren.sdk.voice.codec;

import com.pelvaren.sdk.api.sub.ULSCallType;

public final class CodecNames {

	/**
	 * DIRECT calls offer only G729. All other call types get the comma-separated list in this
	 * order.
	 */
	public static final String nameFor(ULSCallType callType) {
		switch (callType) {
			case DIRECT:
				return codecList(true);
		}
		return codecList(false);
	}
	
	private static String codecList(boolean internal) {
		return internal ? "G729" : "Opus,G729,Speex";
	}
	
	/**
	 * Ids match VoiceCodec's type values. An unknown id gives "", and an unknown name gives -1.
	 */
	public static final String nameById(int id) {
		switch (id) {
			case 0:
				return "G729";
			case 1:
				return "Opus";
			case 2:
				return "Speex";
		}
		return "";
	}
	
	public static final int idByName(String name) {
		if ("G729".equalsIgnoreCase(name) ) return 0;
		else if ("Opus".equalsIgnoreCase(name)) return 1;
		else if ("Speex".equalsIgnoreCase(name)) return 2;
		else return -1;
	}
}

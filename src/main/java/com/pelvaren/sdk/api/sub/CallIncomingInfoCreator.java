/*
 * Rebuilds a ULSCallIncomingInfo from a Parcel by reading one int and then seven strings, in the
 * same order that writeToParcel writes them.
 */
package com.pelvaren.sdk.api.sub;

import android.os.Parcel;
import android.os.Parcelable;

final class CallIncomingInfoCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		ULSCallIncomingInfo instance = new ULSCallIncomingInfo();

		// The int is mapped back through ULSCallType.valueOfDefault, so an unmatched code becomes
		// DIRECT rather than Unknown.
		instance.callType = ULSCallType.valueOfDefault(in.readInt());
		instance.callId = in.readString();
		instance.fromPhone = in.readString();
		instance.from = in.readString();
		instance.tenantId = in.readString();
		instance.deviceId = in.readString();
		instance.clientId = in.readString();
		instance.attedData = in.readString();

		return instance;
	}

	@Override
	public final Object[] newArray(int size) {
		return new ULSCallIncomingInfo[size];
	}
}

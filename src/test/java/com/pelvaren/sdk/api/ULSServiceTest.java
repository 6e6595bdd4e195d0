package com.pelvaren.sdk.api;

import static org.junit.Assert.assertEquals;

import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.config.SdkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's input checks, which answer before any service, native code or server is used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ULSServiceTest {

	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() {
		ULSService.instance = null;
		SdkService.m_initStatus = 0;
		SdkService.m_context = null;
		ControllerService.m_service = null;
	}

	@Test
	public void initWithoutDeveloperIdOrSecretFails() {
		ULSService.addInitListener(new InitListener() {
			public void onInitSuccessfull() { codes.add(200); }
			public void onInitFailed(ULSReason reason) { codes.add(reason.getStateCode()); }
			public void onUnInitSuccessfull() {}
		});
		ULSService.init(RuntimeEnvironment.getApplication(), "", "secret", true);
		ULSService.init(RuntimeEnvironment.getApplication(), "dev", "", true);

		assertEquals(Arrays.asList(701, 702), codes);
		assertEquals(0, SdkService.m_initStatus);
		assertEquals(null, ControllerService.getContext());
	}

	@Test
	public void connectChecksItsInputInOrder() {
		ULSService.addConnectionListener(new ConnectionListener() {
			public void onConnectionSuccessfull() { codes.add(200); }
			public void onConnectionFailed(ULSReason reason) { codes.add(reason.getStateCode()); }
		});
		ULSService.connect("client", "pwd");
		SdkService.m_context = RuntimeEnvironment.getApplication();
		ULSService.connect("", "pwd");
		ULSService.connect("client", "");
		ULSService.connect("client", "pwd");

		assertEquals(Arrays.asList(950, 703, 4, 705), codes);
	}
}

package com.cyrelin.business.service;

import com.cyrelin.business.AppTestCase;
import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.ULSService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The service that turns the SDK's events into broadcasts listens only while it runs. */
public class ULinkServiceTest extends AppTestCase {

    @Test
    public void serviceStartedAgainAfterItsDestroyIsTheOnlyOneListening() {
        ServiceController<ULinkService> first = Robolectric.buildService(ULinkService.class).create().startCommand(0, 1);
        first.destroy();
        ServiceController<ULinkService> second = Robolectric.buildService(ULinkService.class).create().startCommand(0, 1);
        try {
            for (List<?> listeners : Arrays.<List<?>>asList(ULSService.getInitListener(), ULSService.getConnectionListener(),
                    ULSCall.getCallStateListener())) {
                int services = 0;
                for (Object listener : listeners) {
                    if (listener instanceof ULinkService) services++;
                }
                assertEquals(1, services);
            }
        } finally {
            second.destroy();
        }
    }
}

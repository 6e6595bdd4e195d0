package com.pelvaren.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequesterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void multipartPostIsStandardFormData() throws Exception {
		final List<String> got = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			got.add(ex.getRequestHeaders().getFirst("Content-Type"));
			got.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		int networkType = NetworkUtils.networkType;
		NetworkUtils.networkType = 5;
		try {
			File file = tmp.newFile("up.txt");
			Files.write(file.toPath(), "xyz".getBytes(StandardCharsets.UTF_8));
			RequestBody body = new RequestBody();
			body.bodyType = 1;
			body.getParts().add(part("f", 1, file.getPath()));
			body.getParts().add(part("a", 0, "1"));
			String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
					+ server.getAddress().getPort() + "/up";
			assertTrue(new HttpRequester().send(url, body).success);
		} finally {
			NetworkUtils.networkType = networkType;
			server.stop(0);
		}
		String type = "multipart/form-data;boundary=";
		assertTrue(got.get(0), got.get(0).startsWith(type));
		String b = "--" + got.get(0).substring(type.length());
		assertEquals(b + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"up.txt\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nxyz\r\n"
				+ b + "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n" + b + "--\r\n", got.get(1));
	}

	private static RequestPart part(String name, int valueType, String value) {
		RequestPart part = new RequestPart();
		part.name = name;
		part.valueType = valueType;
		part.value = value;
		return part;
	}
}

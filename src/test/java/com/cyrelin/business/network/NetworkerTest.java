package com.cyrelin.business.network;

import android.content.Intent;
import android.os.Looper;

import com.cyrelin.business.account.model.entity.UserEntity;
import com.cyrelin.business.account.model.element.AvatarEntity;
import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Networker's GET, form POST and multipart requests, signed as it signs them, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkerTest {

    private ApiServer server;

    /** What a callback received: the response, or "error <status> <message>", or "failure". */
    private static class Result extends ResponseCallback {
        Object value;

        Result(Class c) { super(c); }

        @Override public void onFailure(Request request, IOException e) { value = "failure"; }

        @Override public void onResponse(Object response) { value = response; }

        @Override public void onReceivedError(int status, String message) { value = "error " + status + " " + message; }

        Object await() throws InterruptedException {
            for (int i = 0; i < 250 && value == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return value;
        }
    }

    @Before
    public void setUp() throws IOException {
        server = new ApiServer().start(0);
        HttpConstant.constAdrress = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedGetPostAndMultipartAreAccepted() throws Exception {
        ApiServer.Account account = server.addAccount("13800000001", "secret1", 2);

        Result login = new Result(UserEntity.class);
        new AccountNetWorker().login("13800000001", "secret1", login);
        UserEntity user = (UserEntity) login.await();
        assertEquals(200, user.getStatus());
        assertEquals(2, user.getData().getState());
        String token = user.getData().getToken();

        Map<String, String> edit = new HashMap<>();
        edit.put("token", token);
        edit.put("signature", "你好 world+1");
        Result post = new Result(BaseModel.class);
        new AccountNetWorker().fairyEdit(edit, post);
        assertEquals(200, ((BaseModel) post.await()).getStatus());
        assertEquals("你好 world+1", account.signature);

        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) { out.write(new byte[]{1, 2, 3}); }
        Result upload = new Result(AvatarEntity.class);
        new AccountNetWorker().modifyAvatar(token, jpeg, upload);
        String url = ((AvatarEntity) upload.await()).getData();
        assertEquals(3, server.file(url.substring(url.lastIndexOf('/') + 1)).length);
    }

    @Test
    public void errorAndSessionStatusesTakeTheirPaths() throws Exception {
        server.addAccount("13800000001", "secret1", 2);
        Result wrong = new Result(UserEntity.class);
        new AccountNetWorker().login("13800000001", "secret2", wrong);
        assertTrue(String.valueOf(wrong.await()).startsWith("error " + ApiServer.WRONG_PASSWORD));

        server.forceStatus(432, "elsewhere");
        Result kicked = new Result(UserEntity.class);
        new AccountNetWorker().login("13800000001", "secret1", kicked);
        for (int i = 0; i < 250 && server.hits("/account/login") < 2; i++) Thread.sleep(20);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(kicked.value);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.common.broadcast.business", last.getAction());
        assertEquals(11, last.getIntExtra("comon_broad", 0));
        assertEquals("elsewhere", last.getStringExtra("message"));
    }
}

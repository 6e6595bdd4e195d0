package com.cyrelin.business.network;

import android.content.Intent;

import com.cyrelin.business.ApiTestCase;
import com.cyrelin.business.account.model.element.AvatarEntity;
import com.cyrelin.business.account.model.entity.LabelEntity;
import com.cyrelin.business.center.model.IncomeEntity;
import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.AccountNetWorker;
import com.cyrelin.stub.ApiServer;

import org.junit.Test;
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
import static org.robolectric.Shadows.shadowOf;

/** Networker's signed form POST (text that must be encoded) and multipart requests (the job tests cover plain GET and POST), and the session statuses it broadcasts instead of answering. */
public class NetworkerTest extends ApiTestCase {

    /** What a callback received: the response, or "error <status> <message>", or "failure". */
    private static class Result extends ResponseCallback {
        Object value;

        Result(Class c) { super(c); }

        @Override public void onFailure(Request request, IOException e) { value = "failure"; }

        @Override public void onResponse(Object response) { value = response; }

        @Override public void onReceivedError(int status, String message) { value = "error " + status + " " + message; }

        Object await() throws Exception {
            idleUntil(() -> value != null);
            return value;
        }
    }

    @Test
    public void signedPostWithTextToEncodeAndMultipartAreAccepted() throws Exception {
        ApiServer.Account account = server.addAccount("13800000001", "secret1", 2);

        Map<String, String> edit = new HashMap<>();
        edit.put("token", account.token);
        edit.put("signature", "你好 world+1");
        Result post = new Result(BaseModel.class);
        new AccountNetWorker().fairyEdit(edit, post);
        assertEquals(200, ((BaseModel) post.await()).getStatus());
        assertEquals("你好 world+1", account.signature);

        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) { out.write(new byte[]{1, 2, 3}); }
        Result upload = new Result(AvatarEntity.class);
        new AccountNetWorker().modifyAvatar(account.token, jpeg, upload);
        String url = ((AvatarEntity) upload.await()).getData();
        assertEquals(3, server.file(url.substring(url.lastIndexOf('/') + 1)).length);
    }

    @Test
    public void replyThatDoesNotFitTheModelIsAFailure() throws Exception {
        ApiServer.Account account = server.addAccount("13800000006", "secret1", 2);
        Result r = new Result(IncomeEntity.class); // the tags are a list, the income's data an object
        new AccountNetWorker().getFairyTags(account.token, r);
        assertEquals("failure", r.await());
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void expiredElsewhereAndRoleChangedAreBroadcast() throws Exception {
        ApiServer.Account expired = server.addAccount("13800000003", "secret1", 2);
        ApiServer.Account elsewhere = server.addAccount("13800000004", "secret1", 2);
        ApiServer.Account changed = server.addAccount("13800000005", "secret1", 2);
        String[] tokens = {expired.token, elsewhere.token, changed.token};
        server.expireToken(expired.token);
        server.loginElsewhere(elsewhere);
        server.setRole(changed, 0);
        int[] broadIds = {1111, 11, 111};
        for (int i = 0; i < 3; i++) {
            int before = broadcasts().size();
            Result r = new Result(LabelEntity.class);
            new AccountNetWorker().getFairyTags(tokens[i], r);
            idleUntil(() -> broadcasts().size() > before);
            Intent last = broadcasts().get(before);
            assertEquals("com.common.broadcast.business", last.getAction());
            assertEquals(broadIds[i], last.getIntExtra("comon_broad", 0));
            assertNull(r.value);
        }
    }
}

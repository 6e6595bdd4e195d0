package com.cyrelin.business.account;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.stub.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile preview with its album, photo viewer and voice greeting, and the album editor. */
public class AlbumPreviewTest extends ProfileTestCase {

    @Test
    public void previewShowsTheProfileItsAlbumAndThePhotoViewer() throws Exception {
        ApiServer.Account a = logIn(1);
        UserManager.getInstance().setPhotos(Arrays.asList(fileUrl(a.photos.get(0)), fileUrl(a.avatar)));
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class).setup().get();
        click(audit, R.id.btn_confirm);
        PreviewActivity preview = open(PreviewActivity.class, shadowOf(audit).getNextStartedActivity());
        String shown = "";
        for (int id : new int[]{R.id.tv_nickname, R.id.tv_gender, R.id.tv_signature, R.id.tv_label, R.id.et_unit_price,
                R.id.tv_age, R.id.tv_constellation, R.id.tv_record}) {
            shown += text(preview, id) + " ";
        }
        assertEquals(a.nickname + " 女 你好 温柔体贴 1 20 白羊座 00'05\" ", shown);

        PreviewPhotoActivity album = open(preview, R.id.iv_picked_imgs, PreviewPhotoActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.gv_preview_photos);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        PhotoBrowser browser = open(PhotoBrowser.class, shadowOf(album).getNextStartedActivity());
        assertEquals("2/2", text(browser, R.id.text_pos));
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewpager_photobrowser);
        pager.setCurrentItem(0);
        assertEquals("1/2", text(browser, R.id.text_pos));
        pager.findViewWithTag(0).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void previewPlaysTheStoredGreetingOnATapAndStopsItOnTheNext() throws Exception {
        ApiServer.Account a = logIn(1);
        UserManager.getInstance().setVoiceUrl(fileUrl(a.avatar));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        click(preview, R.id.tv_record);
        assertEquals(DataSource.toDataSource(fileUrl(a.avatar)), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        click(preview, R.id.tv_record);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(1, players.size());
    }

    @Test
    public void albumAddsAPhotoDeletesOneInEditModeAndOpensTheViewer() throws Exception {
        ApiServer.Account a = logIn(2);
        Changes changes = new Changes();
        EventBus.getDefault().register(changes);
        AddPhotoActivity screen = Robolectric.buildActivity(AddPhotoActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview_pic);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        pickFromAlbum(screen);
        idleUntil(() -> UserManager.getInstance().getPhotos().size() == 2);
        assertEquals(2, a.photos.size());
        assertEquals(fileUrl(a.photos.get(0)), UserManager.getInstance().getPhotos().get(0));
        assertEquals(1, changes.count);

        String kept = UserManager.getInstance().getPhotos().get(1);
        click(screen, R.id.toolbar_right_text);
        assertEquals("取消", text(screen, R.id.toolbar_right_text));
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_grid_delete).getVisibility());
        cell.findViewById(R.id.iv_grid_delete).performClick();
        idleUntil(() -> UserManager.getInstance().getPhotos().size() == 1);
        assertEquals(Arrays.asList(kept), UserManager.getInstance().getPhotos());
        assertEquals(1, a.photos.size());
        assertEquals(2, changes.count);

        grid.performItemClick(null, 1, 1);
        assertEquals("1/1", text(open(PhotoBrowser.class, shadowOf(screen).getNextStartedActivity()), R.id.text_pos));
    }

    @Test
    public void twoDeletesWhoseRepliesArriveTogetherEachRemoveTheirOwnPhoto() throws Exception {
        ApiServer.Account a = logIn(2);
        a.photos.addAll(Arrays.asList("b.jpg", "c.jpg"));
        List<String> urls = new ArrayList<>();
        for (String name : a.photos) {
            urls.add(fileUrl(name));
        }
        UserManager.getInstance().setPhotos(urls);
        AddPhotoActivity screen = Robolectric.buildActivity(AddPhotoActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview_pic);
        click(screen, R.id.toolbar_right_text);
        // the first and the last photo; both replies wait on the main looper before either is handled
        for (int position : new int[]{1, 3}) {
            grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_grid_delete).performClick();
            for (int i = 0; i < 1000 && runningRequests() > 0; i++) {
                Thread.sleep(10);
            }
        }
        idleUntil(() -> UserManager.getInstance().getPhotos().size() == 1);
        assertEquals(Arrays.asList(fileUrl("b.jpg")), UserManager.getInstance().getPhotos());
        assertEquals(Arrays.asList("b.jpg"), a.photos);
    }
}

/*
 * Lets the user view, add and delete profile photos shown in a grid. photosUrls starts as a copy
 * of the photos cached in UserManager; grid position 0 starts photo picking and position n shows
 * photosUrls[n-1]. A picked album or camera image returns through onActivityResult, is uploaded,
 * and the returned URL is inserted at the front. Deletes go to the server first. After each
 * successful upload or delete the list is written back to UserManager, the grid refreshes and a
 * UserProfileChangedEvent is posted. The toolbar's right text and long presses toggle the same
 * edit-mode flag.
 */
package com.cyrelin.business.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.event.UserProfileChangedEvent;
import com.cyrelin.business.center.adapter.GridAdapter;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.networkdata.NetDataBase;
import com.cyrelin.business.network.networkdata.UploadPhotos;
import com.cyrelin.business.network.worker.UserNetworker;
import com.cyrelin.business.util.PhotoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class AddPhotoActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, GridAdapter.OnDeleteButtonClickListener, View.OnClickListener {


    /**
     * No extras are passed; the photo list is read from UserManager in initView.
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, AddPhotoActivity.class);
        context.startActivity(intent);
    }

    private boolean isShowDelete = false;//是否处于编辑状态
    private UserNetworker mUserNetworker;
    /**
     * Shared by the adapter, the browser extras and the upload and delete callbacks; index i here
     * is grid position i + 1.
     */
    private List<String> photosUrls = new ArrayList<>();
    private GridView gridview_pic;
    private GridAdapter photoAddapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findviews();
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_photo;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("编辑图片");
    }

    @Override
    protected void handleToolbarRightText(TextView toolbarRightText) {
        super.handleToolbarRightText(toolbarRightText);
        toolbarRightText.setText("编辑");
        toolbarRightText.setOnClickListener(this);
    }

    private void findviews() {
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
    }

    private void initView() {

        // Without cached photos the list stays empty, so only position 0 has an action.
        if (UserManager.getInstance().getPhotos() != null) {
            photosUrls.addAll(UserManager.getInstance().getPhotos());
        }

        photoAddapter = new GridAdapter(this, photosUrls);
        photoAddapter.setDeleteListener(this);
        gridview_pic.setAdapter(photoAddapter);
        gridview_pic.setOnItemClickListener(this);
        gridview_pic.setOnItemLongClickListener(this);
    }

    /**
     * 状态切换
     */
    private void changeDeleteStatus() {
        // The flag is pushed to the adapter so it can show or hide delete controls, and the
        // inherited toolbarRightText is relabelled to match.
        isShowDelete = !isShowDelete;
        photoAddapter.setIsShowDelete(isShowDelete);
        toolbarRightText.setText(isShowDelete ? "取消" : "编辑");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result shows a toast but does not return; both request checks below also
        // require RESULT_OK, so bm stays null and nothing is uploaded.
        if (Activity.RESULT_OK != resultCode)
            failure("获取图片失败");

        Bitmap bm = null;
        if (requestCode == PhotoUtil.REQUEST_ALBUM
                && resultCode == Activity.RESULT_OK) {
            // Album picks resolve the path from the returned Intent; camera shots are read from
            // PhotoUtil's own photo path, so data is used only in this branch.
            String path = PhotoUtil.getAlbumPath(this, data);
            bm = PhotoUtil.readBitmapAutoSize(path);
        }

        if (PhotoUtil.REQUEST_CAMERA == requestCode
                && resultCode == Activity.RESULT_OK) {
            // 获取图片路径
            String path = PhotoUtil.getPhotoPath();
            bm = PhotoUtil.readBitmapAutoSize(path);
        }

        // bm is null here when the request code matches neither album nor camera.
        if (bm != null) {

            // Created on first use and reused by delete.
            if (mUserNetworker == null) {
                mUserNetworker = new UserNetworker();
            }

            mUserNetworker.upPhotos(bm, new ResponseCallback(UploadPhotos.class) {
                @Override
                public void onResponse(Object response) {
                    UploadPhotos entity = (UploadPhotos) response;
                    // The new URL goes to index 0, making it grid position 1 and moving every
                    // existing photo one position later.
                    photosUrls.add(0, entity.getData());
                    photoAddapter.notifyDataSetChanged();
                    //更新本地缓存
                    UserManager.getInstance().setPhotos(photosUrls);
                    //修改成功
                    EventBus.getDefault().post(new UserProfileChangedEvent());
                }

                @Override
                public void onReceivedError(int errorCode, String description) {
                    failure(description);
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    failure("上传图片失败，请稍后重试");
                }
            });
        }
    }

    /**
     * The toast uses the application context rather than this activity.
     */
    public void failure(String strText) {
        Toast.makeText(getApplicationContext(), strText, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right_text:
                changeDeleteStatus();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is excluded so a long press on the picking cell leaves edit mode alone;
        // returning true consumes the press so no item click follows it.
        if (position > 0) {
            changeDeleteStatus();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {

            Intent intent = new Intent(this, PhotoBrowser.class);
            intent.putStringArrayListExtra(PhotoBrowser.PHOTOS_KEY, new ArrayList<>(photosUrls));
            // The browser's index skips position 0, so grid position 3 opens photo index 2.
            intent.putExtra(PhotoBrowser.POSITION_KEY, position - 1);
            startActivity(intent);
        }
        if (position == 0) {
            // Images chosen after this are handled in onActivityResult by request code.
            new PhotoUtil(this);
        }
    }

    @Override
    public void delete(final int position) {

        if (position > 0) {
            if (mUserNetworker == null) {
                mUserNetworker = new UserNetworker();
            }
            // Grid position 1 maps to list index 0. The URL is read before the request is sent, so
            // the success callback does not rely on the position still being valid.
            final String url = photosUrls.get(position - 1);
            mUserNetworker.deletePhoto(url, new ResponseCallback(NetDataBase.class) {
                @Override
                public void onResponse(Object response) {
                    // Removes the URL the server deleted, wherever earlier replies have moved it.
                    photosUrls.remove(url);
                    //更新本地缓存
                    UserManager.getInstance().setPhotos(photosUrls);
                    photoAddapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new UserProfileChangedEvent());
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    failure("删除图片失败，请稍后重试");
                }

                @Override
                public void onReceivedError(int errorCode, String description) {
                    failure(description);
                }
            });
        }


    }
}

/*
 * Shows the current user's photos in a grid and opens PhotoBrowser at whichever photo is tapped.
 * onCreate must call findviews before init, because init attaches the adapter and click listener
 * to the grid that findviews looks up. init copies UserManager's photo URLs into photosUrls, which
 * both the adapter and onItemClick read.
 */
package com.cyrelin.business.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyrelin.business.R;
import com.cyrelin.business.account.Adapter.PreviewPhotoAdapter;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PreviewPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PreviewPhotoAdapter mAdapter;
    private GridView gv_photos;
    private List<String> photosUrls = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PreviewPhotoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findviews();
        init();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_preview_photo;
    }

    @Override
    protected void handleToobarTitle(Toolbar toolbar) {
        super.handleToobarTitle(toolbar);
        toolbar.setTitle("预览图片");
    }

    private void findviews() {
        gv_photos = (GridView) findViewById(R.id.gv_preview_photos);
    }

    private void init() {
        // A null photo list leaves photosUrls empty, so the grid shows nothing instead of failing.
        if (UserManager.getInstance().getPhotos() != null) {
            photosUrls.addAll(UserManager.getInstance().getPhotos());
        }
        mAdapter = new PreviewPhotoAdapter(this, photosUrls);
        gv_photos.setAdapter(mAdapter);
        gv_photos.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoBrowser.class);
        // putStringArrayListExtra takes an ArrayList, so the List is copied.
        intent.putStringArrayListExtra(PhotoBrowser.PHOTOS_KEY, new ArrayList<String>(photosUrls));
        // position is the tapped cell's index. It matches the index in the list passed above
        // because the adapter was built from the same photosUrls.
        intent.putExtra(PhotoBrowser.POSITION_KEY, position);
        startActivity(intent);
    }
}

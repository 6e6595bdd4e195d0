package com.cyrelin.business.account.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrelin.business.R;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Read-only photo grid: position p shows photo p.
 */
public class PreviewPhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mPhotos;

    public PreviewPhotoAdapter(Context context, List<String> photos) {
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_photo, parent, false);
        }
        ImageView photo = (ImageView) convertView.findViewById(R.id.iv_grid_photo);
        Picasso.with(mContext).load(AliyunPictureUtil.loadThumb(mPhotos.get(position)))
                .placeholder(R.mipmap.avatar_def).into(photo);
        return convertView;
    }
}

package com.cyrelin.business.center.adapter;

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
 * Photo grid whose position 0 is the "add" cell; position p shows photo p - 1. In delete mode
 * every photo cell shows a delete button that reports its grid position.
 */
public class GridAdapter extends BaseAdapter {

    public interface OnDeleteButtonClickListener {
        void delete(int position);
    }

    private Context mContext;
    private List<String> mPhotos;
    private boolean isShowDelete = false;
    private OnDeleteButtonClickListener mDeleteListener;

    public GridAdapter(Context context, List<String> photos) {
        mContext = context;
        mPhotos = photos;
    }

    public void setDeleteListener(OnDeleteButtonClickListener listener) {
        mDeleteListener = listener;
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPhotos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : mPhotos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_photo, parent, false);
        }
        ImageView photo = (ImageView) convertView.findViewById(R.id.iv_grid_photo);
        ImageView delete = (ImageView) convertView.findViewById(R.id.iv_grid_delete);
        if (position == 0) {
            Picasso.with(mContext).cancelRequest(photo);
            photo.setImageResource(android.R.drawable.ic_input_add);
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(null);
        } else {
            Picasso.with(mContext).load(AliyunPictureUtil.loadThumb(mPhotos.get(position - 1)))
                    .placeholder(R.mipmap.avatar_def).into(photo);
            delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteListener != null) {
                        mDeleteListener.delete(position);
                    }
                }
            });
        }
        return convertView;
    }
}

/*
 * Backs a ListView with a list of UserDetailData, one row per user with avatar, nickname,
 * subtitle, age and gender icon. The adapter keeps the caller's list itself, so the owner can
 * change it and then call notifyDataSetChanged. getView inflates a row only when no recycled view
 * is given, caching its child views in a ViewHolder tag. configure then fills the row from the
 * item at that position.
 */
package com.cyrelin.business.explore.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.network.networkdata.UserDetailData;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExploreAdapter extends BaseAdapter {
    private List<UserDetailData> mUserList;
    private Context mContext;

    /**
     * The list is used as given; a null list fails on the first getCount.
     */
    public ExploreAdapter(Context context, List<UserDetailData> userDetailDatas) {
        mContext = context;
        mUserList = userDetailDatas;

    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means nothing to recycle; otherwise the holder stored in its tag is
        // reused and findViewById is skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.explore_item, parent, false);
            holder = new ViewHolder();

            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_player_name);
            holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
            holder.tv_onlinestate = (TextView) convertView.findViewById(R.id.tv_online_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        UserDetailData item = mUserList.get(position);

        configure(holder, item);
        return convertView;
    }

    private void configure(ViewHolder holder, UserDetailData user) {
        // The image URL is the avatar URL with the text returned by
        // AliyunPictureUtil.thumbWidth(100) appended; the default avatar shows while loading and
        // on error.
        Picasso.with(mContext).load(user.getAvatar() + AliyunPictureUtil.thumbWidth(100))
                .placeholder(R.mipmap.avatar_def).error(R.mipmap.avatar_def).into(holder.iv_icon);

        holder.tv_nick.setText(user.getNickname());
        holder.tv_onlinestate.setText(user.getSubtitle());
        // Age is turned into text first, because TextView.setText with an int argument looks up a
        // string resource instead.
        holder.tv_age.setText(String.valueOf(user.getAge()));

        // A gender of 1 gives the male icon; every other value, including 0, gives the female
        // icon.
        holder.iv_gender.setImageResource((user.getGender() == 1) ? R.mipmap.male : R.mipmap.female);
    }

    /**
     * Static nested class, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        ImageView iv_icon;
        TextView tv_nick;
        TextView tv_onlinestate;
        TextView tv_age;
        ImageView iv_gender;

    }
}

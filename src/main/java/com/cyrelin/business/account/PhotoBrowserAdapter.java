/*
 * Supplies one full-size ImageView per entry to a ViewPager and loads it with Picasso, either as a
 * URL or as a local file path. Tapping any page finishes the activity passed in. Pages are the
 * views themselves, so adding, identifying and removing a page all work on that one object.
 */
package com.cyrelin.business.account;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PhotoBrowserAdapter extends PagerAdapter {

    public interface OnPhotoBrowserClickListner {
        public void onPhotoBrowserSingleTapped(String url);
    }


    private List<String> mPhotoUrls;

    private OnPhotoBrowserClickListner mListner;
    private Activity parentActivty;
    public  PhotoBrowserAdapter (List<String> urls,Activity parent)
    {
        mPhotoUrls = urls;
        parentActivty=parent;
    }

    public void setmListner(OnPhotoBrowserClickListner listner){
        mListner = listner;
    }

    @Override
    public int getCount() {
        // The list is used as given, so a null list throws here when the pager asks for the count.
        return mPhotoUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView photoView =  new ImageView(container.getContext());
        // Strings that URLUtil accepts as URLs load directly; anything else, such as
        // "/sdcard/a.jpg", is loaded as a File.
        if (URLUtil.isValidUrl(mPhotoUrls.get(position)))
            Picasso.with(container.getContext()).load(mPhotoUrls.get(position)).into(photoView);
        else
            Picasso.with(container.getContext()).load(new File(mPhotoUrls.get(position))).into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoView.setTag(position);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivty.finish();
            }
        });


      return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so removing it drops the page.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }


    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes notifyDataSetChanged rebuild all pages instead of
        // keeping old ones.
        return POSITION_NONE;
    }
}

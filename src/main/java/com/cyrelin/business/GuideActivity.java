/*
 * Runs a three-page intro in a ViewPager, with three dot images that mark the current page and a
 * button that opens the main tab screen. PageGuidAdapter builds each page from a layout and a
 * scaled-down image picked by the same position. The dot list, the dot loop bound and the adapter
 * arrays all assume exactly three pages, so they must change together.
 */
package com.cyrelin.business;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyrelin.business.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends AppCompatActivity {
    private ViewPager vp_guide;
    private ImageView iv_dot1, iv_dot2, iv_dot3;
    private Button btn_ok;

    private PageGuidAdapter pageAdapter;

    /**
     * Dots are added in page order, so index i here must be the dot for page i; onPageSelected
     * looks them up by page position.
     */
    private List<ImageView> iv_dots = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // findviews must run first, because initView sets listeners on the fields it fills.
        findviews();
        initView();
    }

    private void findviews() {
        vp_guide = (ViewPager) findViewById(R.id.viewpager_guide);
        iv_dot1 = (ImageView) findViewById(R.id.iv_guide_dot1);
        iv_dot2 = (ImageView) findViewById(R.id.iv_guide_dot2);
        iv_dot3 = (ImageView) findViewById(R.id.iv_guide_dot3);
        iv_dots.add(iv_dot1);
        iv_dots.add(iv_dot2);
        iv_dots.add(iv_dot3);
        btn_ok = (Button) findViewById(R.id.btn_guide_ok);
    }

    private void initView() {
        pageAdapter = new PageGuidAdapter();
        vp_guide.setAdapter(pageAdapter);
        vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 点亮当前位置，其他位置熄灭
                for (int i = 0; i < 3; i++) {
                    if (i == position) {
                        iv_dots.get(position).setImageResource(R.drawable.pagecheck);
                    } else {
                        iv_dots.get(i).setImageResource(R.drawable.pageuncheck);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivityGroup.start(GuideActivity.this);
                // Finishing the guide means Back from the main screen does not return to it.
                finish();
            }
        });
    }

    /**
     * ViewPager 适配器
     */
    public class PageGuidAdapter extends PagerAdapter {
        /**
         * layoutIds and ImageIds are parallel arrays read with the same position, and getCount
         * uses only ImageIds.length, so both need the same length.
         */
        int[] layoutIds = new int[]{R.layout.page01, R.layout.page02,
                R.layout.page03};
        int[] ImageIds = new int[]{R.drawable.guid01, R.drawable.guid02,
                R.drawable.guid03};

        /**
         * Screen size is read once, when the adapter is built, and used to size every page image.
         */
        private DisplayMetrics dm = getResources().getDisplayMetrics();

        @Override
        public int getCount() {
            return ImageIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 获得每个条目
            // The page is inflated without a parent and added to the container by hand below, as
            // the PagerAdapter contract expects.
            View view = getLayoutInflater().inflate(layoutIds[position], null);
            ImageView image = (ImageView) view.findViewById(R.id.img_bk);
            try {
                // The target size is a third of the screen, so a 1080x1920 display asks for about
                // 360x640. If decoding runs out of memory, the page is shown without its image.
                Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromResource(getResources(), ImageIds[position], dm.widthPixels / 3, dm.heightPixels / 3);
                image.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) { // 销毁每个条目
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) { // 判断isViewFromObject是否是同一个
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager drop and rebuild every page whenever
            // notifyDataSetChanged is called.
            return PagerAdapter.POSITION_NONE;

        }
    }
}

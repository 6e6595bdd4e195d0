/*
 * Full-screen pager over a list of image URLs or file paths passed in the launching intent. It
 * opens at a given index and shows a "current/total" counter. getValue must run before init,
 * because init uses the list and the position that getValue reads. The counter is set once in
 * getValue and then kept up to date by the page listener.
 */
package com.cyrelin.business.account;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrelin.business.R;

import java.util.List;

public class PhotoBrowser extends AppCompatActivity {

  public static final String PHOTOS_KEY = "PHOTOS";
  /**
   * Callers must put extras under these constants, and the position key's value must be matched
   * exactly as spelled.
   */
  public static final String POSITION_KEY = "POSTION";

    private PhotoBrowserAdapter mAdapter;

  private List<String> mUrls;
  private int mPosition;
  private int mSize;

  ViewPager mViewPager;

  private TextView text_pos;
  private RelativeLayout div_root;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_browser);


    mViewPager = (ViewPager)this.findViewById(R.id.viewpager_photobrowser);
      text_pos = (TextView) findViewById(R.id.text_pos);
      div_root = (RelativeLayout) findViewById(R.id.div_root);


      getValue();
      init();

  }

  private void getValue() {
    mUrls = getIntent().getStringArrayListExtra(PHOTOS_KEY);
    mPosition =  getIntent().getIntExtra(POSITION_KEY, 0);
    // The photos extra is required, because a missing list is null and size() then throws. With
    // position 0 of five photos, the counter reads "1/5".
    mSize=mUrls.size();
      String strText = String.format( "%d/%d", mPosition + 1,mSize );
      text_pos.setText( strText );
  }

  private void init(){
    mAdapter = new PhotoBrowserAdapter(mUrls, this);
    mViewPager.setAdapter(mAdapter);
    // The start page must be set after the adapter, or there is nothing to select. The listener is
    // attached afterwards, so this jump fires no callback and the counter keeps the text set in
    // getValue.
    mViewPager.setCurrentItem(mPosition);
      mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

          }

          @Override
          public void onPageSelected(int position) {
              // Swiping to page index 2 of 5 updates the counter to "3/5".
              mPosition = position;
              String strText = String.format( "%d/%d", mPosition + 1,mSize );
              text_pos.setText( strText );

          }

          @Override
          public void onPageScrollStateChanged(int state) {

          }
      });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
}

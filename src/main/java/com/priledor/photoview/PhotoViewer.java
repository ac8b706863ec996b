/*
 * Shows one picture full-screen in a popup, inside a one-page ViewPager with a page indicator, and
 * closes it on a tap. The source string is read as a local URI when the local flag is set, loaded
 * over the network when it starts with http, and otherwise decoded from Base64. Both flags must be
 * set before showPhotoViewer: that call builds the views and reads the save flag, and the adapter
 * reads the local flag when it creates the page.
 */
package com.priledor.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.model.ImageLoaderConfigs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

@SuppressLint("InflateParams")
public class PhotoViewer {

    private Context mContext;

    private PopupWindow mPopupWindow;
    private FrameLayout mPopupLayout;

    private ViewPager mViewPager;
    private PageGuide mPageGuide;

    /**
     * Read only inside initViewContainer, so changing it after the popup is shown does not affect
     * that popup.
     */
    private boolean mIsNeedSave = false;

    String mPicUrl;//可同时支持三种模式：本地路径,网络地址,Base64码
    boolean mIsLocalPath = false;

    public PhotoViewer(Context context, String url) {
        mContext = context;
        mPicUrl = url;
    }

    public void setIsLocalPath(boolean islocal) {
        mIsLocalPath = islocal;
    }

    public void setIsNeedSave(boolean isNeedSave) {
        mIsNeedSave = isNeedSave;
    }

    private void initViewContainer(Context context) {
        mPopupLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.popupwin_photoviewer, null);

        mPageGuide = (PageGuide) mPopupLayout.findViewById(R.id.photoview_pageguide);
        mPageGuide.setParams(1, Utils.dipToPixels(context, 8), Utils.dipToPixels(context, 8));
        mPageGuide.setSelect(0);

        mViewPager = (ViewPager) mPopupLayout.findViewById(R.id.photoview_viewpager);
        mViewPager.setPageMargin(Utils.dipToPixels(context, 5));
        // The adapter has a single page, which matches selecting item 0 here and indicator 0
        // above.
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPageGuide.setSelect(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The save button is made visible and wired only when saving was requested; otherwise it
        // keeps the visibility the layout gives it.
        if (mIsNeedSave == true) {
            mPopupLayout.findViewById(R.id.photoview_save).setVisibility(View.VISIBLE);
            mPopupLayout.findViewById(R.id.photoview_save).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The stored picture is decoded from mPicUrl as Base64. insertImage returns
                    // the new entry's content URI as a string, or null if the insert fails, and
                    // only a non-null result shows the confirmation toast.
                    mSavePath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), Utils.getBitMapByBase64(mPicUrl), "", "");
                    System.out.println("====99===" + mSavePath);
                    if (mSavePath != null) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.vehicle_result_hint24), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    String mSavePath;
    /**
     * Once connected, the scanner is asked to scan mSavePath as a JPEG, and it disconnects itself
     * when that scan completes.
     */
    MediaScannerConnection msc = new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            msc.scanFile(mSavePath, "image/jpeg");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            msc.disconnect();
        }
    });

    public void showPhotoViewer(View v) {
        // Each call inflates fresh views and creates a new popup, so nothing from an earlier
        // showing is reused.
        initViewContainer(mContext);
        mPopupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.FadeShowAnimation);
        // A background drawable is what lets PopupWindow handle Back and outside-touch dismissal
        // on older platform releases.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 0, 0)));
        // The anchor view only supplies the window to attach to; the popup is centred with no
        // offset.
        mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        mPopupWindow.update();
    }

    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (mIsLocalPath == true) {
                photoView.setImageURI(Uri.parse(mPicUrl));
            } else {
                // The prefix test also accepts https addresses, and a null string falls through to
                // the Base64 decode.
                if (mPicUrl != null && mPicUrl.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(mPicUrl, photoView, ImageLoaderConfigs.displayImageOptions);
                } else {
                    photoView.setImageBitmap(Utils.getBitMapByBase64(mPicUrl));
                }
            }
            // A single tap anywhere on the picture closes the whole popup.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    dismiss();
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }
    }
}

/*
 * Pages through a fixed array of drawable resource ids, creating one image view when the pager
 * asks for a page and removing it when the pager releases that page. The object returned by
 * instantiateItem is the view itself, which is why isViewFromObject only has to compare by
 * identity.
 */
package com.evberen.riteforge.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImagePagerAdapter extends PagerAdapter {
    private int[] imageResIds;

    public ImagePagerAdapter(int[] images) {
        this.imageResIds = images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setLayoutParams(new ViewPager.LayoutParams());
        // The pager asks only for positions from 0 to getCount() minus 1, so position indexes the
        // array directly; an empty array gives no pages.
        imageView.setImageResource(imageResIds[position]);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }
}

/*
 * Shows the pictures in the serialized "list" extra full screen, in a swipeable pager. Each page
 * is a zoomable TouchImageView decoded from its map's "path" entry, built and removed as the pager
 * asks. The pager opens at the "position" extra, and the counter shows "n/total" for each selected
 * page.
 */
package com.aldevex.p2pclient;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Map;

import object.p2pipcam.customComponent.ExtendedViewPager;
import object.p2pipcam.customComponent.TouchImageView;

/**
 * Full-screen photos of the album page, opened at the one that was tapped; swipe for the others.
 */
public class ShowLocalPictureActivity extends BaseActivity {

    private List<Map<String, String>> mList;
    private TextView mSumTv;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_local_picture);
        // Unchecked cast: the extra must be a List of Maps, each with a "path" entry.
        mList = (List<Map<String, String>>) getIntent().getSerializableExtra("list");
        ((TextView) findViewById(R.id.tv_camera_setting)).setText(getIntent().getStringExtra("camera_name"));
        mSumTv = findViewById(R.id.sum);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ExtendedViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TouchImageView img = new TouchImageView(container.getContext());
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, which
                // leaves the page empty.
                img.setImageBitmap(BitmapFactory.decodeFile(mList.get(position).get("path")));
                container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return img;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The page's view is its own key object, so removing it undoes instantiateItem.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // Selecting the page the pager is already on (such as 0) may not fire onPageSelected, so
        // the counter is set directly.
        pager.setCurrentItem(position);
        showPosition(position);
    }

    private void showPosition(int position) {
        // The counter is 1-based: position 2 of 5 shows "3/5".
        mSumTv.setText((position + 1) + "/" + mList.size());
    }
}

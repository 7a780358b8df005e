/*
 * Shows alarm-log photos one per page in a swipeable, zoomable pager, with a counter and share and
 * delete buttons. onCreate reads the photo list from the bridge service's shared object and the
 * start index from the Intent, then builds the views and fills the pager; that order matters
 * because initview reads the list size. Deleting a photo removes its database row, records it in
 * NoticeFragmentPage.didDeleteList and drops it from the list, after which the adapter rebuilds
 * its pages. Rotating to landscape hides the bars for a full-screen view, and back in that state
 * returns to portrait instead of leaving.
 */
package com.aldevex.p2pclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import object.p2pipcam.bean.AlarmLogBean;
import object.p2pipcam.customComponent.ExtendedViewPager;
import object.p2pipcam.customComponent.TouchImageView;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LuUtil;

public class AlarmLogDetailsActivity extends Activity implements View.OnClickListener{
	
	private Button back,share,delete,sum;
	private ExtendedViewPager view_pager;
	private ArrayList<AlarmLogBean> arrayList;
	private TouchImageAdapter mAdapter;
	private int position;
	private TextView no_log;
	private LinearLayout del_bottom_layout;
	private String did;
	private RelativeLayout relativeLayout1;
	/**
	 * True while the landscape full-screen layout is shown; onBackPressed uses it to choose
	 * between leaving the screen and restoring portrait.
	 */
	private boolean isFullScreen = false;
	Handler mScreenHandler = new Handler();
    /**
     * A coloured strip as tall as the status bar, laid over the top of the decor view so the
     * translucent status bar shows the title colour; it is hidden in full screen.
     */
    private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initview, which reads arrayList.size() for the counter; without an
		// Intent, arrayList stays null.
		getDataFromOther();

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewGroup mContentView = (ViewGroup) window.getDecorView();
		view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
		view.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
		mContentView.addView(view);

		setContentView(R.layout.activity_alarm_log_details);
		initview();
		showAlarmPhoto();
	}
	private static int getStatusBarHeight(Activity activity) {
		Resources resources = activity.getResources();

		// Looks up the platform dimen status_bar_height by name; getDimensionPixelOffset returns
		// its size in whole pixels, truncated.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");

		Log.e("TAG", resourceId + " -> " + resources.getDimensionPixelOffset(resourceId));

		return resources.getDimensionPixelOffset(resourceId);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		if(intent!=null){
			did =intent.getStringExtra("mUUID");
			position =intent.getIntExtra("position", 0);
			arrayList = (ArrayList<AlarmLogBean>) BridgeService.mSelf.getShareObject();
		}
		
	}

	private void showAlarmPhoto() {
		mAdapter = new TouchImageAdapter(this,arrayList);
		view_pager.setAdapter(mAdapter);
		// This 10x1 bitmap is drawn in the margin between pages.
		Bitmap bm = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
		view_pager.setPageMarginDrawable(new BitmapDrawable(getApplicationContext().getResources(), bm));
		// Opens on the photo the caller chose; ViewPager clamps an index outside the list.
		view_pager.setCurrentItem(position);
		view_pager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// For example, a centred page (0) gets scale 1.0, a half-off
				// page (±0.5) gets 0.75, and a neighbour (±1) gets 0.5.
				float scale = 0.5f + Math.abs(Math.abs(position) - 1) / 2;
				page.setScaleX(scale);
				page.setScaleY(scale);
			}
		});
	}

	private void initview() {
		view_pager=(ExtendedViewPager) findViewById(R.id.view_pager);
		back=(Button) findViewById(R.id.back);
		share=(Button) findViewById(R.id.share);
		delete=(Button) findViewById(R.id.delete);
		sum=(Button) findViewById(R.id.sum);
		no_log=(TextView) findViewById(R.id.no_log);
		del_bottom_layout=(LinearLayout) findViewById(R.id.del_bottom_layout);
		relativeLayout1=(RelativeLayout) findViewById(R.id.relativeLayout1);
		// The counter reads total/current, counting from one: with 5 photos and the pager on index
		// 2 it shows 5/3.
		sum.setText(arrayList.size()+"/"+(view_pager.getCurrentItem()+1));
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				sum.setText(arrayList.size()+"/"+(position+1));
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		delete.setOnClickListener(this);
		
	}

	static class TouchImageAdapter extends PagerAdapter {
		private ArrayList<AlarmLogBean> list;
		private Context context;

		public TouchImageAdapter(Context context, ArrayList<AlarmLogBean> list) {
			this.context = context;
			this.list = list;
		}
		/**
		 * Number of upcoming getItemPosition calls that should still answer POSITION_NONE.
		 */
		private int mChildCount = 0;

		@Override
		public void notifyDataSetChanged() {
			this.mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public View instantiateItem(ViewGroup container,int position) {
			// Decodes the whole file at full size each time a page is created; if decoding fails,
			// nothing is added to the container and null is returned as the page key.
			Bitmap map = BitmapFactory.decodeFile(list.get(position).picLocalPath);
			if (map == null) {
				return null;
			}
			TouchImageView img = new TouchImageView(container.getContext());
			img.setImageBitmap(map); 
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
			return img;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			// The page key is the view itself, as returned by instantiateItem.
			return container == object;
		}
	}
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Landscape sets the full-screen flag and hides the bottom bar, header and status strip;
		// portrait clears the flags and shows them again. Setting the current item again keeps the
		// pager on the same photo after the layout change.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			del_bottom_layout.setVisibility(View.GONE);
			relativeLayout1.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			view_pager.setCurrentItem(view_pager.getCurrentItem());
			isFullScreen = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			del_bottom_layout.setVisibility(View.VISIBLE);
			relativeLayout1.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			view_pager.setCurrentItem(view_pager.getCurrentItem());
			isFullScreen = false;
		}
	}
	public void onBackPressed() {
		// In full screen, back forces portrait and after 1000 ms hands orientation back to the
		// sensor so the user can rotate again. The layout is restored here directly rather than
		// through onConfigurationChanged.
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mScreenHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}, 1000);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			del_bottom_layout.setVisibility(View.VISIBLE);
			relativeLayout1.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			view_pager.setCurrentItem(view_pager.getCurrentItem());
			isFullScreen = false;
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share:
			sharepics(AlarmLogDetailsActivity.this);
			break;
		case R.id.delete:
			showDeleteDialog();
			break;
		case R.id.back:
			finish();
			break;
		}		
	}
	private void sharepics(Context mcon){
		// Shares only the photo on the current page, passed as a one-element path list.
		AlarmLogBean bean=arrayList.get(view_pager.getCurrentItem());
		ArrayList<String> path = new ArrayList<String>();
		path.add(bean.picLocalPath);
		LuUtil.shareImages(mcon, path, "");
	}
	private void showDeleteDialog() {
		// The confirm dialog uses a translucent theme and gets the same status-bar strip as the
		// activity.
		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = lDialog.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewGroup mContentView = (ViewGroup) window.getDecorView();
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
		view.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
		mContentView.addView(view);

		lDialog.setContentView(R.layout.r_okcanceldialogprogressview);
		Button ok = (Button) lDialog.findViewById(R.id.ok);
		TextView dialog_message = (TextView) lDialog.findViewById(R.id.dialog_message);
		dialog_message.setText(R.string.operation_delete_confirm_message);
		ok.setText(R.string.str_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes the database row, records the bean in NoticeFragmentPage.didDeleteList,
				// then removes it from the list and rebuilds the pages. The bean is read from the
				// current page before removal, so the same photo goes from the database and from
				// the list.
				DatabaseUtil util = new DatabaseUtil(AlarmLogDetailsActivity.this);
				util.open();
				AlarmLogBean alarmLogBean=arrayList.get(view_pager.getCurrentItem());
				util.deleteMessages(alarmLogBean);
				util.close();
				NoticeFragmentPage.didDeleteList.add(alarmLogBean);
				arrayList.remove(view_pager.getCurrentItem());
				mAdapter.notifyDataSetChanged();
				sum.setText(arrayList.size()+"/"+(view_pager.getCurrentItem()+1));
				// Once the last photo is gone, the empty notice is shown, the pager and bottom bar
				// are hidden and the counter reads 0/0.
				if(arrayList.size()<0 || arrayList.size()==0){
					Log.i("arr",arrayList.size()+"");
					no_log.setVisibility(View.VISIBLE);
					view_pager.setVisibility(View.GONE);
					sum.setText(arrayList.size()+"/"+"0");
					del_bottom_layout.setVisibility(View.GONE);
				}
				lDialog.dismiss();
			}
		});
		Button cancel = (Button) lDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lDialog.dismiss();
			}
		});
		lDialog.show();
	}
}

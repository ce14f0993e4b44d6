/*
 * Queries MediaStore for image file paths, newest first, shows them in a three-column grid and
 * keeps the paths tapped in mSelected. A tap adds or removes a path, refusing to add one past
 * mMax. Every change refreshes the grid's dimming and the count on the done button. The done
 * button returns mSelected as the result and closes the screen.
 */
package com.belvatix.medical.camera;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.medical.activity.BaseActivity;
import com.belvatix.medical.activity.TieziAddActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Picks pictures from the phone's images for a new post. The images are shown newest first; the
 * ones tapped are returned as extra "bitmap", an ArrayList of their file paths. At most as many
 * as the post still has room for (nine in all) can be picked.
 */
public class CameraActivity extends BaseActivity {

	private static final int MAX_PICTURES = 9;

	/**
	 * Every image path from the query, in grid order; grid positions index into this list.
	 */
	private final ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * The picked paths in the order they were tapped, which is also the order they are returned.
	 */
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private int mMax;
	private Button mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		// The room left in the post: with 4 pictures already in it, mMax is 9 - 4 = 5.
		mMax = MAX_PICTURES - TieziAddActivity.bitmap_size;
		// The paths must be loaded before the title is chosen and the adapter counts them.
		loadPaths();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setText(mPaths.isEmpty() ? "没有图片" : "选择图片");
		root.addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final GridView grid = new GridView(this);
		grid.setNumColumns(3);
		final PictureAdapter adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		root.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mDone = new Button(this);
		root.addView(mDone, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setContentView(root);
		// Runs once mDone exists, so the button starts as 完成(0/mMax).
		showCount();

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// A second tap on a picked image unpicks it, even when the limit has been reached.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() < mMax) {
					mSelected.add(path);
				} else {
					showToast("已达到最多图片数量");
				}
				// Redraws the grid so the alpha set in getView follows the new selection.
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// ArrayList<String> is Serializable, so the whole list goes in the one extra.
				data.putExtra("bitmap", mSelected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void loadPaths() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		// A null cursor leaves mPaths empty, and the title then reads 没有图片.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column 0 is DATA, the only column requested: the file path.
			mPaths.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void showCount() {
		mDone.setText("完成(" + mSelected.size() + "/" + mMax + ")");
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are always the ImageView built below, so the cast holds.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(CameraActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The cell height is mWidth / 3. It is set only when a cell is first made, and
				// recycled cells keep it.
				image.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mWidth / 3));
			}
			String path = mPaths.get(position);
			mImageLoader.displayImage("file://" + path, image);
			// Pictures not picked are dimmed.
			image.setAlpha(mSelected.contains(path) ? 1f : 0.5f);
			return image;
		}
	}
}

/*
 * Shows the device's images newest first in a grid, optionally preceded by a camera cell, and
 * collects the chosen file paths in resultList. onCreate reads the options and any preselected
 * paths, loads the paths from MediaStore, then hands each tap to openCamera or selectImage. Single
 * mode returns at the first pick. Multi mode toggles paths up to maxCount and updates the counter
 * until the done text is tapped. Every exit that returns a result goes through done, which sends
 * resultList back as select_result.
 */
package net.syreno.multiimageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.syreno.common.MyToast;
import net.syreno.leader.R;
import net.syreno.util.PictureUtil;

/**
 * 从手机图片（MediaStore）中选图，可先拍一张。
 * 传入：show_camera（第一格拍照）、max_select_count、select_count_mode（0单选，1多选）、default_list（已选路径）。
 * 返回：RESULT_OK，select_result = 全部已选图片的文件路径（按选择顺序）；返回键为RESULT_CANCELED。
 */
public class MultiImageSelectorActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	private static final int REQUEST_CAMERA = 100;

	private boolean showCamera;
	private int maxCount;
	private int mode;
	/**
	 * Paths in MediaStore order, fixed after onCreate; the adapter indexes into this list.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * The selection in pick order. It may start with default_list paths that are not in images.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Target file of the pending capture, set just before the camera starts and read in
	 * onActivityResult.
	 */
	private File cameraFile;
	private TextView txtDone;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_selector);
		Intent it = getIntent();
		// When the extras are absent, the defaults are: camera shown, nine pictures, multi mode.
		showCamera = it.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		maxCount = it.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = it.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		ArrayList<String> defaults = it.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null) {
			resultList.addAll(defaults);
		}
		((TextView) findViewById(R.id.public_title)).setText("图片");
		findViewById(R.id.public_img_back).setOnClickListener(this);
		txtDone = (TextView) findViewById(R.id.public_right_text);
		txtDone.setOnClickListener(this);
		// Hidden in single mode, because a pick finishes at once; showDone still sets its text.
		txtDone.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
		showDone();

		// Loads synchronously on the main thread before the adapter exists, so no notify is needed
		// afterwards.
		loadImages();
		GridView grid = (GridView) findViewById(R.id.multi_image_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the camera shown, position 0 is the camera, and each other position p maps
				// to images[p-1] through getItem.
				if (showCamera && position == 0) {
					openCamera();
				} else {
					selectImage((String) adapter.getItem(position));
				}
			}
		});
	}

	/** 手机里的图片，新的在前 */
	private void loadImages() {
		// Sorted by DATE_ADDED newest first; only the DATA path column is read. A null cursor
		// leaves the grid with just the camera cell, if it is shown.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			int col = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				images.add(cursor.getString(col));
			}
		} finally {
			// The cursor is closed even if getColumnIndexOrThrow throws.
			cursor.close();
		}
	}

	/**
	 * Single mode replaces the selection and returns at once. Multi mode toggles: a selected path
	 * is always removable, but a new one is refused with a toast once the count reaches maxCount.
	 * For example, with maxCount 9 and 9 paths picked, a tenth image only shows the toast.
	 */
	private void selectImage(String path) {
		if (mode == MODE_SINGLE) {
			resultList.clear();
			resultList.add(path);
			done();
			return;
		}
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= maxCount) {
			MyToast.showMyToast(this, "最多选择" + maxCount + "张图片");
			return;
		} else {
			resultList.add(path);
		}
		showDone();
		adapter.notifyDataSetChanged();
	}

	private void openCamera() {
		// In multi mode a full selection blocks the camera, because onActivityResult adds the
		// photo without checking the limit.
		if (mode == MODE_MULTI && resultList.size() >= maxCount) {
			MyToast.showMyToast(this, "最多选择" + maxCount + "张图片");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no app handles the capture intent, so
		// startActivityForResult is never called without a receiver.
		if (intent.resolveActivity(getPackageManager()) == null) {
			MyToast.showMyToast(this, "没有可用的相机");
			return;
		}
		// The timestamped name puts each capture in its own file.
		cameraFile = new File(PictureUtil.getAlbumDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		// The Uri tells the camera app where to write the full-size photo, so the returned data
		// intent is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, and the case where no capture file was set.
		if (requestCode != REQUEST_CAMERA || cameraFile == null) {
			return;
		}
		// Success needs both RESULT_OK and an existing file; otherwise the temporary file is
		// deleted. A captured photo is added to the gallery and finishes the activity at once in
		// either mode.
		if (resultCode == RESULT_OK && cameraFile.exists()) {
			PictureUtil.galleryAddPic(this, cameraFile.getAbsolutePath());
			if (mode == MODE_SINGLE) {
				resultList.clear();
			}
			resultList.add(cameraFile.getAbsolutePath());
			done();
		} else {
			PictureUtil.deleteTempFile(cameraFile.getAbsolutePath());
		}
	}

	private void showDone() {
		txtDone.setText("完成(" + resultList.size() + "/" + maxCount + ")");
	}

	private void done() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_img_back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.public_right_text) {
			done();
		}
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Adds one extra cell for the camera when it is shown.
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the camera cell; getView draws the camera icon on that null.
			return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so the checkbox visibility and checked state are set again for
			// every row.
			if (convertView == null) {
				convertView = LayoutInflater.from(MultiImageSelectorActivity.this)
						.inflate(R.layout.multi_image_selector_item, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.multi_image_item_image);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.multi_image_item_check);
			String path = (String) getItem(position);
			if (path == null) {
				img.setImageResource(android.R.drawable.ic_menu_camera);
				check.setVisibility(View.GONE);
			} else {
				Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(img);
				check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
				// The checked state comes from resultList, so it stays correct after scrolling and
				// after notifyDataSetChanged.
				check.setChecked(resultList.contains(path));
			}
			return convertView;
		}
	}
}

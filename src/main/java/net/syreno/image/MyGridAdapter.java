/*
 * Grid adapter showing one network thumbnail per URL: each cell is a square, center-cropped
 * ImageView 90 dp wide, loaded through ShowImage.
 */
package net.syreno.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

/**
 * 通知图片的九宫格：每格一张网络图片的缩略图
 */
public class MyGridAdapter extends BaseAdapter {
	private String[] urls;
	private Context context;

	public MyGridAdapter(String[] urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		// urls must be non-null; its length is the cell count.
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		// Size and scale type are set only on a newly created view; recycled views keep them.
		if (img == null) {
			img = new ImageView(context);
			int size = QwyUtil.dip2px(context, 90);
			img.setLayoutParams(new AbsListView.LayoutParams(size, size));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs on every bind, including recycled views, so each cell loads the image for its
		// current position.
		ShowImage.showNetworkPicByGlide(context, urls[position], img);
		return img;
	}
}

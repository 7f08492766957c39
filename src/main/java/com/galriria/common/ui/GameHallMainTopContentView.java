package com.galriria.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.ApkUtils;
import com.galriria.common.utils.DownloadFileTools;
import com.galriria.common.utils.Tools;
import com.galriria.helper.StaticConfig;

import im.wecall.phone.R;
import im.wecall.phone.SaveCallApplication;

/**
 * 游戏大厅首页顶部的游戏图标栏
 */
public class GameHallMainTopContentView extends LinearLayout {
	LinearLayout ll_current_date;
	LinearLayout lineContainer;

	public GameHallMainTopContentView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.gamehall_top_view, this);
		lineContainer = (LinearLayout) findViewById(R.id.lineContainer);
		ll_current_date = (LinearLayout) findViewById(R.id.ll_current_date);
	}

	/**
	 * 添加游戏图标
	 */
	public void addCurrentDataPlay(String name, String imgUrl, int fileID, String packageName, String url) {

		// Shown on every add. cleanCurrentDataPlay() does not hide it again, so an emptied bar
		// stays visible.
		ll_current_date.setVisibility(View.VISIBLE);
		// Icons are appended in call order, so the bar shows them left to right as added.
		View viewIcon = getIconView(name, imgUrl, fileID, packageName, url);
		lineContainer.addView(viewIcon);

	}

	public void cleanCurrentDataPlay() {
		lineContainer.removeAllViews();
	}

	private View getIconView(final String name, String imgUrl, final int fileID, final String packageName, final String url) {

		// With no parent, the layout params from the item's root tag are not applied; the params
		// set below take their place.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.gamehall_top_item, null);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the values captured for this icon, so each icon starts its own app or
				// download state.
				ApkUtils.startApp(getContext(), DownloadFileTools.getFileStateBundle(fileID, url, name, packageName));
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds 5dp on both sides, so adjacent icons end up 10dp apart.
		params.setMargins(Tools.convertDIP2PX(getContext(), 5), 0, Tools.convertDIP2PX(getContext(), 5), 0);
		view.setLayoutParams(params);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		TextView nameTextView = (TextView) view.findViewById(R.id.name);
		nameTextView.setText(name);
		SaveCallApplication.getImageLoader().displayImage(imgUrl, imageView, StaticConfig.universal_imageloader_options_OpenAllCacheAndRadius);
		return view;
	}
}

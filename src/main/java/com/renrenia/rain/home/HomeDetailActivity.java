/*
 * Shows a detail page whose image URI and text arrive as the "image" and "content" intent extras,
 * read in onCreate before initView uses them.
 */
package com.renrenia.rain.home;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;

public class HomeDetailActivity extends BaseActivity
{
	private TextView tv_content;
	private SimpleDraweeView iv_pic;
	private String image = "", content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_home_detail);
		image = getIntent().getStringExtra("image");
		content = getIntent().getStringExtra("content");
		initView();
	}

	private void initView()
	{
		initTitle(getResources().getString(R.string.details));
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_pic = (SimpleDraweeView) findViewById(R.id.iv_pic);

		// Fresco's SimpleDraweeView loads the image from the parsed URI itself.
		iv_pic.setImageURI(Uri.parse(image));
		tv_content.setText(content);
	}
}

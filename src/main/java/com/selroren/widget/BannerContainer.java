/*
 * Shows a banner ad inside an AdView. refreshFrame stores the JSON fields, creates the image and
 * close views, and starts a thread running requestBitmap, which downloads the banner picture,
 * reads the close icon, then posts loadResource to handler. loadResource lays out a picture, text,
 * or picture-plus-text banner according to crt_type. It also adds the close control, attaches the
 * touch listener, and reports onAdShow and the impression. onTouch records the gesture, drops
 * rapid taps and passes a click to AdUtil.handleActionUrl; destroy stops a layout that has not run
 * yet.
 */
package com.selroren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroren.AdView;
import com.selroren.madsdk.util.Log;
import com.selroren.model.ClickModel;
import com.selroren.util.AdUtil;
import com.selroren.dsp.utils.picture.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BannerContainer extends FrameLayout implements View.OnTouchListener {
	AdView parentView;
	private static final String TAG = BannerContainer.class.getSimpleName();
	private Bitmap banner_bitmap;
	private String banner_url;
	private ImageView banner_imgV;
	private String adLogo_url;
	private String desc;
	private String title;
	private int banner_type;
	private Bitmap close_bitmap;
	private ImageView close_imgV;
	private TextView title_tv;
	private TextView desc_tv;
	ClickModel clickModel = new ClickModel();
	/**
	 * The JSON last passed to refreshFrame; it is set before parsing, so it is kept even if
	 * parsing throws.
	 */
	public JSONObject currentJson;
	public BannerContainer(Context context, AdView parentView) {
		super(context);
		this.parentView = parentView;
		setBackgroundColor(Color.parseColor("#fffff0"));
	}

	/**
	 * "img_url" is read only when present: a text banner comes without it.
	 */
	public void refreshFrame(JSONObject json) {
		currentJson = json;

		try {
			// getJSONArray throws JSONException if the key holds a non-array, and the catch then
			// logs it before any views are built. When the key is absent, banner_url keeps any
			// value from an earlier call.
			JSONArray jsonArray = json.has("img_url") ? json.getJSONArray("img_url") : null;
			if (jsonArray != null) {
				banner_url = jsonArray.optString(0);
			}
			String adlog_url = json.optString("mob_adlog");
			if (adlog_url != null) {
				adLogo_url = adlog_url;
			}
			// Only the first description entry is used; like banner_url, desc is left unchanged
			// when the array is absent.
			JSONArray descJa = json.optJSONArray("description");
			if(descJa != null){
				desc = descJa.optString(0);
			}
			title = json.optString("title");
			// crt_type picks the layout in loadResource: 2 is picture, 1 is text, 7 is picture
			// with text. Other values, including the 0 from a missing key, add only the close
			// control.
			banner_type = json.optInt("crt_type");

			Log.d(TAG, "refreshFrame "+banner_url+" "+adLogo_url +" "+desc+" "+title+" "+banner_type );

			// New views are made on each call; views added by an earlier refresh stay in the
			// layout unless removed.
			banner_imgV = new ImageView(parentView.getContext());

			close_imgV = new ImageView(parentView.getContext());
			close_imgV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					parentView.notifyEvent("onAdClose", null);
					// Closing empties the container but leaves the container itself in the AdView.
					BannerContainer.this.removeAllViews();
				}
			});
			// Network and jar reads run off the calling thread; results reach the views only
			// through handler.post.
			new Thread(requestBitmap).start();

		} catch (JSONException e) {
			Log.e(e.getCause());
		}
	}
	Runnable requestBitmap = new Runnable() {
		@Override
		public void run() {
			// No download happens for a banner without img_url; banner_bitmap then keeps an
			// earlier value or stays null, and a null bitmap leaves the picture layouts without
			// the image.
			if (!TextUtils.isEmpty(banner_url)) {
				banner_bitmap = BitmapUtil.getHttpBitmap(banner_url);
			}
			close_bitmap = BitmapUtil.readFromJar("m_close.png");
			handler.post(loadResource);
		}
	};

	Runnable loadResource = new Runnable() {
		public void run() {
			// Set by destroy, the destroyed flag stops a layout whose loader thread finished after
			// destroy was called.
			if (parentView == null || destroyed) {
				return;
			}

			if(banner_type == 2){//代表是静态图
				if (banner_bitmap != null) {
					banner_imgV.setImageBitmap(banner_bitmap);
					banner_imgV.setScaleType(ImageView.ScaleType.FIT_XY);
					addView(banner_imgV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}else if(banner_type == 1){//代表的是文字
				LayoutParams frame_lp = null;
				if(!TextUtils.isEmpty(title)){
					title_tv = new TextView(parentView.getContext());
					title_tv.setText(title);
					title_tv.setTextSize(17);
					title_tv.setEllipsize(TextUtils.TruncateAt.END);
					//设置位置信息
					frame_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					frame_lp.gravity = Gravity.TOP | Gravity.RIGHT;
					frame_lp.setMargins(10, 10, 10, 0);
					addView(title_tv, frame_lp);
				}
				if(!TextUtils.isEmpty(desc)){
					desc_tv = new TextView(parentView.getContext());
					desc_tv.setText(desc);
					desc_tv.setTextSize(13);
					desc_tv.setEllipsize(TextUtils.TruncateAt.END);
					frame_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					frame_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
					frame_lp.setMargins(0, 0, 5, 10);

					addView(desc_tv, frame_lp);
				}

			}else if(banner_type == 7){
				if (banner_bitmap != null) {
					banner_imgV.setImageBitmap(banner_bitmap);
					banner_imgV.setScaleType(ImageView.ScaleType.FIT_XY);

					// The picture is sized from the AdView's measured height: at 100 px it is 100
					// px wide and 120 px tall, with margins of 10, 2, 2 and 2.
					LayoutParams frame_lp0 =  new LayoutParams(parentView.getMeasuredHeight(),(int) (parentView.getMeasuredHeight()*1.2));
					frame_lp0.setMargins(10,2,2,2);

					addView(banner_imgV, frame_lp0);
				}
				LayoutParams frame_lp = null;
				if(!TextUtils.isEmpty(title)){
					title_tv = new TextView(parentView.getContext());
					title_tv.setText(title);
					TextPaint tp=title_tv.getPaint();

					tp.setFakeBoldText(true);
					title_tv.setLines(1);
					title_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					//设置位置信息
					frame_lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (parentView.getMeasuredHeight()*0.57));
					frame_lp.gravity = Gravity.RIGHT;
					frame_lp.setMargins( parentView.getMeasuredHeight()+40, 1, 5, 0);
					addView(title_tv, frame_lp);
				}
				if(!TextUtils.isEmpty(desc)){
					desc_tv = new TextView(parentView.getContext());
					desc_tv.setText(desc);
					desc_tv.setLines(1);
					desc_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					frame_lp = new LayoutParams( LayoutParams.MATCH_PARENT, (int)(parentView.getMeasuredHeight()*0.38));
					frame_lp.gravity = Gravity.RIGHT;
					frame_lp.setMargins(parentView.getMeasuredHeight()+40, 0, 5, 1);
					addView(desc_tv, frame_lp);
				}


			}

			if(close_bitmap != null){
				close_imgV.setImageBitmap(close_bitmap);
				//关闭按钮的位置
				LayoutParams close_lp = new LayoutParams(parentView.getMeasuredWidth()/33, parentView.getMeasuredWidth()/33);
				close_lp.gravity = Gravity.RIGHT | Gravity.TOP;
				close_lp.setMargins(0, -1, -1, 0);
				BannerContainer.this.addView(close_imgV, close_lp);
			}
			// The listener is on the whole container, so a touch anywhere on the banner can count
			// as a click.
			setOnTouchListener(BannerContainer.this);
			parentView.notifyEvent("onAdShow", null);
			parentView.responseHelper.setImpressed(getContext());
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clickModel.down_x = event.getX();
			clickModel.down_y = event.getY();
			clickModel.raw_down_x = event.getRawX();
			clickModel.raw_down_y = event.getRawY();
			clickModel.click_down_time = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			clickModel.up_x = event.getX();
			clickModel.up_y = event.getY();
			clickModel.raw_up_x = event.getRawX();
			clickModel.raw_up_y = event.getRawY();
			clickModel.click_up_time = System.currentTimeMillis();
			clickModel.viewHeight = getHeight();
			clickModel.viewWidth = getWidth();
			clickModel.reqHeight = getHeight();
			clickModel.reqWidth = getWidth();
			long currTime = System.currentTimeMillis();
			long space = currTime - clickModel.clickTime;
			// Same rule as the video end card: the gap is measured from the previous tap, counted
			// or not.
			if (space < ClickModel.MIN_CLICK_SPACE_TIME) {
				clickModel.clickTime = currTime;
				return true;
			}
			clickModel.clickTime = currTime;
			// 点击了
			parentView.notifyEvent("onAdClick", null);
			JSONObject clickJsonObject = parentView.responseHelper.getClickJSONObject();
			AdUtil.handleActionUrl(parentView.getContext(), parentView, clickJsonObject, clickModel);
			break;
		}
		return true;
	}
	/**
	 * Bound to the Looper of the thread that constructs the container, which is where loadResource
	 * runs.
	 */
	private Handler handler = new Handler();
	private boolean destroyed;
	/**
	 * Drops a loadResource that is posted but not yet run, and one posted later does nothing, so
	 * it cannot add views afterwards.
	 */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		removeAllViews();
	}

}

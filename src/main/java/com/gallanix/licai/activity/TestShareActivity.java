/*
 * Opens a share board when the view tv is tapped, offering four platforms with the board centred
 * on screen. Choosing a platform runs the board callback, which builds an invite web link from the
 * app's base URL and the stored user id. It adds a compressed JPEG thumbnail, a title and a
 * description, and shares the link to that one platform through a second ShareAction. On Android M
 * and later a permission request is made first, but the board opens right after it without waiting
 * for the result.
 */
package com.gallanix.licai.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.util.BitmapUtils;
import com.gallanix.licai.util.PermissionUtils;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.ToastUtils;
import com.gallanix.licai.util.UserPreferences;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class TestShareActivity extends AppCompatActivity {

	/**
	 * Handed to every permission request here; its switch has only a default branch, so every
	 * result code is ignored.
	 */
	protected PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
		@Override
		public void onPermissionResult(int activityRequestCode) {
			switch (activityRequestCode) {
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_share);
		findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					PermissionUtils.requestPermission(TestShareActivity.this, 8, permissionCallback);
				}
				ShareAction action = new ShareAction(TestShareActivity.this)
						.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
						.setShareboardclickCallback(new ShareBoardlistener() {
							@Override
							public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
								// The link ends with the user id as inviteFrom and a non-ASCII
								// channel value, and the whole string goes through
								// urlEncodeNonAscii before use.
								String targetUrl = StringUtils.urlEncodeNonAscii(AppController.getInstance().getBaseUrl() + "/h5/lxj/page/registJsp.htm?inviteFrom=" + UserPreferences.getInstance().getUserId() + "&channel=邀请好友");
								UMWeb umWeb = new UMWeb(targetUrl);
								// The thumbnail is the share_model drawable, decoded, passed
								// through compressBitmap, and marked for JPEG compression on the
								// next line.
								UMImage image = new UMImage(TestShareActivity.this, BitmapUtils.compressBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.share_model)));
								image.compressFormat = Bitmap.CompressFormat.JPEG;
								umWeb.setDescription("【星河财富】我刚刚在这个平台小赚了一笔,给你发个红包！快来一起赚钱吧！");//描述
								umWeb.setThumb(image);//分享图片缩略图
								umWeb.setTitle("星河财富,送您518元新人大礼包,新手标年化率高达15%!");//标题
								new ShareAction(TestShareActivity.this)
										.withMedia(umWeb)
										.setPlatform(share_media)
										.setCallback(new UMShareListener() {
											@Override
											public void onStart(SHARE_MEDIA platform) {

											}

											@Override
											public void onResult(SHARE_MEDIA platform) {

											}

											@Override
											public void onError(SHARE_MEDIA platform, Throwable throwable) {
												// Only errors whose message contains "2008" produce
												// a toast; other errors and the start, result and
												// cancel callbacks do nothing.
												if (throwable.getMessage().contains("2008")) {
													ToastUtils.showShort("没有安装应用");
												}
											}

											@Override
											public void onCancel(SHARE_MEDIA platform) {

											}
										}).share();
							}
						});
				ShareBoardConfig conf = new ShareBoardConfig();
				conf.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
				action.open(conf);
			}
		});
	}
}

/*
 * Three buttons share empty text through the ShareUtil singleton, passing this activity as
 * context. ShareSDK is initialised in onCreate, before any button can be pressed. onComplete shows
 * a toast after a Sina Weibo or QQ zone completion and shares to that same platform again on the
 * main thread. Errors and cancellations are ignored.
 */
package com.prirefen.fitnesschair.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.utils.ShareUtil;

import java.util.HashMap;

/**
 * Test screen for ShareSDK sharing to WeChat, QQ zone and Sina Weibo.
 */
public class ShareTestActivity extends Activity implements PlatformActionListener{
    Button btn_friend,btn_zone,btn_weibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        btn_friend = (Button) findViewById(R.id.btn_friend);
        btn_zone = (Button) findViewById(R.id.btn_zone);
        btn_weibo = (Button) findViewById(R.id.btn_weibo);
        // Runs before the click listeners are set, so the SDK is ready for the first share.
        ShareSDK.initSDK(ShareTestActivity.this);
        btn_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.getInstance(ShareTestActivity.this).shareToWeChat(ShareTestActivity.this, "");
            }
        });
        btn_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.getInstance(ShareTestActivity.this).shareToSina("",ShareTestActivity.this);
            }
        });
        btn_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.getInstance(ShareTestActivity.this).shareToQQzone("",ShareTestActivity.this);
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if(platform.getName().endsWith(SinaWeibo.NAME)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShareTestActivity.this,"授权成功",1000).show();
                    ShareUtil.getInstance(ShareTestActivity.this).shareToSina("",ShareTestActivity.this);
                }
            });
        }
        if(platform.getName().endsWith(QZone.NAME)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShareTestActivity.this,"授权成功",1000).show();
                    ShareUtil.getInstance(ShareTestActivity.this).shareToQQzone("",ShareTestActivity.this);
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }
}

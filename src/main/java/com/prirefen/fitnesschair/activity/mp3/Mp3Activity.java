package com.prirefen.fitnesschair.activity.mp3;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.musicServer.Mp3;
import com.prirefen.fitnesschair.musicServer.Mp3PlayListener;
import com.prirefen.fitnesschair.musicServer.Mp3Service;

import java.util.ArrayList;
import java.util.List;

/**
 * The music screen: the play list of the shared Mp3Service, a tap plays a track; previous,
 * play/pause and next; the name of the current track.
 */
public class Mp3Activity extends BaseActivity implements Mp3PlayListener {
	Mp3Service mp3Service;
	ListView lv_music;
	TextView tv_music_name;
	Button btn_up, btn_play, btn_next;

	@Override
	protected void initData() {
		super.initData();
		mp3Service = ((MyApplication) getApplication()).getMp3Service();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.mp3_layout);
		setTopText("音乐");
		lv_music = (ListView) findViewById(R.id.music_lv);
		tv_music_name = (TextView) findViewById(R.id.mp3_name_tv);
		btn_up = (Button) findViewById(R.id.mp3_up_btn);
		btn_play = (Button) findViewById(R.id.mp3_play_btn);
		btn_next = (Button) findViewById(R.id.mp3_next_btn);
		List<String> names = new ArrayList<String>();
		for (Mp3 mp3 : mp3Service.getPlayList()) {
			names.add(mp3.getName());
		}
		lv_music.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_music.setEmptyView(findViewById(R.id.no_music_tv));
	}

	@Override
	protected void initListener() {
		super.initListener();
		btn_up.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mp3Service.play(position);
				showPlaying();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_up) {
			mp3Service.FrontMusic();
		}
		if (v == btn_play) {
			mp3Service.pausePlay();
		}
		if (v == btn_next) {
			mp3Service.nextMusic();
		}
		showPlaying();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mp3Service.setMp3PlayListener(this);
		showPlaying();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mp3Service.setMp3PlayListener(null);
	}

	@Override
	public void musicPosition(int position) {
		showPlaying();
	}

	private void showPlaying() {
		tv_music_name.setText(mp3Service.getCurrentName());
		btn_play.setText(mp3Service.isPlay() ? "暂停" : "播放");
	}
}

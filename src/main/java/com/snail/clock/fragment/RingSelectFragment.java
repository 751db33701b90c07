/*
 * Hosts the ring picker: it reads the current ring, volume and page from the launching activity's
 * intent, shows a system ring page and a local music page in a tabbed pager, and hands itself to
 * both pages as their RingSelectListener. Each pick plays the ring through the shared AudioPlayer,
 * clears the other page's highlight, becomes the current choice and saves its page index to
 * preferences. The back button returns the name, url, page and live volume as the activity result,
 * and destroying the fragment stops playback.
 */
package com.snail.clock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.player.AudioPlayer;
import com.snail.clock.utils.SharedPreferencesHelper;
import com.snail.clock.view.BlockTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RingSelectFragment extends Fragment implements View.OnClickListener, RingSelectListener {
	private SharedPreferences sp;
	private List<Fragment> mFragmentList;
	private SystemRingFragment systemRingFragment;
	private LocalMusicFragment localMusicFragment;
	Intent intent;
	/**
	 * Current choice, seeded from the intent and replaced by each onRingSelect; the pages read it
	 * back through getName and getUrl.
	 */
	public String sRingName;
	public String sRingUrl;
	/**
	 * Holds -1 when the intent carried no page.
	 */
	public int sRingPager;
	public static int sRingRequestType;
	public float sVolume;
	private AudioPlayer player;
	/**
	 * Set by onKeyDown on any volume key; from then on onRingSelect leaves the system volume
	 * alone.
	 */
	public boolean adjusted;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getActivity().getIntent();
		sRingName = intent.getStringExtra("ring_name");
		sRingUrl = intent.getStringExtra("ring_url");
		// A missing extra reads as 0, which onRingSelect then raises to 0.5.
		sVolume = intent.getFloatExtra("ring_volume", 0);
		sRingPager = intent.getIntExtra("ring_pager_position", -1);
		player = AudioPlayer.getInstance(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fm_ring_select, container, false);
		// Must be set before initViewPager runs, because that method reads the saved page from it.
		sp = SharedPreferencesHelper.getCommontSharedPreferences(getContext());
		
		initFragment();
		initViewPager(v);
		
		v.findViewById(R.id.back).setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(player.isPlaying())
			player.stop();
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			Intent data = new Intent();
			data.putExtra("ring_name", sRingName);
			data.putExtra("ring_url", sRingUrl);
			data.putExtra("ring_pager_position", sRingPager);
			// Returns the live system volume as a fraction: for example, 6 of 15 steps gives 0.4.
			float volume = (float)player.getSystemVolume() / (float)player.getMaxVolume(); 
			data.putExtra("ring_volume", volume );
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
			break;
		}
	}

	private void initFragment() {
		systemRingFragment = SystemRingFragment.newInstance(this);
		localMusicFragment = LocalMusicFragment.newInstance(this);
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(systemRingFragment);
		mFragmentList.add(localMusicFragment);
	}

	private void initViewPager(View v) {
		final ViewPager viewPager = (ViewPager) v.findViewById(R.id.fragment_ring_select_sort);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager()));
		// With two pages, a limit of 2 keeps both alive, so neither page is rebuilt when switching
		// tabs.
		viewPager.setOffscreenPageLimit(2);
		
		int position = 0;
		// A page from the intent wins; otherwise the page saved by the last pick is used, or 0 on
		// the first run.
		if(sRingPager!=-1){
			viewPager.setCurrentItem(sRingPager);
			position = sRingPager;
		} else{
			position = sp.getInt("ring_pager_position", 0);
			viewPager.setCurrentItem(position);
		}
		
		BlockTabStrip pagerSlidingTabStrip = (BlockTabStrip) v.findViewById(R.id.tabstrip);
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setCurrentIndex(position);
	}
	
	/**
	 * Strips the last extension: "Alarm.ogg" gives "Alarm" and "a.b.mp3" gives "a.b"; null, empty
	 * or dot-free names come back unchanged.
	 */
	public static String removeEx(String orgFileName) {
        String newFileName = orgFileName;
        if (orgFileName != null && orgFileName.length() > 0) {
            int dotPos = orgFileName.lastIndexOf('.');
            if ((dotPos >-1) && (dotPos < (orgFileName.length()))) {
                newFileName = orgFileName.substring(0, dotPos);
            }
        }
        return newFileName;
    }

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { getString(R.string.ring_select_system_ring), getString(R.string.ring_select_local_music), getString(R.string.ring_select_record) };

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}

	@Override
	public void onRingSelect(int pager, String name, String ringUrl) {
		// Volume is pushed only until a volume key is pressed, so a manual change survives later
		// picks.
		if (!adjusted) {
			// 默认声音至少为0.3的音量
			if (sVolume < 0.3) {
				sVolume = 0.5f;
			}

			player.upSystemVolume(sVolume);
		}
		// The two fixed urls match the default and silent entries built by the system ring page;
		// any other value is played as a path.
		switch (ringUrl) {
		case "no_ring_url":// 无铃声
			player.stop();
			break;
		case "default_ring_url":// 默认铃声
			player.playRaw(R.raw.piano_defualt, false, false);
			break;
		default:
			player.play(ringUrl, false, false);
			break;
		}
		// Pages 1 and 2 clear the system ring page's highlight, and page 0 clears the local music
		// page's; the system ring page reports itself as 0.
		if (pager == 0) {
			if (localMusicFragment != null) {
				localMusicFragment.updateSelection("");
				localMusicFragment.notifyDataSetChanged();
			}
		} else if (pager == 1) {
			if (systemRingFragment != null) {
				systemRingFragment.updateSelection("");
				systemRingFragment.notifyDataSetChanged();
			}
		} else if (pager == 2) {
			if (systemRingFragment != null) {
				systemRingFragment.updateSelection("");
				systemRingFragment.notifyDataSetChanged();
			}
		}
		sRingPager = pager;
		sRingName = name;
		sRingUrl = ringUrl;
		
		sp.edit().putInt("ring_pager_position", sRingPager).apply();
	}

	@Override
	public int getPager() {
		return sRingPager;
	}

	@Override
	public String getName() {
		return sRingName;
	}

	@Override
	public String getUrl() {
		return sRingUrl;
	}
	
	/**
	 * Always returns false; it only marks adjusted when a volume up, down or mute key code
	 * arrives.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			adjusted = true;
			break;
		}
		return false;
	}
}

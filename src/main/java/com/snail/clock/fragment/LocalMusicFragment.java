/*
 * Lists the device's external audio files as a ring choice list. Once the view exists it starts a
 * CursorLoader over the media store. Each finished load rebuilds the rows from the display names,
 * without extension, and the file paths, marks and scrolls to the current ring when it belongs to
 * this page, and installs a fresh adapter. A tap marks the row and reports the page number, name
 * and path to the RingSelectListener, which is the target fragment.
 */
package com.snail.clock.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.snail.clock.adapter.RingSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio files on the device's storage, as the second page of the ring choice.
 */
public class LocalMusicFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int LOADER_ID = 2;
	/**
	 * This list's page number within the ring choice. The listener's current ring counts as local
	 * music only when its getPager returns this value.
	 */
	private static final int PAGER = 1;
	private RingSelectAdapter mLocalMusicAdapter;
	private RingSelectListener listener;

	public static LocalMusicFragment newInstance(RingSelectListener listener) {
		LocalMusicFragment localMusicFragment = new LocalMusicFragment();
		// The listener is the ring choice fragment: as the target it is restored with this page, and
		// onCreate takes it from there.
		localMusicFragment.setTargetFragment((Fragment) listener, 0);
		return localMusicFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails at once if the target fragment does not implement RingSelectListener.
		listener = (RingSelectListener) getTargetFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initLoader reuses an existing loader with this id, so recreating the view does not query
		// again, and the loader's last cursor is delivered to onLoadFinished.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	public void updateSelection(String ringName) {
		// Both methods do nothing until the first load has built the adapter.
		if (mLocalMusicAdapter != null)
			mLocalMusicAdapter.updateSelection(ringName);
	}

	public void notifyDataSetChanged() {
		if (mLocalMusicAdapter != null)
			mLocalMusicAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		@SuppressWarnings("unchecked")
		Map<String, String> ring = (Map<String, String>) mLocalMusicAdapter.getItem(position);
		mLocalMusicAdapter.updateSelection(ring.get("ring_name"));
		mLocalMusicAdapter.notifyDataSetChanged();
		listener.onRingSelect(PAGER, ring.get("ring_name"), ring.get("ring_url"));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Sorted by display name; the null selection takes every audio entry of the external
		// store.
		return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA }, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		List<Map<String, String>> rings = new ArrayList<>();
		int position = 0;
		// A ring chosen on another page gives null, so no row is marked and the list starts at the
		// top.
		String currentRingName = listener.getPager() == PAGER ? listener.getName() : null;
		while (cursor != null && cursor.moveToNext()) {
			Map<String, String> ring = new HashMap<>();
			ring.put("ring_name", RingSelectFragment.removeEx(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))));
			ring.put("ring_url", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
			if (ring.get("ring_name") != null && ring.get("ring_name").equals(currentRingName)) {
				// With duplicate names the last match wins: rows a, b, a with current name a give
				// position 2.
				position = rings.size();
			}
			rings.add(ring);
		}
		// Each load replaces the adapter, so a selection made by tapping since the previous load
		// gives way to the listener's name.
		mLocalMusicAdapter = new RingSelectAdapter(getActivity(), rings, currentRingName);
		setListAdapter(mLocalMusicAdapter);
		setSelection(position);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}

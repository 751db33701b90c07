/*
 * Lists the device's internal audio files, loaded from MediaStore by a CursorLoader sorted by
 * display name, behind two fixed entries for the default ring and for no ring. Names are shown
 * without their extension. The entry matching the listener's current name is highlighted and
 * scrolled to. A click highlights that row and reports it to the listener as page 0.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.adapter.RingSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SystemRingFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int LOADER_ID = 1;
	private RingSelectAdapter mSystemRingAdapter;
	private RingSelectListener listener;
	/**
	 * Row to scroll to after loading; when no row matches the current name it keeps its previous
	 * value, which is 0 at first.
	 */
	private int mPosition = 0;
	
	// The manager recreates a restored page with this constructor; onCreate finds its listener.
	public SystemRingFragment() {
	}

	private SystemRingFragment(RingSelectListener listener) {
		this.listener = listener;
	}
	
	public static final SystemRingFragment newInstance(RingSelectListener listener) {
		SystemRingFragment systemRingFragment = new SystemRingFragment(listener);
		// The listener is the ring choice fragment: as the target it is restored with this page.
		systemRingFragment.setTargetFragment((Fragment) listener, 0);
		Bundle bundle = new Bundle();
		systemRingFragment.setArguments(bundle);
		return systemRingFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the constructor's listener with the target fragment; the cast throws if the
		// target does not implement RingSelectListener.
		listener = (RingSelectListener) getTargetFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fm_ring_system_ring, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LoaderManager lm = getLoaderManager();
		// Loading starts only once the view exists, because onLoadFinished sets the list adapter
		// and the selection.
		lm.initLoader(LOADER_ID, null, this);
	}

	/**
	 * Does nothing before the first load has built the adapter; callers still have to call
	 * notifyDataSetChanged to redraw.
	 */
	public void updateSelection(String ringName) {
		if(mSystemRingAdapter !=null)
			mSystemRingAdapter.updateSelection(ringName);		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		@SuppressWarnings("unchecked")
		Map<String, String> cursor = (Map<String, String>) mSystemRingAdapter.getItem(position);
		String ringName = cursor.get("ring_name");
		String ringUrl = cursor.get("ring_url");

		mSystemRingAdapter.updateSelection(ringName);
		mSystemRingAdapter.notifyDataSetChanged();
		
		listener.onRingSelect(0, ringName,ringUrl);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries internal storage only, with display name and file path columns; the path becomes
		// the row's url.
		return new CursorLoader(getActivity(), MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA }, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case LOADER_ID:
			String currentRingName = null;
			// With no current name, the default entry counts as the one chosen.
			if (listener.getName() != null) {
				currentRingName = listener.getName();
			} else {
				currentRingName = getString(R.string.default_str);
			}

			// The set holds raw display names including their extension, so files differing only
			// by extension, such as a.ogg and a.mp3, both show as "a". A file whose full name
			// equals a fixed entry's label is dropped.
			HashSet<String> ringNameSet = new HashSet<String>();
			List<Map<String, String>> ringNameList = new ArrayList<>();
			Map<String, String> ringMap1 = new HashMap<String, String>();
			ringMap1.put("ring_name", getString(R.string.default_str));
			ringMap1.put("ring_url", "default_ring_url");
			ringNameList.add(ringMap1);
			ringNameSet.add(getString(R.string.default_str));
			if (getString(R.string.default_str).equals(currentRingName)) {
				mPosition = 0;
			}

			Map<String, String> ringMap2 = new HashMap<String, String>();
			ringMap2.put("ring_name", getString(R.string.no_ring));
			ringMap2.put("ring_url", "no_ring_url");
			ringNameList.add(ringMap2);
			ringNameSet.add(getString(R.string.no_ring));
			if (getString(R.string.no_ring).equals(currentRingName)) {
				mPosition = ringNameList.size() - 1;
			}
			// An empty cursor is already after its last row right after moveToFirst, so only the
			// two fixed rows remain.
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String ringName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					if (ringName != null) {
						if (!ringNameSet.contains(ringName)) {
							ringNameSet.add(ringName);
							ringName = RingSelectFragment.removeEx(ringName);
							String ringUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
							Map<String, String> ringMap = new HashMap<String, String>();
							ringMap.put("ring_name", ringName);
							ringMap.put("ring_url", ringUrl);
							ringNameList.add(ringMap);

							// Names are compared after stripping, so a current name of "Alarm"
							// selects "Alarm.ogg": the rows default, no ring and Alarm give
							// mPosition 2. If several rows match, the last one wins.
							if (ringName.equals(currentRingName)) {
								mPosition = ringNameList.size() - 1;
							}
						}
					}
					cursor.moveToNext();
				}
			}

			// A new adapter is built on each load, so earlier updateSelection calls are replaced
			// by the current name.
			mSystemRingAdapter = new RingSelectAdapter(getActivity(), ringNameList, currentRingName);
			setListAdapter(mSystemRingAdapter);
			setSelection(mPosition);
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	public void notifyDataSetChanged() {
		if (mSystemRingAdapter != null)
			mSystemRingAdapter.notifyDataSetChanged();

	}
}

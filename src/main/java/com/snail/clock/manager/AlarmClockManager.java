/*
 * Keeps an in-memory list of alarm clocks in step with AlarmClockTable through a single app-wide
 * instance. Public writes go to the table first, and add and update also reschedule the system
 * alarm through AlarmClockService. Each write then sends a package-limited broadcast, and the
 * receiver registered in the constructor applies the change to the list and notifies weakly held
 * listeners. The list therefore changes when that broadcast is received, not when the write
 * returns. initIntance must run before sharedIntance or finishAlarmClock are used, and destroy
 * releases the table, the receiver and the instance.
 */
package com.snail.clock.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.snail.clock.Constant;
import com.snail.clock.bean.AlarmClock;
import com.snail.clock.db.AlarmClockTable;
import com.snail.clock.service.AlarmClockService;
import com.snail.clock.utils.RepeatCodeUtil;
import com.snail.clock.utils.SharedPreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 闹钟的 alarmClock 增删改查的控制类
 */
public class AlarmClockManager {
	/**
	 * Set once by initIntance and reset by destroy; sharedIntance returns null outside that span.
	 */
	private static AlarmClockManager intance;
	private Context context;
	private AlarmClockTable table;

	/**
	 * Cache served by the getters; the receiver's *4Cacher handlers add, remove and refresh its
	 * entries.
	 */
	private List<AlarmClock> cacherList;

	private AlarmClockManager(Context context, boolean isCacher) {
		this.context = context.getApplicationContext();
		table = AlarmClockTable.shapeInstance();
		// With isCacher false, the cache starts empty and fills only from later add broadcasts.
		cacherList = isCacher ? table.getAllDatas() : new ArrayList<AlarmClock>();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ALARM_CLOCK_UPDATE);
		filter.addAction(ALARM_CLOCK_ADD);
		filter.addAction(ALARM_CLOCK_DELETE);
		// Only this app's processes may change the cache: the receiver is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			this.context.registerReceiver(alarmClockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(alarmClockReceiver, filter);
		}
	}

	/**
	 * The context and isCacher arguments matter only on the first call; later calls return the
	 * existing instance unchanged.
	 */
	public static AlarmClockManager initIntance(Context context, boolean isCacher) {
		if (intance == null) {
			synchronized (AlarmClockManager.class) {
				if (intance == null) {
					intance = new AlarmClockManager(context, isCacher);
				}
			}
		}
		return intance;
	}

	public static AlarmClockManager sharedIntance() {
		return intance;
	}

	/**
	 * Returns a copy of the list, so callers may change it without touching the cache, though the
	 * alarm objects themselves are shared.
	 */
	public synchronized List<AlarmClock> getAll() {
		List<AlarmClock> res = new ArrayList<>();
		res.addAll(cacherList);
		return res;
	}

	/**
	 * A negative count gives an empty list; with 5 alarms cached, count 3 returns the first 3 and
	 * count 8 returns all 5.
	 */
	public synchronized List<AlarmClock> getList(int count) {
		List<AlarmClock> res = new ArrayList<>();
		if (count >= 0) {
			if (cacherList.size() > count) {
				res.addAll(cacherList.subList(0, count));
			} else {
				res.addAll(cacherList);
			}
		}
		return res;
	}

	/**
	 * Returns null when no cached alarm has that id.
	 */
	public synchronized AlarmClock get(int alarmClockId) {
		AlarmClock res = null;
		for (AlarmClock alarmClock : cacherList) {
			if (alarmClock != null && alarmClockId == alarmClock.getId()) {
				res = alarmClock;
				break;
			}
		}
		return res;
	}

	public synchronized void delete(AlarmClock alarmClock) {
		if (alarmClock != null) {
			// Only the table row is removed here; the cached entry goes when the delete broadcast
			// reaches delete4Cacher.
			table.deleteData(alarmClock.getId());
			sendDeleteBroadcast(context, alarmClock);
		}
	}

	private synchronized void delete4Cacher(AlarmClock alarmClock) {
		if (alarmClock != null) {
			// Tries equals first, then the first entry with the same id, since the object from the
			// broadcast may not be the cached instance.
			if (cacherList.contains(alarmClock)) {
				cacherList.remove(alarmClock);
				notifyListeners4Delete(alarmClock);
			} else {
				for (AlarmClock alarmClock2 : cacherList) {
					if (alarmClock2.getId() == alarmClock.getId()) {
						cacherList.remove(alarmClock2);
						notifyListeners4Delete(alarmClock2);
						break;
					}
				}
			}
		}
	}

	public void delete(long[] ids) {
		if (ids != null && ids.length != 0) {
			for (AlarmClock alarmClock : cacherList) {
				if (alarmClock != null) {
					// A clock matching several listed ids is deleted once per match.
					for (long id : ids) {
						if (id == alarmClock.getId()) {
							delete(alarmClock);
						}
					}
				}
			}
		}
	}

	public synchronized void delete(long id) {
		for (AlarmClock alarmClock : cacherList) {
			if (alarmClock != null) {
				if (id == alarmClock.getId()) {
					delete(alarmClock);
					break;
				}
			}
		}
	}

	public synchronized AlarmClock add(AlarmClock alarmClock) {
		AlarmClock res = null;
		// A negative id means the insert failed; in that case nothing is scheduled or broadcast
		// and null is returned.
		int id = table.insertData(alarmClock);
		if (id >= 0) {
			alarmClock.setId(id);
			res = alarmClock;
			AlarmClockService.updateSystemAlarm(context, alarmClock);
			sendAddBroadcast(context, alarmClock);
		}

		return res;
	}

	private synchronized AlarmClock add4Cacher(AlarmClock alarmClock) {
		// Appends without checking for an existing id.
		cacherList.add(alarmClock);
		notifyListeners4Add(alarmClock);
		return alarmClock;
	}

	/**
	 * Returns true for any non-null alarm.
	 */
	public synchronized boolean update(AlarmClock alarmClock) {
		boolean res = false;
		if (alarmClock != null) {
			table.update(alarmClock);
			AlarmClockService.updateSystemAlarm(context, alarmClock);
			sendUpdateBroadcast(context, alarmClock);
			res = true;
		}
		return res;
	}

	private synchronized boolean update4Cacher(AlarmClock alarmClock) {
		boolean res = false;
		if (cacherList.size() > 0) {
			for (AlarmClock alarmClock2 : cacherList) {
				if (alarmClock.getId() == alarmClock2.getId()) {
					// Copies the new values into the cached object rather than replacing it, so
					// references held elsewhere see the change; listeners receive the cached
					// object.
					alarmClock2.copyBy(alarmClock);
					notifyListeners4Update(alarmClock2);
					res = true;
					break;
				}
			}
		}
		return res;
	}

	// 闹钟的小睡操作，小睡时间从设置中获取
	public void nap(Context context, AlarmClock alarmClock) {
		// The stored offset is added to currentTimeMillis, so it is in milliseconds; a value
		// outside the MIN..MAX range falls back to the default offset.
		int napTime = SharedPreferencesHelper.getUseSttingSharedPreferences(context).getInt("use_setting_nap", Constant.ALARM_NAP_OFFSET);
		if (napTime < Constant.ALARM_NAP_OFFSET_MIN || napTime > Constant.ALARM_NAP_OFFSET_MAX) {
			napTime = Constant.ALARM_NAP_OFFSET;
		}
		alarmClock.setNapWakeupTime(System.currentTimeMillis() + napTime);
		update(alarmClock);
		AlarmNotificationCenter.showNapNotification(context, alarmClock);
	}

	// 取消小睡状态
	public void cancelNap(AlarmClock alarmClock) {
		// Once-only alarms are also switched off; repeating ones keep their state.
		alarmClock.setNapWakeupTime(0);
		if (RepeatCodeUtil.isOnce(alarmClock.getRepeat())) {
			alarmClock.setOnOff(false);
		}
		AlarmNotificationCenter.cancelNapNotification(context, alarmClock);
		update(alarmClock);
	}

	/**
	 * Counts the cache, which can lag behind getDBCount until pending broadcasts arrive.
	 */
	public int getCount() {
		return cacherList.size();
	}

	public int getDBCount() {
		return table.count();
	}

	/**
	 * After this, sharedIntance returns null until initIntance runs again; the receiver is
	 * unregistered from the application context it was registered on.
	 */
	public void destroy() {
		table.destroy();
		cacherList.clear();
		intance = null;
		if (alarmClockReceiver != null) {
			context.unregisterReceiver(alarmClockReceiver);
		}
	}

	/**
	 * Weak references let listeners be collected without unregistering; cleared entries are
	 * skipped when notifying but stay in the list.
	 */
	private List<WeakReference<Listener>> listeners = new ArrayList<>();

	public void registerListener(Listener listener) {
		if (listener != null) {
			listeners.add(new WeakReference<Listener>(listener));
		}
	}

	public void unRegisterListener(Listener listener) {
		Iterator<WeakReference<Listener>> iterator = listeners.iterator();
		WeakReference<Listener> cur = null;
		while (iterator.hasNext()) {
			cur = iterator.next();
			// Also drops null entries, and passing null removes every cleared reference as well.
			if (cur == null || cur.get() == listener) {
				iterator.remove();
			}
		}
	}

	private void notifyListeners4Add(AlarmClock alarmClock) {
		Iterator<WeakReference<Listener>> iterator = listeners.iterator();
		WeakReference<Listener> cur = null;
		Listener listener = null;
		while (iterator.hasNext()) {
			cur = iterator.next();
			if (cur != null) {
				listener = cur.get();
				if (listener != null) {
					listener.onAdd(alarmClock);
				}
			}
		}
	}

	private void notifyListeners4Delete(AlarmClock alarmClock) {
		Iterator<WeakReference<Listener>> iterator = listeners.iterator();
		WeakReference<Listener> cur = null;
		Listener listener = null;
		while (iterator.hasNext()) {
			cur = iterator.next();
			if (cur != null) {
				listener = cur.get();
				if (listener != null) {
					listener.onDelete(alarmClock);
				}
			}
		}
	}

	private void notifyListeners4Update(AlarmClock alarmClock) {
		Iterator<WeakReference<Listener>> iterator = listeners.iterator();
		WeakReference<Listener> cur = null;
		Listener listener = null;
		while (iterator.hasNext()) {
			cur = iterator.next();
			if (cur != null) {
				listener = cur.get();
				if (listener != null) {
					listener.onUpdate(alarmClock);
				}
			}
		}
	}

	public interface Listener {
		void onAdd(AlarmClock alarmClock);

		void onDelete(AlarmClock alarmClock);

		void onUpdate(AlarmClock alarmClock);
	}

	// 闹钟到指定时间之后的处理：关闭无重复的alarmClock的开关
	public static void finishAlarmClock(Context context, AlarmClock alarmClock) {
		// Repeating alarms are left on; a once-only alarm is switched off and saved through the
		// shared instance, so initIntance must have run.
		if (alarmClock != null) {
			if (RepeatCodeUtil.isOnce(alarmClock.getRepeat())) {
				alarmClock.setOnOff(false);
				intance.update(alarmClock);
			}
		}
	}

	private BroadcastReceiver alarmClockReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				// Intents without an alarm under DATA_KEY, or with any other action, are ignored.
				AlarmClock alarmClock = intent.getParcelableExtra(DATA_KEY);
				if (alarmClock != null) {
					switch (intent.getAction()) {
					case ALARM_CLOCK_ADD:
						AlarmClockManager.this.add4Cacher(alarmClock);
						break;
					case ALARM_CLOCK_UPDATE:
						AlarmClockManager.this.update4Cacher(alarmClock);
						break;
					case ALARM_CLOCK_DELETE:
						AlarmClockManager.this.delete4Cacher(alarmClock);
						break;
					}
				}
			}
		}
	};

	private static void sendAddBroadcast(Context context, AlarmClock alarmClock) {
		if (alarmClock != null) {
			Intent intent = new Intent();
			// setPackage limits delivery to receivers in this app's package.
			intent.setPackage(context.getPackageName());
			intent.setAction(ALARM_CLOCK_ADD);
			intent.putExtra(AlarmClockManager.DATA_KEY, alarmClock);
			context.sendBroadcast(intent);
		}
	}

	private static void sendUpdateBroadcast(Context context, AlarmClock alarmClock) {
		if (alarmClock != null) {
			Intent intent = new Intent();
			intent.setPackage(context.getPackageName());
			intent.setAction(ALARM_CLOCK_UPDATE);
			intent.putExtra(AlarmClockManager.DATA_KEY, alarmClock);
			context.sendBroadcast(intent);
		}
	}

	private static void sendDeleteBroadcast(Context context, AlarmClock alarmClock) {
		if (alarmClock != null) {
			Intent intent = new Intent();
			intent.setPackage(context.getPackageName());
			intent.setAction(ALARM_CLOCK_DELETE);
			intent.putExtra(AlarmClockManager.DATA_KEY, alarmClock);
			context.sendBroadcast(intent);
		}
	}

	/***************************************** 常量区 *******************************************************************/
	public static final String DATA_KEY = "alarm_clock";
	public static final String DATAS_KEY = "alarm_clocks";
	/**
	 * The action strings must match between the filter and the send methods, and both use these
	 * constants.
	 */
	public static final String ALARM_CLOCK_UPDATE = "alarm_clock_update";
	public static final String ALARM_CLOCK_ADD = "alarm_clock_add";
	public static final String ALARM_CLOCK_DELETE = "alarm_clock_delete ";
}

/*
 * Keeps the list of wallpapers and the current choice, persisted by name (plus a URL for network
 * wallpapers) in the user-setting SharedPreferences. setCurrentWallpager saves a choice, tells
 * this process's weakly held listeners, and broadcasts a change action stamped with this
 * instance's hashCode. The receiver registered at construction re-reads the preferences and
 * notifies its own process's listeners. It skips broadcasts carrying its own hash. intIntance must
 * be called with a Context before shareIntance, which otherwise returns null.
 */
package com.snail.clock.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.pelrolix.iclock.timemanager.R;
import com.snail.clock.bean.Wallpager;
import com.snail.clock.utils.SharedPreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WallpagerManager {
    private static WallpagerManager intance;
    public static final String DEFAULT_WALLPAGER = "default_wallpager";
    /**
     * Starts with nine built-in resource wallpapers and grows when a URL wallpaper is loaded from
     * preferences or set. indexOf reports positions in this list.
     */
    public List<Wallpager> wallpagers = new ArrayList<>();
    private Wallpager currentWallpager;
    private SharedPreferences sp;
    private List<WeakReference<WallpagerChangeListener>> listeners = new ArrayList<>();
    public static final String WALLPAGER_CHANGE_ACTION = "com_snail_clock_wallpager_change_action";
    /**
     * Extra key carrying the sender instance's hashCode.
     */
    public static final String HASH = "hash";

    public static WallpagerManager intIntance(Context context) {
        if (intance == null) {
            synchronized (WallpagerManager.class) {
                if (intance == null) {
                    intance = new WallpagerManager(context);
                }
            }
        }
        return intance;
    }

    public static WallpagerManager shareIntance() {
        return intance;
    }

    /**
     * The list must be filled before refreshCurrentWallpager runs, because that method resolves
     * the stored name against it.
     */
    private WallpagerManager(Context context) {
        wallpagers.add(new Wallpager("bg_night", R.mipmap.bg_night));
        wallpagers.add(new Wallpager("bg1", R.mipmap.bg1));
        wallpagers.add(new Wallpager("bg2", R.mipmap.bg2));
        wallpagers.add(new Wallpager("bg3", R.mipmap.bg3));
        wallpagers.add(new Wallpager("default_wallpager", R.mipmap.bg6));
        wallpagers.add(new Wallpager("bg7", R.mipmap.bg7));
        wallpagers.add(new Wallpager("bg8", R.mipmap.bg8));
        wallpagers.add(new Wallpager("bg9", R.mipmap.bg9));
        wallpagers.add(new Wallpager("bg10", R.mipmap.bg10));
        currentWallpager = refreshCurrentWallpager(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WALLPAGER_CHANGE_ACTION);
        // Registered on the context passed to the first initIntance call, and never unregistered
        // here. Only this app's processes may announce a change: the receiver is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(wallpagerChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wallpagerChangeReceiver, intentFilter);
        }
    }


    protected BroadcastReceiver wallpagerChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null && WALLPAGER_CHANGE_ACTION.equals(intent.getAction())) {
                    // Skip broadcasts sent by this instance itself
                    int hash = intent.getIntExtra(HASH, 0);
                    if (hash != WallpagerManager.this.hashCode()) {
                        // The other process's choice becomes this one's current wallpaper too.
                        Wallpager wallpager = currentWallpager = refreshCurrentWallpager(context);
                        notifyChanngeThisProcess(wallpager);
                    }
                }
            }
        }
    };

    /**
     * A linear search by exact name. It returns the first match, or null when no entry has that
     * name.
     */
    public Wallpager getWallpagerByName(String name) {
        for (Wallpager w : wallpagers) {
            if (w.getName().equals(name))
                return w;
        }
        return null;
    }

    /**
     * Resolution order: a stored name found in the list wins. Failing that, a non-empty stored URL
     * becomes a new entry appended to the list, so later name lookups find it. Otherwise the
     * default is used. For example, a stored "bg2" gives the built-in bg2, while an unknown name
     * with an empty URL gives the default_wallpager entry (bg6). The preferences handle is fetched
     * once and cached.
     */
    private Wallpager refreshCurrentWallpager(Context context) {
        if (sp == null) {
            sp = SharedPreferencesHelper.getUseSttingSharedPreferences(context);
        }
        String wallpagerName = sp.getString("use_setting_wallpage_name", DEFAULT_WALLPAGER);
        Wallpager wallpager = getWallpagerByName(wallpagerName);
        if (wallpager == null) {
            String wallpagerUrl = sp.getString("use_setting_wallpage_url", null);
            if (TextUtils.isEmpty(wallpagerUrl)) {
                wallpager = getDefaultWallpager();
            } else {
                wallpager = new Wallpager(wallpagerName, wallpagerUrl);
                wallpagers.add(wallpager);
            }
        }
        return wallpager;
    }

    public Wallpager getDefaultWallpager() {
        return getWallpagerByName(WallpagerManager.DEFAULT_WALLPAGER);
    }

    /**
     * A null wallpaper is ignored. contains relies on Wallpager.equals to avoid duplicate list
     * entries.
     */
    public void setCurrentWallpager(Context context, Wallpager newWallpager) {
        if ((newWallpager != null)) {
            if (!wallpagers.contains(newWallpager)) {
                wallpagers.add(newWallpager);
            }
            currentWallpager = newWallpager;
            if (sp == null) {
                sp = SharedPreferencesHelper.getUseSttingSharedPreferences(context);
            }
            // The name and URL share one editor. apply() is only called inside the formApk and
            // formNet branches, and that call commits the name together with the URL.
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("use_setting_wallpage_name", newWallpager.getName());
            if (newWallpager.formApk()) {
                edit.putString("use_setting_wallpage_url", "").apply();
            }
            if (newWallpager.formNet()) {
                edit.putString("use_setting_wallpage_url", newWallpager.getUrl()).apply();
            }
            // Local listeners are notified directly. The receiver in this process then sees its
            // own hash and skips the broadcast, so listeners here are told once.
            notifyChanngeThisProcess(currentWallpager);
            notifyChanngeOtherProcess(context);
        }
    }

    public Wallpager getCurrentWallpager() {
        return currentWallpager;
    }

    private void notifyChanngeOtherProcess(Context context) {
        Intent intent = new Intent(WALLPAGER_CHANGE_ACTION);
        intent.putExtra(HASH, hashCode());
        context.sendBroadcast(intent);
    }

    /**
     * Cleared references are skipped but stay in the list.
     */
    private void notifyChanngeThisProcess(Wallpager currentWallpager) {
        for (WeakReference<WallpagerChangeListener> wrl : listeners) {
            WallpagerChangeListener listener = wrl.get();
            if (listener != null) {
                listener.onWallpagerChannge(currentWallpager);
            }
        }
    }

    /**
     * Returns the current wallpaper so the caller can apply it at once. Only a weak reference is
     * kept, so the caller must hold the listener strongly or it drops out silently. Registering
     * the same listener twice adds two entries.
     */
    public Wallpager receiverListener(WallpagerChangeListener newlistener) {
        WeakReference<WallpagerChangeListener> wallpagerChangeListenerWeakReference = new WeakReference<WallpagerChangeListener>(newlistener);
        listeners.add(wallpagerChangeListenerWeakReference);
        return currentWallpager;
    }

    /**
     * Matches by identity and removes only the first live entry. The break after remove stops the
     * for-each before its iterator would throw ConcurrentModificationException.
     */
    public void unReceiverListener(WallpagerChangeListener newlistener) {
        for (WeakReference<WallpagerChangeListener> wrl : listeners) {
            WallpagerChangeListener listener = wrl.get();
            if (listener != null) {
                if (newlistener == listener) {
                    listeners.remove(wrl);
                    break;
                }
            }
        }
    }

    /**
     * Clears only the listeners. The singleton and its broadcast receiver remain in place.
     */
    public void destroy() {
        listeners.clear();
    }

    public int indexOf(Wallpager newWallpager) {
        return wallpagers.indexOf(newWallpager);
    }

    public interface WallpagerChangeListener {
        void onWallpagerChannge(Wallpager currentWallpager);
    }
}

package com.snail.clock.bean;

import android.text.TextUtils;

/***
 * 壁纸
 */
public class Wallpager {

    public Wallpager(String name, String url) {
        this.name = name;
        this.url = url;
        rid = 0;
    }

    public Wallpager(String name, int rid) {
        this.name = name;
        this.rid = rid;
        url = null;
    }

    /**
     * A wallpaper counts as from the network only when url is non-empty, and from the APK only
     * when rid is nonzero; each constructor sets one source and clears the other.
     */
    public boolean formNet() {
        return !TextUtils.isEmpty(url);
    }

    public boolean formApk() {
        return rid != 0;
    }

    public int getRscid() {
        return rid;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    private String name;
    private String url;
    private int rid;

    @Override
    public boolean equals(Object obj) {
        // Null or non-Wallpager arguments fall back to identity comparison, which is false for
        // them.
        if (obj == null || !(obj instanceof Wallpager)) {
            return super.equals(obj);
        }
        Wallpager w = (Wallpager) obj;
        // Two wallpapers are equal if they share the source flag and name, or are both from the
        // net with the same url. Because this is an OR, equality is not transitive. hashCode is
        // not overridden, so hash-based collections may treat equal wallpapers as distinct.
        return (formApk() == w.formApk() && equalsString(name, w.name))
                ||
                (formNet() && w.formNet() && equalsString(url, w.url));
    }

    private boolean equalsString(String s, String another) {
        // Two nulls are equal; a null and a non-null value are not.
        return s == null ? s == another : s.equals(another);
    }
}

/*
 * Holds values between screens in a process-wide singleton map keyed by an int; a sender stores a
 * value and the receiver takes it out once with pick.
 */
package com.snail.clock.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 跳转页面间的数据传递工具
 */

public class TransferUtil {

    Map<Integer, Object> data = new HashMap<>();

    private static TransferUtil intance;

    private TransferUtil() {

    }

    public static TransferUtil getIntance() {
        if (intance == null) {
            synchronized (TransferUtil.class) {
                if (intance == null) {
                    intance = new TransferUtil();
                }
            }
        }
        return intance;
    }

    /**
     * 以对象的 hashCode 为键存入数据
     */
    public void transportByHash(Object o) {
        // Keys on hashCode, so objects with equal hashes overwrite each other, and the receiver
        // must know that hash.
        data.put(o.hashCode(), o);
    }

    /**
     * 存入数据
     *
     * @param hashCode 自定义 hashCode
     * @param o        待传递的值
     */
    public void transport(int hashCode, Object o) {
        data.put(hashCode, o);
    }

    /**
     * 跳转页面后 提取数据
     */
    public synchronized Object pick(int hashCode) {
        // The value is removed on read, so a second pick with the same key returns null.
        Object o = data.get(hashCode);
        if (o != null) {
            data.remove(hashCode);
        }
        return o;
    }

}

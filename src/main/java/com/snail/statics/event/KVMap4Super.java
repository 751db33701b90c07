package com.snail.statics.event;

/**
 * The super properties that every event carries in "basic".
 */
public class KVMap4Super extends KVMap {

    /**
     * Copies the given properties into this map and returns this for chaining.
     */
    public KVMap4Super build(KVMap superProperties) {
        mergeEventMap(superProperties);
        return this;
    }
}

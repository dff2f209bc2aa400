package com.dalvovik.storage.util;

/** Opt-in interface to confirm that the object is still valid and not removed, annulled or otherwise invalidated */
public interface IValidInfo {

    /**
     * Each implementer decides what counts as invalid.
     */
    boolean isObjectValid();
}

package com.sun.listener;

/**
 * Callbacks keyed by picture index, plus a close callback, implemented in SdkExample.
 */
public interface SwitchViewListener {

    void show(int index);

    void onClick(int index);

    void onClose();

    void remove(int index);
}

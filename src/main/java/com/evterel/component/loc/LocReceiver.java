/*
 * Process-wide hub between LocService and the screens: onReceiveLoc stores the fix, then calls
 * each registered observer in turn. The list is copy-on-write, so an observer may add or remove
 * itself during a dispatch without disturbing it.
 */
package com.evterel.component.loc;

import com.evterel.component.entity.EmLoc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each fix of the location service to the observers and keeps the last one.
 */
public class LocReceiver {

    private static final LocReceiver INSTANCE = new LocReceiver();

    private final List<LocObserver> observers = new CopyOnWriteArrayList<>();

    private EmLoc lastLoc;

    public static LocReceiver getInstance() {
        return INSTANCE;
    }

    public void addObserver(LocObserver observer) {
        // A duplicate registration is ignored, so an observer is called once per fix.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(LocObserver observer) {
        observers.remove(observer);
    }

    public void onReceiveLoc(EmLoc loc) {
        // Stored before dispatch, so getLastLoc already returns this fix inside a callback; it is
        // null until the first fix.
        lastLoc = loc;
        for (LocObserver observer : observers) {
            observer.receiveLoc(loc);
        }
    }

    public EmLoc getLastLoc() {
        return lastLoc;
    }
}

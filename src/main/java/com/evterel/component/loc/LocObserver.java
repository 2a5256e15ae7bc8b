/*
 * Callback that LocReceiver calls synchronously with each fix it is given.
 */
package com.evterel.component.loc;

import com.evterel.component.entity.EmLoc;

public interface LocObserver {
    void receiveLoc(EmLoc loc);
}

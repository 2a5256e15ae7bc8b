/*
 * Quick-settings tile that shows online when the driver status is 1 and offline otherwise.
 * onStartListening stores itself in a static field and draws from the stored driver. While that
 * field is set, changeQsTile redraws the same tile. onStopListening clears it, so changes outside
 * the listening window are dropped.
 */
package com.evterel.component.tile;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.evterel.component.R;
import com.evterel.component.entity.Employ;
import com.evterel.component.utils.EmUtil;

/**
 * Quick-settings tile showing whether the driver is online. While the panel shows, the listening
 * tile follows changeQsTile; when it opens, it reads the stored driver.
 */
@TargetApi(Build.VERSION_CODES.N)
public class QuickSettingService extends TileService {

    /**
     * Set only between onStartListening and onStopListening, while getQsTile can be updated.
     */
    private static QuickSettingService listening;

    public static void changeQsTile(int status) {
        if (listening != null) {
            listening.show(status);
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        listening = this;
        Employ employ = EmUtil.getEmployInfo();
        // When no driver is stored, status 0 is drawn, which is the offline state.
        show(employ == null ? 0 : employ.status);
    }

    @Override
    public void onStopListening() {
        listening = null;
        super.onStopListening();
    }

    private void show(int status) {
        Tile tile = getQsTile();
        // Any status other than 1 counts as offline.
        tile.setState(status == 1 ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(getString(status == 1 ? R.string.component_tile_online : R.string.component_tile_offline));
        tile.updateTile();
    }
}

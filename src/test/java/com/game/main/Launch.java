package com.game.main;

import com.xy.httpreq.HttpjsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (Robolectric creates CmgameApplication) and prints the config it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws InterruptedException {
        // No time limit: if the fetch started by CmgameApplication never sets ishttp, this test
        // hangs.
        while (!HttpjsonUtils.ishttp) {
            Thread.sleep(50);
        }
        System.out.println("adConfig: " + HttpjsonUtils.getInstance().getAdConfig());
        System.out.println("gameConfig: " + HttpjsonUtils.getInstance().getGameConfig());
    }
}

/*
 * Checks that the 1280x800 design space is scaled to fit a 1920x1080 screen and centred on it,
 * using the shared headless screen size.
 */
package com.albevio.labirinth.screen.game;

import static org.junit.Assert.assertEquals;

import com.albevio.labirinth.Headless;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapScaleUtilsTest {
    @BeforeClass public static void boot() { Headless.boot(); }

    @Test public void fitsTheDesignSpaceAndCentresItOnAWideScreen() {
        // Headless.width and height are shared statics, so the finally block puts back 800x480,
        // the size the other tests assume.
        Headless.width = 1920; Headless.height = 1080;
        try {
            // 1280x800 fits 1920x1080 by its height: 1728x1080, 96 px on each side
            assertEquals(1728, MapScaleUtils.getScaledWidth(), 0.01);
            assertEquals(1080, MapScaleUtils.getScaledHeight(), 0.01);
            assertEquals(96, MapScaleUtils.convertWithDx(0), 0.01);
            assertEquals(0, MapScaleUtils.convertWithDy(0), 0.01);
        } finally { Headless.width = 800; Headless.height = 480; }
    }
}

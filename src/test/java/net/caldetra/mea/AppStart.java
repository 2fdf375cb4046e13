package net.caldetra.mea;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (not part of the normal test run): starts the backend replacement, launches
 * the app under Robolectric, prints the first screen's texts and writes its picture.
 *   mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void startTheApp() throws Exception {
        System.out.println("[AppStart] backend replacement at " + server.baseUrl());
        start();
        System.out.println("[AppStart] screen: " + (screen() == null ? "(none)" : screen().getClass().getSimpleName()));
        System.out.println("[AppStart] texts: " + texts());
        File png = screenshot(app.get(), "start");
        System.out.println("[AppStart] picture: " + png.getPath());
    }
}

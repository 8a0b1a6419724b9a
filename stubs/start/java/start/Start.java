package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The start: stubs/server with its seed data on a free local port, ServerUrl pointed at it, the
 * launcher Activity (or -Dlaunch=class) under Robolectric with the paced clock, then the actions of -Dactions=file.
 * Run: mvn -q test -Dtest=Start -Dactions=FILE (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class Start {

    /** A landscape tablet screen. */
    public static final String SCREEN = "w1024dp-h600dp-land-mdpi";

    @Test
    public void start() throws Exception {
        File work = new File("target/start");
        work.mkdirs();
        Driver driver = new Driver(new File("stubs/server/seed"), work);
        driver.clock(true); // as on a device, unless the actions say clock instant
        try {
            String launch = System.getProperty("launch", "");
            driver.launch(launch.isEmpty() ? null : launch);
            String actions = System.getProperty("actions", "");
            List<String> lines = actions.isEmpty()
                    ? Collections.emptyList() : Files.readAllLines(new File(actions).toPath());
            driver.run(lines);
            driver.shot();
        } finally {
            driver.close();
        }
    }
}

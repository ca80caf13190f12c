package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Runs the example host under Robolectric (the Android host): README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RpcNativeSide.class)
public class ExampleHost {
    @Test
    public void run() {
        Robolectric.buildActivity(HostActivity.class).setup();
    }
}

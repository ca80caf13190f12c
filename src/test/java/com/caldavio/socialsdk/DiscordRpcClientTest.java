/*
 * Runs DiscordRpcClient against RpcNativeSide, whose static events list records, in order and as
 * strings, each callback the client makes into native code. Each test clears the list, builds an
 * activity and makes it UnityPlayer.currentActivity. Whether RpcStart.installService has run
 * decides if a connect can open at all. The main looper is idled after each client call and before
 * the list is checked.
 */
package com.caldavio.socialsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import host.RpcNativeSide;
import host.RpcStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The example host's RpcNativeSide plays the native code the client calls back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RpcNativeSide.class)
public class DiscordRpcClientTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The list is static, so without clearing it entries from an earlier test would shift the
        // indexes asserted below.
        RpcNativeSide.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectSendsFramesBothWaysAndDisconnects() {
        RpcStart.INSTANCE.installService(activity);
        DiscordRpcClient client = new DiscordRpcClient(7L);
        client.connect(1234L);
        idle();
        assertEquals(List.of("nativeOnConnected"), RpcNativeSide.events);

        client.sendFrame("{\"cmd\":\"PING\",\"nonce\":\"1\"}");
        idle();
        assertEquals("nativeOnFrame {\"cmd\":\"PING\",\"nonce\":\"1\"}", RpcNativeSide.events.get(1));

        client.disconnect();
        idle();
        assertEquals(List.of("nativeOnConnected", "nativeOnFrame {\"cmd\":\"PING\",\"nonce\":\"1\"}",
            "nativeOnClose 1000 client disconnected"), RpcNativeSide.events);
    }

    @Test
    public void failuresReachNativeCodeAsCloses() {
        // installService has not run yet, so connect ends in close code 4000 and no connected
        // event is recorded.
        DiscordRpcClient client = new DiscordRpcClient(7L);
        client.connect(1234L);
        idle();
        assertEquals(List.of("nativeOnClose 4000 Discord client not installed"), RpcNativeSide.events);

        RpcNativeSide.events.clear();
        RpcStart.INSTANCE.installService(activity);
        // With the service installed, connect(0) first reports the connection open and then closes
        // it with 1006 because the handshake is rejected.
        client.connect(0L);
        idle();
        assertEquals(List.of("nativeOnConnected", "nativeOnClose 1006 handshake rejected"), RpcNativeSide.events);
    }
}

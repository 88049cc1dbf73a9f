/*
 * Robolectric tests of the acceleration switch: consent, starting and stopping DuckVpnService, the
 * network re-check and the guards that keep the tunnel off. Robolectric does not run started
 * services, so each test takes the intent MainActivity queued from the started-services list with
 * nextServiceIntent() and runs it through a ServiceController. ShadowVpnBuilder records the tunnel
 * setup. startTunnel() is the shared path to a running tunnel. After each test the service is
 * destroyed, the static isRunning flag is cleared and the server stops.
 */
package com.symenex.app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import app.compat.AppHelper;
import app.stub.StubServer;
import app.ui.PageMode;

import com.symenex.app.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/** Jobs 15 (VPN switch, START/STOP) and 16 (network re-check) through DuckVpnService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class DuckVpnServiceTest {
    /**
     * Set by startTunnel() or by guardsKeepTunnelOff; stopAll() destroys it when set.
     */
    private ServiceController<DuckVpnService> service;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopAll() {
        if (service != null) {
            service.destroy();
        }
        // The flag is static and outlives a test, so it is cleared to keep the next test from
        // starting as if the tunnel were on.
        DuckVpnService.isRunning = false;
        StubServer.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives 15 s, and unlike WebPageTest checks the condition before idling, so a condition
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The app's own toast overlay: the last text added to the content frame. */
    private static String toast(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // If the content frame has one child or none, there is no toast and the result is null.
        // Otherwise the last child is cast to TextView.
        return content.getChildCount() > 1 ? text((TextView) content.getChildAt(content.getChildCount() - 1)) : null;
    }

    /** The next service intent MainActivity started for DuckVpnService with action, or null. */
    private static Intent nextServiceIntent(String action) {
        Intent intent;
        // Takes intents from the queue until one matches; any skipped intent is used up, so a
        // later call will not see it.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DuckVpnService.class.getName())
                    && action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects a node, turns the switch on, gives consent and runs START as Android would. */
    private MainActivity startTunnel() throws Exception {
        MainActivity main = launch();
        MainActivity.saveManualNode(main, AppHelper.parseNodeLink("trojan://pw@hk.nodes.example:443?sni=hk.nodes.example#HK"));
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.PREPARE"));
        main.binding.vpnSwitch.performClick();
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.action.PREPARE", consent.getAction());
        // The prepare result is cleared so that the prepare done after consent reports that no
        // consent is needed.
        ShadowVpnService.setPrepareResult(null);
        // Delivers RESULT_OK as if the user allowed the VPN; MainActivity must then queue the
        // START intent.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        Intent start = nextServiceIntent("com.symenex.app.vpn.START");
        assertNotNull(start);
        // Start flags 0 and start id 1; later commands in a test use start id 2.
        service = Robolectric.buildService(DuckVpnService.class, start).create().startCommand(0, 1);
        // Waits for the network check the running tunnel reports to the activity.
        await(() -> text(main.binding.networkStatusText).startsWith("网络检测：网络可用，延迟约"));
        return main;
    }

    @Test
    public void switchStartsAndStopsTunnel() throws Exception {
        MainActivity main = startTunnel();
        assertTrue(DuckVpnService.isRunning());
        assertTrue(text(main.binding.footerText).startsWith("加速：HK · 连接成功 · 网络可用"));
        assertTrue(main.binding.vpnSwitch.isChecked());
        ShadowVpnBuilder tun = ShadowVpnBuilder.established;
        assertEquals(Collections.singletonList("172.19.0.1/30"), tun.addresses);
        assertEquals(Collections.singletonList("0.0.0.0/0"), tun.routes);
        assertEquals(Collections.singletonList("172.19.0.2"), tun.dnsServers);
        assertEquals(Arrays.asList(main.getPackageName()), tun.allowedApplications);
        assertNotNull(service.get().tunInterface);

        main.binding.vpnSwitch.performClick();
        Intent stop = nextServiceIntent("com.symenex.app.vpn.STOP");
        assertNotNull(stop);
        // The STOP intent is fed to the same service; after idling, the switch must be off, the
        // service stopped and tunInterface null.
        service.withIntent(stop).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.binding.vpnSwitch.isChecked());
        assertFalse(DuckVpnService.isRunning());
        assertNull(service.get().tunInterface);
        assertEquals("加速未开启 · 使用当前网络", text(main.binding.footerText));
        assertEquals("网络检测：加速已关闭", text(main.binding.networkStatusText));
    }

    @Test
    public void checkRowProbesNetworkAgain() throws Exception {
        MainActivity main = startTunnel();
        // While the tunnel runs, this row re-checks the network, toasts and queues a CHECK intent.
        main.binding.checkUpdateRow.performClick();
        assertEquals("正在重新检测网络…", toast(main));
        Intent check = nextServiceIntent("com.symenex.app.vpn.CHECK");
        assertNotNull(check);
        service.withIntent(check).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Status first shows the check in progress, then the result once the probe ends.
        assertEquals("网络检测：正在检测网络…", text(main.binding.networkStatusText));
        await(() -> text(main.binding.networkStatusText).startsWith("网络检测：网络可用，延迟约"));
        assertTrue(main.binding.vpnSwitch.isChecked());
    }

    @Test
    public void guardsKeepTunnelOff() throws Exception {
        MainActivity main = launch();
        // No node selected (the subscription's nodes are there, none chosen): toast and settings page.
        await(() -> !AppHelper.getAllNodes().isEmpty());
        // Without a selected node the switch toasts, stays off, opens the settings page and queues
        // no START.
        main.binding.vpnSwitch.performClick();
        assertEquals("请先在设置中选择节点", toast(main));
        assertFalse(main.binding.vpnSwitch.isChecked());
        assertEquals(PageMode.SETTINGS, main.currentPage);
        assertNull(nextServiceIntent("com.symenex.app.vpn.START"));

        // A START that finds no node reports the failure.
        service = Robolectric.buildService(DuckVpnService.class,
                new Intent(main, DuckVpnService.class).setAction("com.symenex.app.vpn.START")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DuckVpnService.isRunning());
        assertEquals("加速连接失败 · 请先选择节点", text(main.binding.footerText));

        // Re-check while off only says so.
        main.binding.checkUpdateRow.performClick();
        assertEquals("加速未开启", toast(main));
        assertNull(nextServiceIntent("com.symenex.app.vpn.CHECK"));

        // An unsupported node: its reason.
        AppHelper.prefs.edit()
                .putString("manual_nodes", "[{\"id\":\"a1\",\"name\":\"AT\",\"host\":\"at.nodes.example\",\"protocol\":\"anytls\",\"password\":\"p\"}]")
                .putString("selected_node", "a1").apply();
        // A selected AnyTLS node is refused before consent with its reason; the switch stays off
        // and no START is queued.
        main.binding.vpnSwitch.performClick();
        assertEquals("AnyTLS 需要 sing-box 1.12+ 内核，当前版本暂不支持", toast(main));
        assertFalse(main.binding.vpnSwitch.isChecked());
        assertNull(nextServiceIntent("com.symenex.app.vpn.START"));
    }
}

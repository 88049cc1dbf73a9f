/*
 * Drives MainActivity under Robolectric against StubServer to check the subscription address, node
 * refresh, node choice and deletion, single-node entry, update check and ad config parsing. Each
 * test opens a screen through `launch`, clicks rows and dialog buttons, and then reads results
 * back from `AppHelper.prefs`, the node lists stored under "nodes_cache" and "manual_nodes", the
 * activity's labels and the toast overlay. Network work finishes off the main thread, so `waitFor`
 * idles the main looper and polls until a condition holds. `dialog` finds each newly shown
 * AlertDialog by its title, and `views` finds its fields by their position in the layout.
 */
package com.symenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.compat.AppHelper;
import app.model.AdConfig;
import app.proxy.ProxyNode;
import app.proxy.ProxyProtocol;
import app.stub.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 11, 12, 13, 14, 17 (and job 9's ad config parsing) from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NodesTest {
    /**
     * Address typed into the edit dialog; nodes fetched from it include host "hk2.nodes.example",
     * while the default subscription gives "hk1.nodes.example".
     */
    private static final String CUSTOM_API = "https://nodes.example/node.php";

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; only `adConfigParsing`
     * uses it, to serve its own ad JSON.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Clearing reports keeps requests from earlier tests out of the report checks made here.
        StubServer.clearReports();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    // Job 11: edit the subscription address, save (stored, reported, nodes from it), then reset to the default.
    @Test
    public void subscriptionAddressSaveAndReset() throws Exception {
        MainActivity a = launch(false);
        a.binding.downloadDirRow.performClick();
        AlertDialog edit = dialog("编辑订阅地址", null);
        views(edit.getWindow().getDecorView(), EditText.class).get(0).setText(CUSTOM_API);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving must send a "/zdy.php" request that carries the typed address as "url" and a
        // non-empty "uuid".
        waitFor(() -> StubServer.reports().stream().anyMatch(r -> r.path().equals("/zdy.php")
                && CUSTOM_API.equals(r.params().get("url")) && !r.params().get("uuid").isEmpty()));
        waitFor(() -> hosts().contains("hk2.nodes.example"));
        assertEquals(CUSTOM_API, AppHelper.prefs.getString("node_api", null));
        assertEquals("自定义：" + CUSTOM_API, a.binding.subscriptionText.getText().toString());

        a.binding.downloadDirRow.performClick();
        dialog("编辑订阅地址", edit).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> hosts().contains("hk1.nodes.example"));
        // Reset stores an empty string rather than removing the key; a removed key would make this
        // read return the default, null.
        assertEquals("", AppHelper.prefs.getString("node_api", null));
        assertEquals("默认订阅地址", a.binding.subscriptionText.getText().toString());
    }

    // Job 12: nodes come from the subscription at launch; the refresh row fetches them again and shows the count.
    @Test
    public void nodeRefreshAtLaunchAndOnDemand() throws Exception {
        MainActivity a = launch(false);
        List<ProxyNode> nodes = AppHelper.loadNodesFromPrefs("nodes_cache");
        List<ProxyProtocol> protocols = new ArrayList<>();
        nodes.forEach(n -> protocols.add(n.protocol));
        assertEquals(List.of(ProxyProtocol.TROJAN, ProxyProtocol.SHADOWSOCKS, ProxyProtocol.VLESS, ProxyProtocol.VMESS,
                ProxyProtocol.HYSTERIA2), protocols);
        assertEquals("香港 01", nodes.get(0).name);

        // The cached list is dropped first, so a count of 5 afterwards can only come from a new
        // fetch and not from a leftover cache.
        AppHelper.prefs.edit().remove("nodes_cache").commit();
        a.binding.subscriptionRow.performClick();
        waitFor(() -> toast(a).equals("已更新 5 个节点"));
        assertEquals(5, AppHelper.loadNodesFromPrefs("nodes_cache").size());
    }

    // Job 13: choose a node from the list; delete a manual node through the neutral button.
    @Test
    public void nodeChoiceAndManualDelete() throws Exception {
        MainActivity a = launch(false);
        a.binding.addNodeText.performClick();
        AlertDialog list = dialog("选择节点", null);
        // The list shows the five fetched nodes in cache order, formatted as name, protocol label,
        // host and port.
        CharSequence[] items = shadowOf(list).getItems();
        assertEquals(5, items.length);
        assertEquals("日本 01（Shadowsocks · jp1.nodes.example:8388）", items[1].toString());
        shadowOf(list).clickOnItem(1);
        idle();
        // The chosen row's index matches the cache index, and "selected_node" stores that node's
        // id.
        assertEquals(AppHelper.loadNodesFromPrefs("nodes_cache").get(1).id, AppHelper.prefs.getString("selected_node", ""));
        assertEquals("当前节点：日本 01（Shadowsocks · jp1.nodes.example:8388）", a.binding.currentNodeText.getText().toString());

        // The manual node is saved directly, without the dialog; it then heads the list, prefixed
        // "[手动]" and marked "✓" as the selected node.
        MainActivity.saveManualNode(a, AppHelper.parseNodeLink("trojan://pw@mine.example:443#Mine"));
        a.binding.addNodeText.performClick();
        AlertDialog again = dialog("选择节点", list);
        assertEquals("[手动] Mine（Trojan · mine.example:443） ✓", shadowOf(again).getItems()[0].toString());
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button opens a second dialog listing only manual nodes; item 0 is the one
        // just saved.
        AlertDialog delete = dialog("删除手动节点", again);
        shadowOf(delete).clickOnItem(0);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, AppHelper.loadNodesFromPrefs("manual_nodes").size());
        // Deleting the selected manual node also clears "selected_node" to an empty string.
        assertEquals("", AppHelper.prefs.getString("selected_node", null));
        assertEquals("当前节点：未选择", a.binding.currentNodeText.getText().toString());
    }

    // Job 14: add one node: empty server refused; a pasted link fills the form, the spinner switches fields, save stores it.
    @Test
    public void addOneNode() throws Exception {
        MainActivity a = launch(false);
        a.binding.addNodeRow.performClick();
        AlertDialog first = dialog("添加单个节点", null);
        // Only field 4 (the password) is filled and the server is left empty, so saving must be
        // refused and store nothing.
        views(first.getWindow().getDecorView(), EditText.class).get(4).setText("secret");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast(a).equals("服务器和认证信息不能为空"));
        assertEquals(0, AppHelper.loadNodesFromPrefs("manual_nodes").size());

        a.binding.addNodeRow.performClick();
        AlertDialog d = dialog("添加单个节点", first);
        View root = d.getWindow().getDecorView();
        List<EditText> f = views(root, EditText.class); // link, name, host, port, password, cipher, sni, path
        List<Spinner> s = views(root, Spinner.class); // protocol, transport, security
        f.get(0).setText("vless://0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d@sg2.nodes.example:443?security=reality"
                + "&sni=www.sample.example&pbk=cHVibGljLWtleQ&sid=a1b2&type=ws&path=%2Fv#SG");
        // Focus moves from the link field to the name field; the asserts that follow expect the
        // link's host, user id, path and fragment name to be filled into the form by then.
        f.get(0).requestFocus();
        f.get(1).requestFocus();
        idle();
        assertEquals("SG", f.get(1).getText().toString());
        assertEquals("sg2.nodes.example", f.get(2).getText().toString());
        assertEquals("0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d", f.get(4).getText().toString());
        assertEquals("/v", f.get(7).getText().toString());
        // The protocol spinner shows position 2 for the vless link, and the transport spinner
        // shows position 1 for "type=ws".
        assertEquals(2, s.get(0).getSelectedItemPosition());
        assertEquals(1, s.get(1).getSelectedItemPosition());
        assertEquals(View.VISIBLE, s.get(1).getVisibility());

        // Position 1 of the protocol spinner is Shadowsocks; the 100 ms idle lets the spinner's
        // posted selection callback run before the fields are checked.
        s.get(0).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Shadowsocks 密码", f.get(4).getHint().toString());
        assertEquals(View.VISIBLE, f.get(5).getVisibility());
        assertEquals(View.GONE, f.get(6).getVisibility());
        assertEquals(View.GONE, s.get(1).getVisibility());

        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label shows the saved name, protocol label, host and port, matching the stored id in
        // "selected_node".
        waitFor(() -> toast(a).equals("节点已保存并选中"));
        List<ProxyNode> manual = AppHelper.loadNodesFromPrefs("manual_nodes");
        assertEquals(1, manual.size());
        assertEquals(ProxyProtocol.VLESS, manual.get(0).protocol);
        assertEquals("reality", manual.get(0).security);
        assertTrue(manual.get(0).manual);
        assertEquals(manual.get(0).id, AppHelper.prefs.getString("selected_node", ""));
        assertEquals("当前节点：SG（VLESS · sg2.nodes.example:443）", a.binding.currentNodeText.getText().toString());
    }

    // Job 17: update dialog at launch and on demand; the switch keeps "check_update".
    @Test
    public void updateCheck() throws Exception {
        // Passing true lets the update dialog appear at launch.
        MainActivity a = launch(true);
        AlertDialog atLaunch = dialog("发现新版本 v1.0.7", null);
        assertTrue(shadowOf(atLaunch).getMessage().toString().startsWith("当前版本：v1.0.5\n最新版本：v1.0.7\n\n修复已知问题"));
        atLaunch.dismiss();
        a.binding.guideRow.performClick();
        // Passing the launch dialog as `previous` makes the check wait for a new dialog opened by
        // the guide row, not the dismissed one.
        dialog("发现新版本 v1.0.7", atLaunch);

        assertTrue(a.binding.checkUpdateSwitch.isChecked());
        a.binding.checkUpdateSwitch.performClick();
        idle();
        // The read uses a default of true, so false proves the switch wrote the key.
        assertFalse(AppHelper.prefs.getBoolean("check_update", true));
        assertEquals("已关闭自动检测新版本", toast(a));
    }

    // Job 9 (data side): fetchAdConfig reads the ad config at the top level or under "data", and says no ad otherwise.
    @Test
    public void adConfigParsing() throws Exception {
        // Prefs are set up by hand because no activity is launched in this test.
        AppHelper.initPrefs(RuntimeEnvironment.getApplication());
        AdConfig ad = AppHelper.fetchAdConfig();
        assertEquals("https://apidata.sample.example/ad.png", ad.image);
        assertEquals("https://movies.example/promo", ad.link);
        assertEquals(76, ad.width);
        assertTrue(ad.closable);

        File dir = tmp.newFolder();
        // Routes StubServer's path for the ad config to ad.json in the temporary folder.
        Files.writeString(new File(dir, "routes.properties").toPath(), "apidata.sample.example/ad.php = ad.json\n");
        File json = new File(dir, "ad.json");
        StubServer.start(dir);
        // The JSON is rewritten after the server starts, and each later fetch returns the current
        // contents. Here the fields sit under "data" with the keys "show", "img" and "url", and
        // the asserts expect a width of 1000 to come back as 300, a missing height as 76 and a
        // "closable" of 0 as false.
        Files.writeString(json.toPath(), "{\"data\": {\"show\": \"true\", \"img\": \"https://i.example/a.png\","
                + " \"url\": \"https://l.example/\", \"width\": 1000, \"closable\": 0}}", StandardCharsets.UTF_8);
        ad = AppHelper.fetchAdConfig();
        assertEquals("https://i.example/a.png", ad.image);
        assertEquals("https://l.example/", ad.link);
        assertEquals(300, ad.width);
        assertEquals(76, ad.height);
        assertFalse(ad.closable);
        // An "enable" of 0, an "enable" of 1 with no image, and text that is not JSON each give
        // null.
        Files.writeString(json.toPath(), "{\"enable\": 0, \"image\": \"https://i.example/a.png\"}");
        assertNull(AppHelper.fetchAdConfig());
        Files.writeString(json.toPath(), "{\"enable\": 1}");
        assertNull(AppHelper.fetchAdConfig());
        Files.writeString(json.toPath(), "no json");
        assertNull(AppHelper.fetchAdConfig());
    }

    /**
     * Writes "check_update" to "duck_prefs" before the activity is built, so its startup sees the
     * value. It then waits until the launch fetch has cached all five nodes.
     */
    private static MainActivity launch(boolean checkUpdate) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("duck_prefs", 0).edit()
                .putBoolean("check_update", checkUpdate).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppHelper.loadNodesFromPrefs("nodes_cache").size() == 5);
        return a;
    }

    /**
     * Host of each cached node, in cache order.
     */
    private static List<String> hosts() {
        List<String> out = new ArrayList<>();
        AppHelper.loadNodesFromPrefs("nodes_cache").forEach(n -> out.add(n.host));
        return out;
    }

    /** The shown dialog with this title that is not `previous`. */
    private static AlertDialog dialog(String title, AlertDialog previous) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            found[0] = ShadowAlertDialog.getLatestAlertDialog();
            return found[0] != null && found[0] != previous && found[0].isShowing()
                    && title.equals(String.valueOf(shadowOf(found[0]).getTitle()));
        });
        assertNotSame(previous, found[0]);
        return found[0];
    }

    /** The app's toast overlay: the last TextView added to the content frame. */
    private static String toast(MainActivity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : "";
    }

    /**
     * Depth-first, parent before children, so list indices follow layout order; the root itself is
     * included when it matches. The index comments in `addOneNode` rely on this order.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Runs every task that is due on the paused main looper, such as callbacks posted from
     * background fetches.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The looper is idled before each check, so work posted from other threads can land. The
     * deadline is 15 s and checks are 50 ms apart; a condition that becomes true on the last pass
     * still succeeds, because it is tested before the deadline.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}

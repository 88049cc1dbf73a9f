/*
 * Holds the views of the main layout as final fields, set once through the constructor, so
 * MainActivity reads each one by field instead of looking it up by id. Nothing here inflates or
 * checks a view: whoever builds the binding must pass every argument in the declared order, and
 * getRoot hands back the top LinearLayout.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.materialswitch.MaterialSwitch;

/** View binding of the main layout (activity_main): the views MainActivity looks up, in its constructor order. */
public final class ActivityMainBinding {
    /**
     * The top view of activity_main, the one getRoot returns.
     */
    public final LinearLayout root;
    public final LinearLayout headerLayout;
    public final ImageButton floatButton;
    public final ImageView floatImage;
    public final FrameLayout floatLayout;
    public final LinearLayout addNodeRow;
    public final ImageButton closeButton;
    public final LinearLayout checkUpdateRow;
    public final LinearLayout guideRow;
    public final TextView refreshSubscriptionText;
    public final TextView nodeListText;
    public final ImageButton backButton;
    public final LinearLayout storageRow;
    public final ImageButton menuButton;
    public final LinearLayout downloadDirRow;
    public final TextView addNodeText;
    public final ImageButton refreshButton;
    public final LinearLayout subscriptionRow;
    public final TextView selectNodeText;
    public final LinearLayout copyPathRow;
    public final ImageButton searchButton;
    public final EditText searchInput;
    public final LinearLayout emptyLayout;
    public final LinearLayout homePage;
    public final ImageView homeTabIcon;
    public final ImageView settingsTabIcon;
    /**
     * This screen has its own WebView and progress bar, separate from the ones in PlainWebTab,
     * since each comes from its own layout.
     */
    public final ProgressBar webProgress;
    /**
     * Both engine choices sit in searchEngineGroup, so checking one through the group unchecks the
     * other; the choice can be read from either button's checked state or from the group's checked
     * id.
     */
    public final RadioButton baiduRadio;
    public final RadioButton googleRadio;
    public final RadioGroup searchEngineGroup;
    public final ScrollView settingsPage;
    public final RecyclerView siteList;
    /**
     * The pull-to-refresh wrapper of the site list: OnPlayingRunnable kind 5 sets it refreshing
     * before the site-list fetch thread starts, and ToastTask stops it when that fetch fails, so a
     * new fetch path has to clear it too or the spinner keeps turning.
     */
    public final SwipeRefreshLayout swipeRefresh;
    /**
     * MaterialSwitch is a CompoundButton, so calling setChecked from code also fires any attached
     * change listener, just as a tap would.
     */
    public final MaterialSwitch checkUpdateSwitch;
    public final MaterialSwitch vpnSwitch;
    public final FrameLayout homeTab;
    /**
     * Typed as plain View, so only View members are reachable through the two tab indicators
     * without a cast.
     */
    public final View homeTabIndicator;
    public final FrameLayout settingsTab;
    public final View settingsTabIndicator;
    public final LinearLayout webToolbar;
    public final TextView versionLabel;
    public final TextView currentNodeText;
    public final TextView currentVersionText;
    public final TextView downloadDirText;
    public final TextView homeTabLabel;
    public final TextView networkStatusText;
    public final TextView subscriptionText;
    public final TextView noticeText;
    public final TextView settingsTabLabel;
    public final TextView storagePermissionText;
    public final TextView titleText;
    public final TextView footerText;
    public final WebView webView;

    /**
     * Every argument is positional and many share a type (many TextViews, several LinearLayouts
     * and ImageButtons), so two swapped arguments of the same type still compile and bind the
     * wrong view; keep every call in the same order as this list.
     */
    public ActivityMainBinding(LinearLayout root,
            LinearLayout headerLayout,
            ImageButton floatButton,
            ImageView floatImage,
            FrameLayout floatLayout,
            LinearLayout addNodeRow,
            ImageButton closeButton,
            LinearLayout checkUpdateRow,
            LinearLayout guideRow,
            TextView refreshSubscriptionText,
            TextView nodeListText,
            ImageButton backButton,
            LinearLayout storageRow,
            ImageButton menuButton,
            LinearLayout downloadDirRow,
            TextView addNodeText,
            ImageButton refreshButton,
            LinearLayout subscriptionRow,
            TextView selectNodeText,
            LinearLayout copyPathRow,
            ImageButton searchButton,
            EditText searchInput,
            LinearLayout emptyLayout,
            LinearLayout homePage,
            ImageView homeTabIcon,
            ImageView settingsTabIcon,
            ProgressBar webProgress,
            RadioButton baiduRadio,
            RadioButton googleRadio,
            RadioGroup searchEngineGroup,
            ScrollView settingsPage,
            RecyclerView siteList,
            SwipeRefreshLayout swipeRefresh,
            MaterialSwitch checkUpdateSwitch,
            MaterialSwitch vpnSwitch,
            FrameLayout homeTab,
            View homeTabIndicator,
            FrameLayout settingsTab,
            View settingsTabIndicator,
            LinearLayout webToolbar,
            TextView versionLabel,
            TextView currentNodeText,
            TextView currentVersionText,
            TextView downloadDirText,
            TextView homeTabLabel,
            TextView networkStatusText,
            TextView subscriptionText,
            TextView noticeText,
            TextView settingsTabLabel,
            TextView storagePermissionText,
            TextView titleText,
            TextView footerText,
            WebView webView) {
        // Assignments only: no argument is checked, so a null passed here shows up later as a
        // NullPointerException where that field is first used.
        this.root = root;
        this.headerLayout = headerLayout;
        this.floatButton = floatButton;
        this.floatImage = floatImage;
        this.floatLayout = floatLayout;
        this.addNodeRow = addNodeRow;
        this.closeButton = closeButton;
        this.checkUpdateRow = checkUpdateRow;
        this.guideRow = guideRow;
        this.refreshSubscriptionText = refreshSubscriptionText;
        this.nodeListText = nodeListText;
        this.backButton = backButton;
        this.storageRow = storageRow;
        this.menuButton = menuButton;
        this.downloadDirRow = downloadDirRow;
        this.addNodeText = addNodeText;
        this.refreshButton = refreshButton;
        this.subscriptionRow = subscriptionRow;
        this.selectNodeText = selectNodeText;
        this.copyPathRow = copyPathRow;
        this.searchButton = searchButton;
        this.searchInput = searchInput;
        this.emptyLayout = emptyLayout;
        this.homePage = homePage;
        this.homeTabIcon = homeTabIcon;
        this.settingsTabIcon = settingsTabIcon;
        this.webProgress = webProgress;
        this.baiduRadio = baiduRadio;
        this.googleRadio = googleRadio;
        this.searchEngineGroup = searchEngineGroup;
        this.settingsPage = settingsPage;
        this.siteList = siteList;
        this.swipeRefresh = swipeRefresh;
        this.checkUpdateSwitch = checkUpdateSwitch;
        this.vpnSwitch = vpnSwitch;
        this.homeTab = homeTab;
        this.homeTabIndicator = homeTabIndicator;
        this.settingsTab = settingsTab;
        this.settingsTabIndicator = settingsTabIndicator;
        this.webToolbar = webToolbar;
        this.versionLabel = versionLabel;
        this.currentNodeText = currentNodeText;
        this.currentVersionText = currentVersionText;
        this.downloadDirText = downloadDirText;
        this.homeTabLabel = homeTabLabel;
        this.networkStatusText = networkStatusText;
        this.subscriptionText = subscriptionText;
        this.noticeText = noticeText;
        this.settingsTabLabel = settingsTabLabel;
        this.storagePermissionText = storagePermissionText;
        this.titleText = titleText;
        this.footerText = footerText;
        this.webView = webView;
    }

    /**
     * Returns the root the constructor received, with no fresh lookup.
     */
    public LinearLayout getRoot() {
        return root;
    }
}

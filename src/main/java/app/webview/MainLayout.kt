/*
 * Looks up the main screen's views from the activity once, when the object is built, and exposes
 * them as fields for other code to drive. It applies window behaviour: light or dark system-bar
 * icons chosen from config or colour luminance, and spacer views sized from the insets. The bottom
 * navigation is hidden while the keyboard is up, and offline mode swaps the WebView cache mode
 * while remembering the mode used online. Toolbar title and icon updates are gated by config
 * flags, and snackbars anchor above whichever bar is visible. Companion helpers map a text token
 * to an icon and measure a case-insensitive common prefix.
 */
package app.webview

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import quamenix.noorzendegi.ir.MainActivity
import quamenix.noorzendegi.ir.R

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

/**
 * Build only after the activity's content view is set: each non-null field is filled by
 * findViewById at construction, so a missing view fails here rather than later.
 */
class MainLayout(
    @JvmField
    val activity: MainActivity,
    @JvmField
    val config: AppConfig
) {
    @JvmField
    val drawerLayout: DrawerLayout = activity.findViewById(R.id.drawerLayout)
    @JvmField
    val webView: WebView = activity.findViewById(R.id.webView)
    @JvmField
    val swipeRefresh: SwipeRefreshLayout = activity.findViewById(R.id.swipeRefresh)
    val webContainer: FrameLayout = activity.findViewById(R.id.webContainer)
    @JvmField
    val paddedContainer: LinearLayout = activity.findViewById(R.id.paddedContainer)
    @JvmField
    val topInsetView: View = activity.findViewById(R.id.topInset)
    val bottomInsetView: View = activity.findViewById(R.id.bottomInset)
    @JvmField
    val toolbar: MaterialToolbar = activity.findViewById(R.id.toolbar)
    @JvmField
    val progressBar: LinearProgressIndicator = activity.findViewById(R.id.progressBar)
    val snackbarHost: FrameLayout = activity.findViewById(R.id.snackbarHost)
    @JvmField
    val errorView: View = activity.findViewById(R.id.errorView)
    @JvmField
    val logoImage: ImageView = activity.findViewById(R.id.logoImage)
    @JvmField
    val titleText: TextView = activity.findViewById(R.id.titleText)
    @JvmField
    val subtitleText: TextView = activity.findViewById(R.id.subtitleText)
    @JvmField
    val retryButton: MaterialButton = activity.findViewById(R.id.retryButton)
    @JvmField
    val backButton: MaterialButton = activity.findViewById(R.id.backButton)
    val emptyText: TextView = activity.findViewById(R.id.emptyText)
    @JvmField
    val bottomNav: BottomNavigationView = activity.findViewById(R.id.bottomNav)
    @JvmField
    val navigationView: NavigationView = activity.findViewById(R.id.navigationView)
    @JvmField
    val overlayContainer: FrameLayout = activity.findViewById(R.id.overlayContainer)
    val secondaryAnchor: FrameLayout = activity.findViewById(R.id.mainContainer)
    @JvmField
    val floatingContainer: FrameLayout = activity.findViewById(R.id.floatingContainer)
    @JvmField
    val brandImage: ImageView = activity.findViewById(R.id.brandImage)
    @JvmField
    val loadingSpinner: CircularProgressIndicator = activity.findViewById(R.id.loadingSpinner)
    val errorContainer: View = activity.findViewById(R.id.errorContainer)
    val errorSubtitle: TextView = activity.findViewById(R.id.errorSubtitle)
    @JvmField
    val splashText: TextView = activity.findViewById(R.id.splashText)
    @JvmField
    val splashContent: View = activity.findViewById(R.id.splashContent)

    /**
     * Insertion-ordered, so iteration follows the order in which entries were put in.
     */
    @JvmField
    val bottomNavItems = LinkedHashMap<Int, NavItem>()
    @JvmField
    val canScrollUp = AtomicBoolean(false)
    /**
     * Only when this is true does applyWindowInsets change the bottom navigation's visibility;
     * otherwise that view is left as it is.
     */
    @JvmField
    var bottomNavEnabled = false
    /**
     * Last keyboard state seen, so the bottom navigation is toggled only when the keyboard opens
     * or closes, not on every inset pass.
     */
    private var keyboardWasVisible = false

    /**
     * Sets whether the system bars use dark icons. A light status bar is taken from config when
     * content draws under it; otherwise it follows the top-bar colour.
     */
    fun applySystemBarStyle() {
        val useLightStatus = if (config.drawUnderStatusBar) {
            config.statusBarLight
        } else {
            val statusColor = activity.getColor(R.color.topBarBackground)
            // A colour counts as light only if it is not fully transparent and its luminance is
            // above one half. Opaque white has luminance 1.0, giving true and so dark icons; any
            // colour with zero alpha gives false.
            Color.alpha(statusColor) > 0 && ColorUtils.calculateLuminance(statusColor) > 0.5
        }
        val navColor = activity.getColor(R.color.bottomNavBackground)
        val useLightNav = Color.alpha(navColor) > 0 && ColorUtils.calculateLuminance(navColor) > 0.5
        val controller = WindowInsetsControllerCompat(
            activity.window,
            activity.window.decorView
        )
        controller.isAppearanceLightStatusBars = useLightStatus
        controller.isAppearanceLightNavigationBars = useLightNav
    }

    /**
     * Prefers the root window's current insets over the passed ones, falling back to them when the
     * view is not attached.
     */
    fun applyWindowInsets(insets: WindowInsetsCompat) {
        val view = ViewCompat.getRootWindowInsets(webContainer) ?: insets
        val systemBars = view.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        val keyboard = view.getInsets(WindowInsetsCompat.Type.ime())
        // The keyboard counts as visible only when its inset goes past the system-bar inset, so a
        // zero or small IME inset reads as hidden.
        val keyboardVisible = keyboard.bottom > systemBars.bottom
        // The bottom spacer takes the larger of the two insets. With a 48 px navigation bar and an
        // 800 px keyboard it becomes 800; once the keyboard closes, the IME inset of 0 leaves it
        // at 48.
        val imeBottom = max(systemBars.bottom, keyboard.bottom)
        // When content draws under the status bar, the top spacer gets zero height and is hidden.
        val statusBar = if (config.drawUnderStatusBar) 0 else systemBars.top
        topInsetView.visibility = if (statusBar > 0) View.VISIBLE else View.GONE
        topInsetView.updateLayoutParams { height = statusBar }
        bottomInsetView.updateLayoutParams { height = imeBottom }
        paddedContainer.setPadding(systemBars.left, 0, systemBars.right, 0)

        // The remembered state is updated even while the bottom navigation is disabled, so
        // enabling it later does not replay an old transition.
        if (keyboardVisible != keyboardWasVisible) {
            keyboardWasVisible = keyboardVisible
            if (bottomNavEnabled) {
                bottomNav.visibility = if (keyboardVisible) View.GONE else View.VISIBLE
            }
        }

    }

    fun openDrawer() = drawerLayout.openDrawer(Gravity.START)
    /**
     * Closes only when the drawer is enabled in config; openDrawer has no such check.
     */
    fun closeDrawer() {
        if (config.navDrawerEnabled) {
            drawerLayout.closeDrawer(Gravity.START)
        }
    }

    fun isErrorVisible(): Boolean = errorView.visibility == View.VISIBLE

    fun hasOpenOverlay(): Boolean = floatingContainer.visibility == View.VISIBLE

    /** The cache mode the settings chose, put back when the network returns. */
    private var onlineCacheMode: Int? = null

    /**
     * Turning offline on serves cached pages before the network and shows the empty-text view;
     * turning it off restores the remembered mode and hides that view.
     */
    fun setOfflineMode(on: Boolean) {
        // The first call captures the settings' mode before it is changed. Later calls reuse that
        // stored value, so switching offline on twice never records the offline mode as the online
        // one.
        val onlineMode = onlineCacheMode ?: webView.settings.cacheMode
        onlineCacheMode = onlineMode
        webView.settings.cacheMode = if (on) WebSettings.LOAD_CACHE_ELSE_NETWORK else onlineMode
        setEmptyTextVisible(on)
    }

    fun setEmptyTextVisible(visible: Boolean) {
        emptyText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The page title replaces the toolbar title only when the toolbar and live titles are enabled
     * and no fixed title is configured.
     */
    fun updateTitle(title: String) {
        if (config.toolbarEnabled && config.liveToolbarTitle &&
            (config.staticToolbarTitle.isNullOrBlank())
        ) {
            toolbar.title = title
        }
    }

    /**
     * The forward action's visibility is updated whenever the toolbar is enabled, even when the
     * back setting is off.
     */
    fun updateNavigationIcon(hasDrawerMenu: Boolean, hasActionMenu: Boolean) {
        if (!config.toolbarEnabled) return
        toolbar.menu.findItem(R.id.nav_forward)?.isVisible = hasActionMenu
        if (!config.showBack) return
        // The drawer menu icon takes priority over home; with neither, the icon is null and the
        // toolbar's navigation icon is cleared.
        val iconRes = if (hasDrawerMenu) R.drawable.round_menu_24
        else if (config.showHome) R.drawable.round_home_24
        else null
        val drawable = iconRes?.let { activity.getDrawable(it) }?.apply {
            setTint(activity.getColor(R.color.topBarContent))
        }
        toolbar.navigationIcon = drawable
    }
    /**
     * The action is attached only when both a label and a callback are given; otherwise the
     * snackbar shows just the message.
     */
    fun showSnackbar(message: String, actionLabel: String?, action: (() -> Unit)?) {
        val snackbar = Snackbar.make(snackbarHost, message, Snackbar.LENGTH_LONG)
        if (actionLabel != null && action != null) {
            snackbar.setAction(actionLabel) { action.invoke() }
        }
        when {
            // The first matching branch wins, so a visible bottom navigation is preferred; if
            // neither view is visible, no anchor is set.
            bottomNav.visibility == View.VISIBLE -> snackbar.setAnchorView(bottomNav)
            secondaryAnchor.visibility == View.VISIBLE ->
                snackbar.setAnchorView(secondaryAnchor)
        }
        snackbar.show()
    }
    companion object {
        /**
         * Lowercases and trims the token, then matches it against English and listed non-Latin
         * keywords. Several synonyms share one icon, and null, blank or unknown tokens fall back
         * to the category icon.
         */
        @JvmStatic
        fun iconResourceFor(token: String?): Int {
            val key = token?.lowercase()?.trim()
            return when (key) {
                "home", "خانه" -> R.drawable.t_layout_home
                "search", "جستجو" -> R.drawable.t_search
                "favorite", "heart", "علاقه" -> R.drawable.t_heart
                "wishlist" -> R.drawable.t_heart
                "cart", "basket", "سبد" -> R.drawable.t_basket
                "profile", "account", "user", "حساب" -> R.drawable.t_user
                "phone", "call", "تماس" -> R.drawable.t_phone
                "contact" -> R.drawable.t_phone
                else -> R.drawable.t_category
            }
        }
        /**
         * Counts leading characters that match ignoring case, stepping back one when the count
         * would end between the halves of a surrogate pair. For an emoji pair whose high
         * surrogates match but whose low surrogates differ after "a", the loop stops at 2 and the
         * result is 1.
         */
        @JvmStatic
        fun String.commonPrefixLength(other: String): Int {
            val max = min(length, other.length)
            var i = 0
            // Bounded by the shorter length, so an empty string on either side gives 0.
            while (i < max && this[i].equals(other[i], ignoreCase = true)) {
                i++
            }

            // Fix incorrect index if in the middle of surrogate pair
            val fixedIndex = when {
                ((i - 1) in 0..(length - 2) && this[i - 1].isHighSurrogate() && this[i].isLowSurrogate()) ||
                    ((i - 1) in 0..(other.length - 2) && other[i - 1].isHighSurrogate() && other[i].isLowSurrogate()) -> i - 1
                else -> i
            }

            // The subsequence length equals fixedIndex, so this returns that adjusted count.
            return this.subSequence(0, fixedIndex).toString().length
        }
    }

}

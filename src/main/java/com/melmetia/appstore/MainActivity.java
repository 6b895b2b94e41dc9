/*
 * Runs the store's single screen: four tabs list store entries in a RecyclerView, and the same
 * activity also handles theming, language, downloads, APK installs, uninstalls, a self-update
 * dialog and TV remote navigation. The lists in apps and archivedApps, together with currentTab
 * and searchQuery, all flow into refreshTexts, which filters them and submits the result to the
 * adapter. Work such as loading, downloading and checking for updates runs in coroutines launched
 * on the lifecycle scope with this activity passed in. APK files that wait on a permission or an
 * uninstall are kept in the pending* fields, saved across recreation, and retried in onResume.
 * onCreate must bind every view before applyTheme, refreshTexts or loadApps runs, because those
 * methods use the views without null checks.
 */
package com.melmetia.appstore;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import coil.ComponentRegistry;
import coil.ImageLoader;
import coil.decode.Decoder;
import coil.decode.SvgDecoder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;



import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import app.store.ToolbarClickListener;
import app.store.ListCommitCallback;
import app.store.PackageChangeReceiver;
import app.store.PermissionRetryAction;
import app.store.PullToRefreshListener;
import app.store.SearchWatcher;
import app.store.ApkStorage;
import app.store.AppActionHandler;
import app.store.AppDownloadCoroutine;
import app.store.AppListAdapter;
import app.store.AppRepositoryKt;
import app.store.AppTheme;
import app.store.ArchiveDownloadCoroutine;
import app.store.ArchiveRefreshLoop;
import app.store.CacheSource;
import app.store.CheckUpdatesCoroutine;
import app.store.ClearCacheTask;
import app.store.ClearStaleDownload;
import app.store.DialogButtonListener;
import app.store.DialogDismissListener;
import app.store.DialogShowListener;
import app.store.DowngradeConfirmListener;
import app.store.InstallState;
import app.store.Failed;
import app.store.ControlFocusStyleListener;
import app.store.Idle;
import app.store.IdleState;
import app.store.ImmediateCleanupContinuation;
import app.store.InstallCleanupContinuation;
import app.store.InstallCleanupKt;
import app.store.LoadAppsCoroutine;
import app.store.LoadArchiveCoroutine;
import app.store.NeedsPermission;
import app.store.Section;
import app.store.SelfUpdateInfo;
import app.store.SyncTask;
import app.store.StoreApp;
import app.store.InstallStatus;

/**
 * Every field is public, and the listener and coroutine classes are constructed with this
 * activity, so state can be reached from outside the class as well as through these methods.
 */
public final class MainActivity extends AppCompatActivity {

    /**
     * Starts as an immutable empty list and is later replaced as a whole, never edited in place.
     * refreshTexts shows only its non-archived entries, and onResume swaps it for a copy with
     * installed versions attached whenever it is non-empty.
     */
    public List<StoreApp> apps = Collections.emptyList();
    /**
     * NONE means nothing has been loaded for the non-archive tabs yet; refreshTexts then shows the
     * no-saved-data empty message instead of the no-apps one.
     */
    public CacheSource loadState = CacheSource.NONE;
    /**
     * Backs the archive tab and is shown without the hasArchive filter; while it is empty,
     * switchTab asks loadArchive for the full-screen loading view.
     */
    public List<StoreApp> archivedApps = Collections.emptyList();
    public Section currentTab = Section.DISCOVER;
    public String searchQuery = "";
    public AppTheme currentTheme = AppTheme.OBSIDIAN;
    /**
     * Shared busy flag for loadApps and loadArchive: while it is true, both return at once, so at
     * most one of the two loads runs at a time.
     */
    public boolean isRefreshing;
    public boolean archiveOffline;
    public boolean selfUpdateFlag;
    public ImageLoader imageLoader;
    /**
     * Holds the loop started in onResume. It is cancelled in onPause and before each restart, so
     * at most one loop runs and only while the activity is resumed.
     */
    public Job archiveRefreshJob;
    public Job selfUpdateJob;
    /**
     * Set when installFile finds the install permission missing; onResume retries the install once
     * the permission is present and clears the field first, so the retry happens only once.
     */
    public File pendingInstallFile;
    /**
     * Works as a pair with pendingArchivePackage: onResume acts only when both are non-null, and a
     * failed or cancelled uninstall result clears both.
     */
    public File pendingArchiveFile;
    public String pendingArchivePackage;
    /**
     * Set by installApkFile when the install permission is missing, so the whole validation runs
     * again in onResume rather than going straight to installFile.
     */
    public File pendingPermissionFile;
    /**
     * Only one retry action is kept: a newer storage request overwrites an older one, and the
     * result handler clears it before running it.
     */
    public Function0 storageCallback;
    public ObjectAnimator rotationAnimator;

    public SelfUpdateInfo selfUpdateInfo;
    /**
     * While true, checkForUpdates does nothing, the top progress bar stays visible, and
     * refreshTexts leaves the check button's label alone.
     */
    public boolean isCheckingUpdates;
    /**
     * Kept so that showSelfUpdateDialog can refuse to stack a second dialog while this one is
     * still showing.
     */
    public AlertDialog selfUpdateDialog;
    /**
     * Insertion-ordered map from app id to its non-idle download state. An idle state removes the
     * entry, and the adapter always receives a copy rather than this map.
     */
    public final LinkedHashMap<String, InstallState> pendingDownloads = new LinkedHashMap<>();
    /**
     * One job per app id. Both download starters share this map, so an app with an active job of
     * either kind cannot start another one; finished jobs stay here until they are replaced.
     */
    public final LinkedHashMap<String, Job> downloadJobs = new LinkedHashMap<>();
    /**
     * Registered in onCreate for package add, replace and remove broadcasts and unregistered in
     * onDestroy.
     */
    public final PackageChangeReceiver packageReceiver = new PackageChangeReceiver(this);

    // Views
    public LinearLayout rootContainer, layoutTopBar;
    public TextView tvStoreTitle, tvStoreSubtitle, tvStoreVersion, btnCheckUpdates, tvSelfUpdateTitle, tvSelfUpdateSub, btnSelfUpdate, tvLoading, tvEmptyTitle, tvEmptySub;
    public ImageButton btnRefresh, btnSearchToggle, btnClearSearch;
    public EditText etSearch;
    public LinearLayout layoutSearchBox, layoutLoading, layoutEmpty, bannerSelfUpdate;
    public ProgressBar progressTopBar;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView rvApps;
    public AppListAdapter adapter;
    public View layoutAppearance, viewThemeSwatch, bottomDivider;
    public LinearLayout layoutThemeDropdown, layoutLangRow, layoutUpdatesCard, layoutPermissionCard, layoutBottomNav;
    public TextView tvThemeSelected, tvThemeModeHint, btnLangToggle, btnGrantPermission;
    public ImageView ivSearchIcon, ivNavDiscover, ivNavInstalled, ivNavArchive, ivNavThemes;
    public LinearLayout navDiscover, navInstalled, navArchive, navThemes;
    public TextView tvNavDiscover, tvNavInstalled, tvNavArchive, tvNavThemes;
    public TextView tvLanguageHeader, tvUpdatesHeader, tvUpdatesTitle, tvUpdatesSub;
    public TextView tvPermissionHeader, tvPermissionTitle, tvPermissionBadge, tvPermissionSub;
    public TextView tvAppearanceTitle, tvAppearanceSub, tvLangLabel;
    public ImageView ivThemeDropdownArrow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Pending files are restored before anything else so that the first onResume after
        // recreation can retry them; restorePendingFile drops any saved path that fails its
        // checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pendingInstallFile = restorePendingFile(savedInstanceState, this, "pendingInstallApk");
        pendingArchiveFile = restorePendingFile(savedInstanceState, this, "pendingArchiveInstallFile");
        // The package name is restored without checks, but onResume still needs pendingArchiveFile
        // to be non-null before it uses the name.
        pendingArchivePackage = savedInstanceState != null ? savedInstanceState.getString("pendingArchiveInstallPackage") : null;
        pendingPermissionFile = restorePendingFile(savedInstanceState, this, "pendingArchivePermissionFile");

        // The decoder list holds only the SVG decoder factory; no interceptors, mappers, keyers or
        // fetchers are registered. The decoder list is copied with toList before its entries go to
        // the registry builder, and the built result is stored in imageLoader.
        ImageLoader.Builder loaderBuilder = new ImageLoader.Builder(this);
        ArrayList decoders = new ArrayList<>();
        decoders.add(new SvgDecoder.Factory());
        ComponentRegistry.Builder components = new ComponentRegistry.Builder();
        for (Object decoder : CollectionsKt.toList(decoders)) components.add((Decoder.Factory) decoder);
        loaderBuilder.components(components.build());
        loaderBuilder.crossfade(true);
        imageLoader = loaderBuilder.build();

        // Restore theme
        String savedThemeId = getSharedPreferences("store_prefs", MODE_PRIVATE)
                .getString("store_theme", AppTheme.OBSIDIAN.id);

        // The theme is stored by id in "store_prefs", a different preferences file from the
        // language setting. An unknown or missing id ends the loop with no match, so the theme
        // falls back to OBSIDIAN.
        AppTheme matched = null;
        for (AppTheme theme : AppTheme.values()) {
            if (theme.id.equals(savedThemeId)) {
                matched = theme;
                break;
            }
        }
        this.currentTheme = matched == null ? AppTheme.OBSIDIAN : matched;

        // Bind views
        rootContainer      = findViewById(R.id.rootContainer);
        // Every view field is bound here, before any method that styles or fills them is called; a
        // missing id in the layout would make later calls throw.
        layoutTopBar       = findViewById(R.id.layoutTopBar);
        tvStoreTitle       = findViewById(R.id.tvStoreTitle);
        tvStoreSubtitle    = findViewById(R.id.tvStoreSubtitle);
        btnSearchToggle    = findViewById(R.id.btnSearchToggle);
        layoutSearchBox    = findViewById(R.id.layoutSearchBox);
        ivSearchIcon       = findViewById(R.id.ivSearchIcon);
        tvStoreVersion     = findViewById(R.id.tvStoreVersion);
        btnRefresh         = findViewById(R.id.btnRefresh);
        progressTopBar     = findViewById(R.id.progressTopBar);
        bannerSelfUpdate   = findViewById(R.id.bannerSelfUpdate);
        tvSelfUpdateTitle  = findViewById(R.id.tvSelfUpdateTitle);
        tvSelfUpdateSub    = findViewById(R.id.tvSelfUpdateSub);
        btnSelfUpdate      = findViewById(R.id.btnSelfUpdate);
        etSearch           = findViewById(R.id.etSearch);
        btnClearSearch     = findViewById(R.id.btnClearSearch);
        swipeRefresh       = findViewById(R.id.swipeRefresh);
        rvApps             = findViewById(R.id.rvApps);
        layoutLoading      = findViewById(R.id.layoutLoading);
        tvLoading          = findViewById(R.id.tvLoading);
        layoutEmpty        = findViewById(R.id.layoutEmpty);
        tvEmptyTitle       = findViewById(R.id.tvEmptyTitle);
        tvEmptySub         = findViewById(R.id.tvEmptySub);
        layoutAppearance   = findViewById(R.id.layoutAppearance);
        tvAppearanceTitle  = findViewById(R.id.tvAppearanceTitle);
        tvAppearanceSub    = findViewById(R.id.tvAppearanceSub);
        layoutThemeDropdown= findViewById(R.id.layoutThemeDropdown);
        viewThemeSwatch    = findViewById(R.id.viewThemeSwatch);
        tvThemeSelected    = findViewById(R.id.tvThemeSelected);
        tvThemeModeHint    = findViewById(R.id.tvThemeModeHint);
        ivThemeDropdownArrow = findViewById(R.id.ivThemeDropdownArrow);
        tvLanguageHeader   = findViewById(R.id.tvLanguageHeader);
        tvUpdatesHeader    = findViewById(R.id.tvUpdatesHeader);
        layoutUpdatesCard  = findViewById(R.id.layoutUpdatesCard);
        tvUpdatesTitle     = findViewById(R.id.tvUpdatesTitle);
        tvUpdatesSub       = findViewById(R.id.tvUpdatesSub);
        btnCheckUpdates    = findViewById(R.id.btnCheckUpdates);
        layoutLangRow      = findViewById(R.id.layoutLangRow);
        tvLangLabel        = findViewById(R.id.tvLangLabel);
        btnLangToggle      = findViewById(R.id.btnLangToggle);
        tvPermissionHeader = findViewById(R.id.tvPermissionHeader);
        layoutPermissionCard = findViewById(R.id.layoutPermissionCard);
        tvPermissionTitle  = findViewById(R.id.tvPermissionTitle);
        tvPermissionBadge  = findViewById(R.id.tvPermissionBadge);
        tvPermissionSub    = findViewById(R.id.tvPermissionSub);
        btnGrantPermission = findViewById(R.id.btnGrantPermission);
        bottomDivider      = findViewById(R.id.bottomDivider);
        layoutBottomNav    = findViewById(R.id.layoutBottomNav);
        navDiscover        = findViewById(R.id.navDiscover);
        ivNavDiscover      = findViewById(R.id.ivNavDiscover);
        tvNavDiscover      = findViewById(R.id.tvNavDiscover);
        navInstalled       = findViewById(R.id.navInstalled);
        ivNavInstalled     = findViewById(R.id.ivNavInstalled);
        tvNavInstalled     = findViewById(R.id.tvNavInstalled);
        navArchive         = findViewById(R.id.navArchive);
        ivNavArchive       = findViewById(R.id.ivNavArchive);
        tvNavArchive       = findViewById(R.id.tvNavArchive);
        navThemes          = findViewById(R.id.navThemes);
        ivNavThemes        = findViewById(R.id.ivNavThemes);
        tvNavThemes        = findViewById(R.id.tvNavThemes);

        tvStoreVersion.setText("v1.6.7");

        // The three handlers differ only by their integer argument. The adapter receives all three
        // at construction, and its language and theme are set after construction.
        adapter = new AppListAdapter(new AppActionHandler(this, 0), new AppActionHandler(this, 1), new AppActionHandler(this, 2));
        // The language is resolved the same way throughout this class: a stored "en" or "vi" wins,
        // and anything else falls back to the device locale. For example, with nothing stored and
        // a "vi_VN" device, the result is "vi"; with "fr" stored, it is "en".
        String lang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(lang) && !"vi".equals(lang)) {
            lang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(lang);
        // The adapter is only notified when the flag actually changes, which avoids a full rebind
        // on every start.
        if (adapter.vietnamese != isVi) {
            adapter.vietnamese = isVi;
            adapter.notifyDataSetChanged();
        }

        // Layout by width in dp. A non-TV screen under 720 gets a single-column list. Wider non-TV
        // screens get a 2-span grid. TV gets 2, 3 or 4 spans: for example, width 1300 gives 3
        // spans, and width 1600 or more gives 4.
        boolean tvMode = isTvMode();
        int widthDp = getResources().getConfiguration().screenWidthDp;
        LinearLayoutManager layoutManager;
        if (!tvMode && widthDp < 720) {
            layoutManager = new LinearLayoutManager(this);
        } else {
            int spanCount = tvMode ? (widthDp >= 1600 ? 4 : (widthDp >= 1200 ? 3 : 2)) : 2;
            layoutManager = new GridLayoutManager(this, spanCount);
        }
        rvApps.setLayoutManager(layoutManager);

        if (tvMode) {
            // Converts 24 dp to pixels for the side padding; at density 2.0 this is 48 px. Top and
            // bottom padding are kept as they were.
            int sidePadding = (int) (24 * getResources().getDisplayMetrics().density);
            rvApps.setPadding(sidePadding, rvApps.getPaddingTop(), sidePadding, rvApps.getPaddingBottom());
            for (ImageButton accessoryBtn : Arrays.asList(btnSearchToggle, btnRefresh)) {
                accessoryBtn.setFocusable(true);
                accessoryBtn.setFocusableInTouchMode(false);
            }
        }

        // With no item animator, list submissions and state updates redraw rows without change
        // animations.
        rvApps.setItemAnimator(null);
        rvApps.setAdapter(adapter);

        // The four nav items form a focus ring. Left from index 0 goes to (4 + -1) % 4 = 3, the
        // last item, and right from index 3 goes to (3 + 1) % 4 = 0, the first.
        List<LinearLayout> navContainers = Arrays.asList(navDiscover, navInstalled, navArchive, navThemes);
        boolean tvLayout = isTvMode();
        int idx = 0;
        for (LinearLayout v : navContainers) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(false);
            v.setNextFocusLeftId(navContainers.get((navContainers.size() + (idx - 1)) % navContainers.size()).getId());
            v.setNextFocusRightId(navContainers.get((idx + 1) % navContainers.size()).getId());
            v.setOnFocusChangeListener(new ControlFocusStyleListener(this, 0));
            idx++;
        }

        // Touch-mode focus is switched off on these controls, so a tap acts as a click at once
        // instead of first taking focus; the listener with code 1 restyles them when remote focus
        // moves.
        tvStoreVersion.setFocusable(true);
        tvStoreVersion.setFocusableInTouchMode(false);
        for (View control : Arrays.<View>asList(btnSearchToggle, btnRefresh, tvStoreVersion, btnSelfUpdate, layoutThemeDropdown, btnLangToggle, btnCheckUpdates, btnGrantPermission)) {
            control.setFocusableInTouchMode(false);
            control.setOnFocusChangeListener(new ControlFocusStyleListener(this, 1));
        }

        // TV mode: taller bottom bar with larger icons and labels
        if (tvLayout) {
            // On TV the bottom bar becomes 84 dp tall with 26 dp icons. The label is assumed to be
            // child index 1; if that child is not a TextView, the item keeps its default text
            // size.
            ViewGroup.LayoutParams navParams = layoutBottomNav.getLayoutParams();
            navParams.height = (int) (84 * getResources().getDisplayMetrics().density);
            layoutBottomNav.setLayoutParams(navParams);
            for (LinearLayout nav : navContainers) {
                int iconId;
                if (nav == navDiscover) {
                    iconId = R.id.ivNavDiscover;
                } else if (nav == navInstalled) {
                    iconId = R.id.ivNavInstalled;
                } else {
                    iconId = nav == navArchive ? R.id.ivNavArchive : R.id.ivNavThemes;
                }
                ImageView icon = nav.findViewById(iconId);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = (int) (icon.getResources().getDisplayMetrics().density * 26);
                lp.height = (int) (26 * icon.getResources().getDisplayMetrics().density);
                icon.setLayoutParams(lp);
                View child = nav.getChildAt(1);
                TextView label = child instanceof TextView ? (TextView) child : null;
                if (label == null) {
                    continue;
                }
                label.setTextSize(15f);
            }

            for (ImageButton navBtn : Arrays.asList(btnSearchToggle, btnRefresh)) {
                navBtn.setFocusable(true);
                navBtn.setFocusableInTouchMode(false);
            }
        }

        // Initial nav styling before any theme is applied; applyTheme repeats these same calls
        // with the theme colors.
        styleNavItem(navDiscover, currentTab == Section.DISCOVER);
        styleNavItem(navInstalled, currentTab == Section.INSTALLED);
        styleNavItem(navArchive, currentTab == Section.ARCHIVE);
        styleNavItem(navThemes, currentTab == Section.THEMES);

        // Both the pull-to-refresh gesture and the buttons below are wired to small listener
        // objects that hold this activity; each ToolbarClickListener differs only by its integer
        // code.
        swipeRefresh.setOnRefreshListener(new PullToRefreshListener(this));

        btnRefresh.setOnClickListener(new ToolbarClickListener(this, 4));
        tvStoreVersion.setOnClickListener(new ToolbarClickListener(this, 5));
        btnCheckUpdates.setOnClickListener(new ToolbarClickListener(this, 6));
        btnSearchToggle.setOnClickListener(new ToolbarClickListener(this, 7));
        btnLangToggle.setOnClickListener(new ToolbarClickListener(this, 8));
        layoutThemeDropdown.setOnClickListener(new ToolbarClickListener(this, 9));
        btnGrantPermission.setOnClickListener(new ToolbarClickListener(this, 10));
        navDiscover.setOnClickListener(new ToolbarClickListener(this, 11));
        navInstalled.setOnClickListener(new ToolbarClickListener(this, 12));
        navArchive.setOnClickListener(new ToolbarClickListener(this, 0));
        navThemes.setOnClickListener(new ToolbarClickListener(this, 1));

        etSearch.addTextChangedListener(new SearchWatcher(this));

        btnClearSearch.setOnClickListener(new ToolbarClickListener(this, 2));
        btnSelfUpdate.setOnClickListener(new ToolbarClickListener(this, 3));

        // Package broadcasts carry a "package:" data URI, so the filter needs the data scheme or
        // none of the three actions would match.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        ContextCompat.registerReceiver(this, packageReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

        // Cleanup runs on the IO dispatcher at startup so that file work stays off the main
        // thread.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new ImmediateCleanupContinuation(this, null));

        // The storage prompt appears at most once per install. The "storageAsked" flag is written
        // before the request, so a denial is not asked again on the next launch; later downloads
        // still ask through requestStoragePermission.
        if (ApkStorage.needsStoragePermission(this) && !getPreferences(MODE_PRIVATE).getBoolean("storageAsked", false)) {
            getPreferences(MODE_PRIVATE).edit().putBoolean("storageAsked", true).apply();
            requestStoragePermission(new PermissionRetryAction(2, this));
        }

        // The order matters: colors first, then texts and list filtering, then the first load,
        // which shows the full-screen loading view.
        applyTheme(currentTheme);
        refreshTexts();
        loadApps(true, false);
    }

    /**
     * Restyles every themed view from scratch, so it is safe to call repeatedly. switchTab calls
     * it because the nav item colors depend on currentTab as well as on the theme.
     */
    public final void applyTheme(AppTheme theme) {
        this.currentTheme = theme;
        float density = getResources().getDisplayMetrics().density;
        String lang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(lang) && !"vi".equals(lang)) {
            lang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(lang);

        getWindow().setStatusBarColor(theme.background);
        getWindow().setNavigationBarColor(theme.surface);

        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        // Light themes get dark system bar icons and dark themes get light ones, both taken from
        // theme.isDark.
        boolean isLight = !theme.isDark;
        insetsController.setAppearanceLightStatusBars(isLight);
        insetsController.setAppearanceLightNavigationBars(isLight);

        rootContainer.setBackgroundColor(theme.background);
        layoutTopBar.setBackgroundColor(theme.background);
        tvStoreTitle.setTextColor(theme.textPrimary);
        tvStoreSubtitle.setTextColor(theme.textSecondary);
        btnSearchToggle.setColorFilter(theme.textPrimary);
        btnRefresh.setColorFilter(theme.textPrimary);

        // A radius of 999 is far larger than the view's height, which gives a fully rounded pill;
        // a null stroke with width 0 leaves it without a border.
        tvStoreVersion.setBackground(AppTheme.createBackground(theme.accent, null, 999f, 0f, density));
        tvStoreVersion.setTextColor(theme.onAccent);

        layoutSearchBox.setBackground(AppTheme.createBackground(theme.surface, theme.border, 12f, 1f, density));
        ivSearchIcon.setColorFilter(theme.textMuted);
        etSearch.setTextColor(theme.textPrimary);
        etSearch.setHintTextColor(theme.textMuted);
        btnClearSearch.setColorFilter(theme.textSecondary);

        tvLoading.setTextColor(theme.textSecondary);
        tvEmptyTitle.setTextColor(theme.textPrimary);
        tvEmptySub.setTextColor(theme.textSecondary);

        swipeRefresh.setColorSchemeColors(theme.accent, theme.textPrimary);
        swipeRefresh.setProgressBackgroundColorSchemeColor(theme.surfaceFocused);

        bottomDivider.setBackgroundColor(theme.border);
        layoutBottomNav.setBackgroundColor(theme.surface);

        styleNavItem(navDiscover, currentTab == Section.DISCOVER);
        styleNavItem(navInstalled, currentTab == Section.INSTALLED);
        styleNavItem(navArchive, currentTab == Section.ARCHIVE);
        styleNavItem(navThemes, currentTab == Section.THEMES);

        tvAppearanceTitle.setTextColor(theme.textPrimary);
        tvAppearanceSub.setTextColor(theme.textSecondary);

        layoutThemeDropdown.setBackground(AppTheme.createBackground(theme.surface, theme.border, 14f, 1f, density));

        // The swatch shows the theme's background color framed by a 2-width accent stroke, as a
        // preview of the palette.
        viewThemeSwatch.setBackground(AppTheme.createBackground(theme.background, theme.accent, 12f, 2f, density));
        tvThemeSelected.setText(isVi ? theme.nameVi : theme.nameEn);
        tvThemeSelected.setTextColor(theme.textPrimary);

        tvThemeModeHint.setText(theme.isDark ?
                (isVi ? "Ch\u1ebf \u0111\u1ed9 t\u1ed1i \u2022 B\u1ea5m \u0111\u1ec3 \u0111\u1ed5i" : "Dark mode \u2022 Tap to change") :
                (isVi ? "Ch\u1ebf \u0111\u1ed9 s\u00e1ng \u2022 B\u1ea5m \u0111\u1ec3 \u0111\u1ed5i" : "Light mode \u2022 Tap to change"));
        tvThemeModeHint.setTextColor(theme.textSecondary);

        ivThemeDropdownArrow.setColorFilter(theme.textSecondary);

        tvLanguageHeader.setTextColor(theme.textPrimary);
        layoutLangRow.setBackground(AppTheme.createBackground(theme.surface, theme.border, 14f, 1f, density));
        tvLangLabel.setTextColor(theme.textPrimary);
        btnLangToggle.setBackground(AppTheme.createBackground(theme.surfaceFocused, theme.border, 10f, 1f, density));
        btnLangToggle.setTextColor(theme.textPrimary);

        tvUpdatesHeader.setTextColor(theme.textPrimary);
        layoutUpdatesCard.setBackground(AppTheme.createBackground(theme.surface, theme.border, 14f, 1f, density));
        tvUpdatesTitle.setTextColor(theme.textPrimary);
        tvUpdatesSub.setTextColor(theme.textSecondary);
        btnCheckUpdates.setBackground(AppTheme.createBackground(theme.surfaceFocused, theme.border, 10f, 1f, density));
        btnCheckUpdates.setTextColor(theme.textPrimary);

        // The permission card is rebuilt here too, because its card and button colors come from
        // currentTheme.
        updatePermissionCard();

        // Theme objects are compared by reference; the adapter rebinds every row only when a
        // different theme is set.
        boolean themeChanged = adapter.style != theme;
        if (themeChanged) {
            adapter.style = theme;
            adapter.notifyDataSetChanged();
        }

        // Each control is restyled with its current focus state, so a focused control keeps its
        // highlight in the new colors; the radius passed must match the one used by the focus
        // listener to avoid a jump in shape.
        styleButton(btnSearchToggle, btnSearchToggle.hasFocus(), 14f);
        styleButton(btnRefresh, btnRefresh.hasFocus(), 14f);
        styleButton(tvStoreVersion, tvStoreVersion.hasFocus(), 999f);
        styleButton(layoutThemeDropdown, layoutThemeDropdown.hasFocus(), 14f);
        styleButton(btnLangToggle, btnLangToggle.hasFocus(), 10f);
        styleButton(btnCheckUpdates, btnCheckUpdates.hasFocus(), 10f);
        styleButton(btnSelfUpdate, btnSelfUpdate.hasFocus(), 14f);
        styleButton(btnGrantPermission, btnGrantPermission.hasFocus(), 10f);
    }

    /**
     * Rewrites every localized string, then rebuilds the visible list. Call it after any change to
     * language, tab, search query, apps, archivedApps or loadState.
     */
    public final void refreshTexts() {
        String lang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(lang) && !"vi".equals(lang)) {
            lang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(lang);

        btnLangToggle.setText(isVi ? "Ti\u1ebfng Vi\u1ec7t" : "English");

        etSearch.setHint(isVi ? "T\u00ecm \u1ee9ng d\u1ee5ng..." : "Search apps...");
        tvLoading.setText(isVi ? "\u0110ang ki\u1ec3m tra phi\u00ean b\u1ea3n m\u1edbi..." : "Checking latest versions...");
        boolean archiveTab = currentTab == Section.ARCHIVE;
        // The archive tab checks the repository's archive source, while the other tabs check
        // loadState; NONE on the relevant source selects the offline wording.
        boolean noNetworkData = archiveTab ? AppRepositoryKt.getNetworkType() == CacheSource.NONE : loadState == CacheSource.NONE;

        tvEmptyTitle.setText(noNetworkData ?
                (isVi ? "Ch\u01b0a c\u00f3 d\u1eef li\u1ec7u tr\u00ean m\u00e1y" : "No saved data yet") :
                (isVi ? "Kh\u00f4ng c\u00f3 \u1ee9ng d\u1ee5ng n\u00e0o" : "No apps here"));

        // The empty subtitle is picked in priority order. No data gives the connect-and-refresh
        // hint. The archive tab gives the auto-refresh note. Any other tab gives the
        // pull-to-refresh hint. Each case has a Vietnamese and an English form.
        String emptySub = (noNetworkData && isVi) ? "K\u1ebft n\u1ed1i m\u1ea1ng v\u00e0 l\u00e0m m\u1edbi \u0111\u1ec3 t\u1ea3i danh s\u00e1ch. D\u1eef li\u1ec7u t\u1ea3i th\u00e0nh c\u00f4ng s\u1ebd \u0111\u01b0\u1ee3c l\u01b0u \u0111\u1ec3 d\u00f9ng offline." :
                          (noNetworkData ? "Connect to the internet and refresh. Successful downloads are saved for offline use." :
                          (currentTab == Section.ARCHIVE && isVi) ? "Danh s\u00e1ch t\u1ef1 \u0111\u1ed3ng b\u1ed9 khi m\u1edf tab v\u00e0 m\u1ed7i 15 gi\u00e2y." :
                          (currentTab == Section.ARCHIVE ? "The list refreshes when opened and every 15 seconds." :
                          (isVi ? "K\u00e9o xu\u1ed1ng \u0111\u1ec3 l\u00e0m m\u1edbi ho\u1eb7c chuy\u1ec3n tab." : "Pull down to refresh or switch tabs.")));
        tvEmptySub.setText(emptySub);

        tvNavDiscover.setText(isVi ? "Kh\u00e1m ph\u00e1" : "Discover");
        tvNavInstalled.setText(isVi ? "\u0110\u00e3 c\u00e0i" : "Installed");
        tvNavArchive.setText(isVi ? "Kho APK" : "Archive");
        tvNavThemes.setText(isVi ? "C\u00e0i \u0111\u1eb7t" : "Settings");

        tvAppearanceTitle.setText(isVi ? "Giao di\u1ec7n (Themes)" : "Appearance");
        tvAppearanceSub.setText(isVi ? "Ch\u1ecdn b\u1ea3ng m\u00e0u ph\u00f9 h\u1ee3p cho c\u1eeda h\u00e0ng." : "Pick a color palette for your store.");

        tvLanguageHeader.setText(isVi ? "Ng\u00f4n ng\u1eef" : "Language");
        tvLangLabel.setText(isVi ? "Ng\u00f4n ng\u1eef hi\u1ec3n th\u1ecb" : "Display Language");

        tvUpdatesHeader.setText(isVi ? "C\u1eadp nh\u1eadt" : "Updates");
        tvUpdatesTitle.setText("Nova Market");
        // The check button's label is skipped during a check, so that the in-progress text set by
        // checkForUpdates is not overwritten.
        tvUpdatesSub.setText(isVi ? "Phi\u00ean b\u1ea3n hi\u1ec7n t\u1ea1i: v1.6.7" : "Current version: v1.6.7");
        if (!isCheckingUpdates) {
            String newCheckText = (isVi ? "Ki\u1ec3m tra" : "Check now");
            btnCheckUpdates.setText(newCheckText);
        }

        updatePermissionCard();

        boolean isThemeTab = currentTab == Section.THEMES;
        // The settings tab swaps the list area for the appearance panel; the list and the panel
        // are never both visible.
        swipeRefresh.setVisibility(isThemeTab ? View.GONE : View.VISIBLE);
        layoutAppearance.setVisibility(isThemeTab ? View.VISIBLE : View.GONE);

        // The self-update banner needs both known update info and a tab other than settings.
        if (selfUpdateInfo == null || isThemeTab) {
            bannerSelfUpdate.setVisibility(View.GONE);
        } else {
            bannerSelfUpdate.setVisibility(View.VISIBLE);
            SelfUpdateInfo update = selfUpdateInfo;
            String newTitle = isVi
                    ? "Nova Market v" + update.versionName + " \u0111\u00e3 s\u1eb5n s\u00e0ng"
                    : "Nova Market v" + update.versionName + " available";
            tvSelfUpdateTitle.setText(newTitle);
            tvSelfUpdateSub.setText((isVi ? "B\u1ea5m \u0111\u1ec3 xem chi ti\u1ebft & c\u1eadp nh\u1eadt (" : "Tap to review & update (") + update.fileSize + ')');
            // While the self-update job is active, the button keeps whatever label the download
            // set, instead of being reset to "Update".
            if (selfUpdateJob == null || !selfUpdateJob.isActive()) {
                String newSelfText = (isVi ? "C\u1eadp nh\u1eadt" : "Update");
                btnSelfUpdate.setText(newSelfText);
            }
        }

        // The archive tab lists archivedApps as it is; every other tab starts from apps with
        // archived entries removed.
        List<StoreApp> sourceList;
        if (currentTab == Section.ARCHIVE) {
            sourceList = archivedApps;
        } else {
            ArrayList<StoreApp> nonArchived = new ArrayList<>();
            for (StoreApp entry : this.apps) {
                if (!entry.hasArchive()) nonArchived.add(entry);
            }
            sourceList = nonArchived;
        }

        ArrayList<StoreApp> filtered = new ArrayList<>();
        for (StoreApp app : sourceList) {
            boolean matchesTab;
            // Filtering uses the enum ordinal: 0 keeps everything, 1 keeps installed entries, 2
            // keeps everything, 3 keeps nothing. Reordering the Section constants would change
            // which tab gets which rule.
            int tabIdx = currentTab.ordinal();
            if (tabIdx == 0) {
                matchesTab = true;
            } else if (tabIdx == 1) {
                matchesTab = app.updateStatus() != InstallStatus.NOT_INSTALLED;
            } else if (tabIdx == 2) {
                matchesTab = true;
            } else if (tabIdx == 3) {
                matchesTab = false;
            } else {
                throw new NoWhenBranchMatchedException();
            }

            boolean matchesQuery;
            // A blank query matches everything. Otherwise the six fields are lowercased with
            // Locale.ROOT and searched for searchQuery as it is stored, so the query is matched
            // case-insensitively only if it was already lowercase when set.
            if (StringsKt.isBlank(searchQuery)) {
                matchesQuery = true;
            } else {
                matchesQuery = app.name.toLowerCase(Locale.ROOT).contains(searchQuery) ||
                               app.packageName.toLowerCase(Locale.ROOT).contains(searchQuery) ||
                               app.categoryEn.toLowerCase(Locale.ROOT).contains(searchQuery) ||
                               app.categoryVi.toLowerCase(Locale.ROOT).contains(searchQuery) ||
                               app.descriptionEn.toLowerCase(Locale.ROOT).contains(searchQuery) ||
                               app.descriptionVi.toLowerCase(Locale.ROOT).contains(searchQuery);
            }

            if (matchesTab && matchesQuery) {
                filtered.add(app);
            }
        }

        // The same filtered list is passed both to the adapter and to the completion callback.
        adapter.submitList(filtered, new ListCommitCallback(this, filtered));

        // The empty view appears only off the settings tab, with no matching rows and the
        // full-screen loader not showing. It is set here, after submission, from the size of the
        // filtered list.
        layoutEmpty.setVisibility(isThemeTab || !filtered.isEmpty() || layoutLoading.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Toggles the refresh indicators and the isRefreshing guard together. Callers must pass false
     * when a load finishes, or loadApps and loadArchive will ignore every later request.
     */
    public final void setRefreshState(boolean isRefreshing, boolean fullScreenLoading) {
        this.isRefreshing = isRefreshing;
        btnRefresh.setEnabled(!isRefreshing);
        btnRefresh.setAlpha(isRefreshing ? 0.7f : 1f);
        // The top progress bar stays visible while either a refresh or an update check is running,
        // so ending one does not hide it during the other.
        progressTopBar.setVisibility(isRefreshing || isCheckingUpdates ? View.VISIBLE : View.GONE);

        if (isRefreshing) {
            // Any running spin is cancelled before a new one starts, so two animators never drive
            // the rotation at once.
            Animator oldAnim = rotationAnimator;
            if (oldAnim != null) oldAnim.cancel();
            // One full turn every 650 ms, repeated with a linear interpolator until the refresh
            // ends, so the speed stays even.
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(btnRefresh, View.ROTATION, 0f, 360f);
            rotateAnim.setDuration(650L);
            rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.start();
            rotationAnimator = rotateAnim;

            // The pull-to-refresh spinner is only shown when the full loading screen is not
            if (!fullScreenLoading && !swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(true);
        } else {
            // The rotation is reset to 0 after the animator is cancelled; otherwise the button
            // would stay at whatever angle the spin reached.
            Animator oldAnim = rotationAnimator;
            if (oldAnim != null) oldAnim.cancel();
            rotationAnimator = null;
            btnRefresh.setRotation(0f);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Returns silently while any load is running, so a request made during a refresh is dropped,
     * not queued. refreshApps is passed through to the coroutine unchanged.
     */
    public final void loadArchive(boolean showLoading, boolean refreshApps) {
        if (isRefreshing) return;
        setRefreshState(true, showLoading);
        if (showLoading) {
            layoutLoading.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }

        LoadArchiveCoroutine archiveTask = new LoadArchiveCoroutine(this, refreshApps);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, archiveTask);
    }

    /**
     * Same guard and loading rules as loadArchive. forceServer is only handed on to
     * LoadAppsCoroutine.
     */
    public final void loadApps(boolean showLoading, boolean forceServer) {
        if (isRefreshing) return;
        setRefreshState(true, showLoading);

        if (showLoading) {
            layoutLoading.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }

        LoadAppsCoroutine appsTask = new LoadAppsCoroutine(this, forceServer);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, appsTask);
    }

    /**
     * The search box is closed and emptied, and the keyboard hidden, only when the tab really
     * changes. Texts and colors are rebuilt on every call.
     */
    public final void switchTab(Section section) {
        boolean changed = section != currentTab;
        if (changed) {
            layoutSearchBox.setVisibility(View.GONE);
            etSearch.setText("");
            etSearch.clearFocus();
            Object systemService = getSystemService("input_method");
            InputMethodManager imm = (systemService instanceof InputMethodManager) ? (InputMethodManager) systemService : null;
            if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
        currentTab = section;
        applyTheme(currentTheme);
        refreshTexts();
        // The archive tab reloads on every call, even when it was already selected. Other tabs
        // reload only on an actual change, never for settings, and they show the full-screen
        // loader only when their list is empty.
        if (section == Section.ARCHIVE) {
            loadArchive(archivedApps.isEmpty(), false);
        } else if (changed && section != Section.THEMES) {
            loadApps(apps.isEmpty(), false);
        }
    }

    /**
     * A second call during a check returns at once. isCheckingUpdates is set before the coroutine
     * launches, so the progress bar, the faded version pill and the disabled button appear
     * immediately.
     */
    public final void checkForUpdates() {
        if (isCheckingUpdates) return;
        String lang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(lang) && !"vi".equals(lang)) {
            lang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(lang);
        isCheckingUpdates = true;
        progressTopBar.setVisibility(View.VISIBLE);
        tvStoreVersion.setAlpha(0.7f);
        btnCheckUpdates.setEnabled(false);
        btnCheckUpdates.setText((isVi ? "\u0110ang ki\u1ec3m tra..." : "Checking..."));

        CheckUpdatesCoroutine updateTask = new CheckUpdatesCoroutine(this, isVi);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, updateTask);
    }

    /**
     * When storage permission is still needed, the request is made with a retry action that runs
     * this method again after a grant, and this call stops. An active job for the same app id also
     * stops it. The new job replaces any finished one.
     */
    public final void startArchiveDownload(StoreApp app) {
        if (!requestStoragePermission(new SyncTask(this, 0, app))) return;
        Job currentJob = downloadJobs.get(app.appId);
        if (currentJob != null && currentJob.isActive()) return;

        String storedLang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(storedLang) && !"vi".equals(storedLang)) {
            storedLang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(storedLang);

        AppDownloadCoroutine task = new AppDownloadCoroutine(this, app, isVi);
        Job newJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
        downloadJobs.put(app.appId, newJob);
    }

    /**
     * Entries without an archive file name are ignored. Otherwise this follows the same
     * permission, one-job-per-id and language steps as startArchiveDownload, using retry code 1
     * and the archive coroutine.
     */
    public final void startApkDownload(StoreApp app) {
        String archiveFileName = app.archiveFileName;
        if (archiveFileName == null) return;
        if (!requestStoragePermission(new SyncTask(this, 1, app))) return;

        String appId = app.appId;
        Job existingJob = downloadJobs.get(appId);
        if (existingJob != null && existingJob.isActive()) return;

        String storedLang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(storedLang) && !"vi".equals(storedLang)) {
            storedLang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(storedLang);

        ArchiveDownloadCoroutine task = new ArchiveDownloadCoroutine(this, app, archiveFileName, isVi);
        downloadJobs.put(appId, BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task));
    }

    /**
     * Focused controls get a surfaceFocused fill, a 2-width accent stroke and 5 dp elevation.
     * Unfocused accent controls get an accent fill with no stroke. All other controls get a
     * surface fill with a 1-width border stroke.
     */
    public final void styleButton(View view, boolean focused, float radius) {
        AppTheme theme = currentTheme;
        float density = getResources().getDisplayMetrics().density;
        // Self-update, grant-permission and version pill use the accent fill when not focused
        boolean isAccentButton = view == btnSelfUpdate || view == btnGrantPermission || view == tvStoreVersion;
        int fill = focused ? theme.surfaceFocused : isAccentButton ? theme.accent : theme.surface;
        Integer stroke = null;
        if (focused) {
            stroke = theme.accent;
        } else if (!isAccentButton) {
            stroke = theme.border;
        }
        float strokeWidth = focused ? 2f : isAccentButton ? 0f : 1f;
        view.setBackground(AppTheme.createBackground(fill, stroke, radius, strokeWidth, density));
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(!focused && isAccentButton ? theme.onAccent : theme.textPrimary);
        }
        view.setElevation(focused ? density * 5f : 0f);
    }

    /**
     * Nav colors depend on both selection and focus. The accent tint is used when the item is
     * selected or focused, and the muted tint when neither. A focused label turns textPrimary, and
     * the typeface style follows selected only.
     */
    public final void styleNavItem(LinearLayout nav, boolean selected) {
        boolean hasFocus = nav.hasFocus();
        float density = getResources().getDisplayMetrics().density;
        AppTheme theme = currentTheme;
        // Only a focused item gets a background and elevation; unfocused items have their
        // background set to null, so the bar color shows through.
        nav.setBackground(hasFocus ? AppTheme.createBackground(theme.surfaceFocused, theme.accent, 14f, 2f, density) : null);
        nav.setElevation(hasFocus ? density * 6f : 0f);
        Pair<ImageView, TextView> parts;
        if (nav == navDiscover) {
            parts = new Pair<>(ivNavDiscover, tvNavDiscover);
        } else if (nav == navInstalled) {
            parts = new Pair<>(ivNavInstalled, tvNavInstalled);
        } else if (nav == navArchive) {
            parts = new Pair<>(ivNavArchive, tvNavArchive);
        } else {
            parts = new Pair<>(ivNavThemes, tvNavThemes);
        }
        ImageView icon = parts.getFirst();
        TextView label = parts.getSecond();
        int tint = (!selected && !hasFocus) ? theme.textMuted : theme.accent;
        icon.setColorFilter(tint);
        label.setTextColor(hasFocus ? theme.textPrimary : tint);
        label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Rebuilds the install-permission card from the current permission state every time, which is
     * why onResume calls it after the user may have returned from system settings.
     */
    public final void updatePermissionCard() {
        float density = getResources().getDisplayMetrics().density;
        String lang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(lang) && !"vi".equals(lang)) {
            lang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(lang);
        // Below API 26 there is no per-app install permission, so it counts as granted; from API
        // 26 the package manager decides.
        boolean granted = !(Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls());

        tvPermissionHeader.setText(isVi ? "Quy\u1ec1n c\u00e0i \u0111\u1eb7t \u1ee9ng d\u1ee5ng" : "Install Permission");
        tvPermissionHeader.setTextColor(currentTheme.textPrimary);
        layoutPermissionCard.setBackground(AppTheme.createBackground(currentTheme.surface, currentTheme.border, 14f, 1f, density));
        tvPermissionTitle.setText(isVi ? "C\u00e0i \u0111\u1eb7t \u1ee9ng d\u1ee5ng kh\u00f4ng x\u00e1c \u0111\u1ecbnh"
                : "Install unknown apps");
        tvPermissionTitle.setTextColor(currentTheme.textPrimary);
        if (granted) {
            tvPermissionBadge.setText(isVi ? "\u0110\u00e3 c\u1ea5p quy\u1ec1n" : "Granted");
            tvPermissionBadge.setTextColor(Color.parseColor("#10B981"));
            tvPermissionBadge.setBackground(AppTheme.createBackground(Color.parseColor("#1A10B981"),
                    Color.parseColor("#4010B981"), 8f, 1f, density));
            tvPermissionSub.setText(isVi
                    ? "Nova Market c\u00f3 th\u1ec3 c\u00e0i \u0111\u1eb7t v\u00e0 c\u1eadp nh\u1eadt APK tr\u1ef1c ti\u1ebfp."
                    : "Nova Market can install and update APKs directly.");
            // The grant button is hidden once permission exists and shown with accent styling
            // while it is missing.
            btnGrantPermission.setVisibility(View.GONE);
        } else {
            tvPermissionBadge.setText(isVi ? "Ch\u01b0a c\u1ea5p quy\u1ec1n" : "Not granted");
            tvPermissionBadge.setTextColor(Color.parseColor("#EF4444"));
            tvPermissionBadge.setBackground(AppTheme.createBackground(Color.parseColor("#1AEF4444"),
                    Color.parseColor("#50EF4444"), 8f, 1f, density));
            tvPermissionSub.setText(isVi
                    ? "C\u1ea7n b\u1eadt quy\u1ec1n n\u00e0y \u0111\u1ec3 c\u00e0i \u0111\u1eb7t v\u00e0 c\u1eadp nh\u1eadt file APK tr\u1ef1c ti\u1ebfp trong app."
                    : "Required to install and update downloaded APKs directly inside the app.");
            btnGrantPermission.setVisibility(View.VISIBLE);
            btnGrantPermission.setText(isVi ? "M\u1edf c\u00e0i \u0111\u1eb7t c\u1ea5p quy\u1ec1n" : "Grant Permission");
            btnGrantPermission.setBackground(AppTheme.createBackground(currentTheme.accent, null, 10f, 0f, density));
            btnGrantPermission.setTextColor(currentTheme.onAccent);
        }
        tvPermissionSub.setTextColor(currentTheme.textSecondary);
    }

    /**
     * Falls back to the leanback launch intent when there is no normal launcher intent, so apps
     * that only declare a TV entry still open. Only when both are missing does the user get a
     * toast.
     */
    public final void launchApp(StoreApp app) {
        String pkg = app.packageName;
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = pm.getLeanbackLaunchIntentForPackage(pkg);
            if (intent == null) {
                String storedLang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
                if (!"en".equals(storedLang) && !"vi".equals(storedLang)) {
                    storedLang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
                }
                boolean isVi = "vi".equals(storedLang);
                Toast.makeText(this, isVi ? "\u1ee8ng d\u1ee5ng n\u00e0y kh\u00f4ng c\u00f3 m\u00e0n h\u00ecnh kh\u1edfi ch\u1ea1y."
                                : "This app has no launcher activity.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void uninstallPackage(String pkg) {
        String errMsg;
        // A blank package name never reaches the system; the English message is shown regardless
        // of the language setting.
        if (StringsKt.isBlank(pkg)) {
            errMsg = "Package name is missing.";
        } else {
            try {
                // The uninstall request asks for a result, so onActivityResult receives request
                // code 4702 and can report a cancel or failure.
                Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE", Uri.parse("package:" + pkg));
                intent = intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                startActivityForResult(intent, 4702);
                errMsg = null;
            } catch (Exception e) {
                // If the uninstall screen cannot be opened, the app details page is tried as a
                // fallback, and its own failure is swallowed. The original exception message is
                // still shown, with fixed text when that message is null.
                try {
                    Intent fallback = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + pkg));
                    startActivity(fallback);
                } catch (Throwable ignored) {
                }
                errMsg = e.getMessage();
                if (errMsg == null) {
                    errMsg = "Android could not open the uninstall confirmation. Use the app settings page.";
                }
            }
        }
        if (errMsg != null) Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * IdleState removes the entry and any other state replaces it. The adapter gets a fresh map
     * from toMap, so later changes here do not alter what it already holds.
     */
    public final void updateDownloadState(String appId, InstallState state) {
        if (state instanceof IdleState) {
            pendingDownloads.remove(appId);
        } else {
            pendingDownloads.put(appId, state);
        }
        adapter.updateStates(MapsKt.toMap(pendingDownloads));
    }

    /**
     * Drops states whose job is missing or no longer active. Keys are collected first and removed
     * afterwards, because removing while iterating keySet would throw
     * ConcurrentModificationException.
     */
    public final void pruneFinishedJobs() {
        ArrayList<String> finished = new ArrayList<>();
        for (String appId : pendingDownloads.keySet()) {
            Job job = downloadJobs.get(appId);
            if (job == null || !job.isActive()) {
                finished.add(appId);
            }
        }
        if (!finished.isEmpty()) {
            for (String appId : finished) {
                pendingDownloads.remove(appId);
            }
            // The adapter is only updated when something was removed, which avoids a pointless
            // rebind on every resume.
            adapter.updateStates(MapsKt.toMap(pendingDownloads));
        }
    }

    /**
     * Produces one of three outcomes: Failed when the file is gone or the installer cannot start,
     * NeedsPermission when installs are not allowed, or Idle once the installer has been launched.
     * Only the first two need handling afterwards.
     */
    public final void installFile(File apkFile) {
        String storedLang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(storedLang) && !"vi".equals(storedLang)) {
            storedLang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(storedLang);

        Object result;
        if (!apkFile.exists()) {
            result = new Failed("APK file missing");
        } else if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
            result = new NeedsPermission(apkFile);
        } else {
            try {
                // The file is shared through this app's FileProvider with the authority
                // "<package>.provider"; getUriForFile throws if the path is outside the configured
                // roots, and that lands in the Failed branch.
                Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile);
                Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                // The install is recorded before the installer starts, and the cleanup launched
                // for request code 4701 in onActivityResult runs after the installer returns.
                InstallCleanupKt.recordInstall(this, apkFile);
                startActivityForResult(intent, 4701);
                result = Idle.INSTANCE;
            } catch (Exception e) {
                String reason = e.getMessage();
                if (reason == null) reason = "Unable to launch package installer";
                result = new Failed(reason);
            }
        }

        if (!(result instanceof Idle)) {
            if (result instanceof NeedsPermission) {
                NeedsPermission permReq = (NeedsPermission) result;
                // Remembering the file lets onResume retry the install automatically once the user
                // comes back with the permission granted.
                pendingInstallFile = permReq.apkFile;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setTitle(isVi ? "C\u1ea5p quy\u1ec1n c\u00e0i \u0111\u1eb7t APK" : "Install Permission Required");
                String msg = isVi ? "\u0110\u00e3 t\u1ea3i xong! H\u00e3y b\u1eadt \"Cho ph\u00e9p t\u1eeb ngu\u1ed3n n\u00e0y\" cho Nova Market \u0111\u1ec3 c\u00e0i \u0111\u1eb7t tr\u1ef1c ti\u1ebfp trong app."
                        : "Download complete! Enable \"Allow from this source\" for Nova Market to install apps directly.";
                builder.setMessage(msg);
                String openLabel = isVi ? "M\u1edf c\u00e0i \u0111\u1eb7t" : "Open Settings";
                builder.setPositiveButton(openLabel, new DialogButtonListener(this, 0));
                String cancelLabel = isVi ? "\u0110\u1ec3 sau" : "Cancel";
                builder.setNegativeButton(cancelLabel, new DialogButtonListener(this, 1));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (result instanceof Failed) {
                Toast.makeText(this, ((Failed) result).reason, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only absolute paths are saved. On recreation they are read back through restorePendingFile,
     * which discards any path that is no longer valid.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        File file = pendingInstallFile;
        outState.putString("pendingInstallApk", file != null ? file.getAbsolutePath() : null);
        file = pendingArchiveFile;
        outState.putString("pendingArchiveInstallFile", file != null ? file.getAbsolutePath() : null);
        outState.putString("pendingArchiveInstallPackage", pendingArchivePackage);
        file = pendingPermissionFile;
        outState.putString("pendingArchivePermissionFile", file != null ? file.getAbsolutePath() : null);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true when no storage permission is needed, so the caller continues. Otherwise it
     * stores the retry action, overwriting any earlier one, starts request 4703 and returns false,
     * so the caller stops and waits.
     */
    public final boolean requestStoragePermission(Function0 callback) {
        if (!ApkStorage.needsStoragePermission(this)) return true;
        storageCallback = callback;
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4703);
        return false;
    }

    /**
     * The callback is taken and cleared before anything else, so it runs at most once. Success is
     * judged by asking ApkStorage again rather than by reading grantResults.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4703) {
            Function0 callback = storageCallback;
            storageCallback = null;
            if (!ApkStorage.needsStoragePermission(this)) {
                if (callback != null) {
                    callback.invoke();
                }
            } else {
                String storedLang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
                if (!"en".equals(storedLang) && !"vi".equals(storedLang)) {
                    storedLang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
                }
                Toast.makeText(this,
                        "vi".equals(storedLang)
                        ? "C\u1ea7n quy\u1ec1n l\u01b0u tr\u1eef \u0111\u1ec3 l\u01b0u APK v\u00e0o Downloads."
                        : "Storage access is required to save APKs in Downloads.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks run in a fixed order: the file must parse as an APK, the device must meet its minimum
     * SDK, installs must be allowed, and finally a lower version code than the installed one asks
     * for a downgrade. Any failing check shows one toast.
     */
    public final void installApkFile(File apkFile) {
        String storedLang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(storedLang) && !"vi".equals(storedLang)) {
            storedLang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(storedLang);

        String errMsg;
        PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        if (packageInfo == null) {
            errMsg = isVi ? "File n\u00e0y kh\u00f4ng ph\u1ea3i APK h\u1ee3p l\u1ec7." : "This is not a valid APK file.";
        } else {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            String pkgName = packageInfo.packageName;
            int sdkInt = Build.VERSION.SDK_INT;
            // From API 28 the long version code is read; older releases only have the int field. A
            // missing version name falls back to the code, so 42 with no name displays as "v42".
            long versionCode = sdkInt >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            String versionName = packageInfo.versionName;
            if (versionName == null) {
                versionName = String.valueOf(versionCode);
            }
            // With no application info, the minimum is taken as 1, so the SDK check always passes.
            int minSdk = appInfo != null ? appInfo.minSdkVersion : 1;

            if (sdkInt >= minSdk) {
                if (sdkInt >= 26 && !getPackageManager().canRequestPackageInstalls()) {
                    // The file is kept so that onResume can run this whole method again after the
                    // user grants the permission in settings.
                    pendingPermissionFile = apkFile;
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle(isVi ? "C\u1ea7n quy\u1ec1n c\u00e0i APK" : "Allow APK installs");
                    String msg = isVi ? "Cho ph\u00e9p Nova Market c\u00e0i \u1ee9ng d\u1ee5ng trong C\u00e0i \u0111\u1eb7t, r\u1ed3i quay l\u1ea1i \u0111\u1ec3 ti\u1ebfp t\u1ee5c."
                            : "Allow Nova Market to install apps in Settings, then return to continue.";
                    builder.setMessage(msg);
                    String openLabel = isVi ? "M\u1edf C\u00e0i \u0111\u1eb7t" : "Open Settings";
                    builder.setPositiveButton(openLabel, new DialogButtonListener(this, 2));
                    String cancelLabel = isVi ? "\u0110\u1ec3 sau" : "Later";
                    builder.setNegativeButton(cancelLabel, new DialogButtonListener(this, 3));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
                // A downgrade is only detected when the app is installed and the new code is
                // strictly lower: installed 120 against APK 110 asks for an uninstall, while equal
                // codes go straight to installFile.
                Pair installedVer = AppRepositoryKt.getInstalledVersion(this, pkgName);
                if (installedVer != null && versionCode < ((Number) installedVer.getFirst()).longValue()) {
                    String appName = null;
                    // The dialog names the app by the label from the APK, falling back to the
                    // package name when no label can be loaded.
                    ApplicationInfo labelInfo = packageInfo.applicationInfo;
                    if (labelInfo != null) {
                        CharSequence label = labelInfo.loadLabel(getPackageManager());
                        if (label != null) {
                            appName = label.toString();
                        }
                    }
                    if (appName == null) {
                        appName = pkgName;
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle(isVi ? "C\u00e0i phi\u00ean b\u1ea3n c\u0169 h\u01a1n?" : "Install an older version?");
                    String installedVersion = (String) installedVer.getSecond();
                    String msg;
                    if (isVi) {
                        msg = appName + " s\u1ebd \u0111\u01b0\u1ee3c h\u1ea1 t\u1eeb v" + installedVersion + " xu\u1ed1ng v" + versionName + ". Android c\u1ea7n g\u1ee1 \u1ee9ng d\u1ee5ng tr\u01b0\u1edbc; thao t\u00e1c n\u00e0y s\u1ebd x\u00f3a d\u1eef li\u1ec7u c\u1ee7a \u1ee9ng d\u1ee5ng.";
                    } else {
                        msg = appName + " will be downgraded from v" + installedVersion + " to v" + versionName + ". Android requires uninstalling it first, which erases the app's data.";
                    }
                    builder.setMessage(msg);
                    String uninstallLabel = isVi ? "G\u1ee1 v\u00e0 c\u00e0i l\u1ea1i" : "Uninstall & Install";
                    builder.setPositiveButton(uninstallLabel, new DowngradeConfirmListener(this, apkFile, pkgName));
                    String cancelLabel = isVi ? "H\u1ee7y" : "Cancel";
                    builder.setNegativeButton(cancelLabel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    installFile(apkFile);
                }
                return;
            }
            // Reached only when the device is older than the APK's minimum; for example, minSdk 29
            // on an API 28 device shows that 29 is required.
            errMsg = isVi ? "APK c\u1ea7n Android " + minSdk + " tr\u1edf l\u00ean."
                    : "This APK requires Android " + minSdk + " or later.";
        }
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Install results of any kind trigger cleanup on the IO dispatcher, with the result code
        // passed along.
        if (requestCode == 4701) {
            BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(this),
                Dispatchers.getIO(),
                CoroutineStart.DEFAULT,
                new InstallCleanupContinuation(this, resultCode, null)
            );
        }

        if (requestCode == 4702) {
            // Any result other than RESULT_OK abandons the pending archive install, so onResume
            // will not act on it; the jobs are pruned after both outcomes.
            if (resultCode != RESULT_OK) {
                pendingArchiveFile = null;
                pendingArchivePackage = null;
                String storedLang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
                if (!"en".equals(storedLang) && !"vi".equals(storedLang)) {
                    storedLang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
                }
                boolean isVi = "vi".equals(storedLang);
                String errMsg = isVi ? "Ch\u01b0a g\u1ee1 \u1ee9ng d\u1ee5ng: \u0111\u00e3 h\u1ee7y ho\u1eb7c Android ch\u1eb7n thao t\u00e1c."
                                     : "App was not removed: cancelled or blocked by Android.";
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            }
            pruneFinishedJobs();
        }
    }

    // Accepts only .apk files directly inside the app's cache "apks" folder
    public static final File restorePendingFile(Bundle savedInstanceState, MainActivity activity, String key) {
        // Example: "<cache>/apks/app.apk" is accepted, while "<cache>/apks/sub/app.apk", a
        // non-.apk file, or a path that is gone returns null. The parent is canonicalized, so
        // "..", segments cannot escape the folder. The unmodified file object is returned, and an
        // IOException from canonicalization propagates unchecked.
        try {
            File result = null;
            if (savedInstanceState != null) {
                String path = savedInstanceState.getString(key);
                if (path != null) {
                    File file = new File(path);
                    if (file.isFile()) {
                        File pendingDir = new File(activity.getCacheDir(), "apks");
                        File fileParent = file.getCanonicalFile().getParentFile();
                        if (pendingDir.getCanonicalFile().equals(fileParent)) {
                            if (file.getName().endsWith(".apk")) {
                                result = file;
                            }
                        }
                    }
                }
            }
            return result;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Only one dialog at a time: the call returns if the previous one is still showing. A forced
     * update can't be cancelled, has no "Later" button, and ignores taps outside.
     */
    public final void showSelfUpdateDialog(SelfUpdateInfo info) {
        AlertDialog oldDialog = selfUpdateDialog;
        if (oldDialog != null && oldDialog.isShowing()) return;

        String storedLang = getSharedPreferences("nova_store_prefs", MODE_PRIVATE).getString("lang", null);
        if (!"en".equals(storedLang) && !"vi".equals(storedLang)) {
            storedLang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
        }
        boolean isVi = "vi".equals(storedLang);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_self_update, null);
        TextView tvTitle = view.findViewById(R.id.tvOtaTitle);
        TextView tvDialogVersion = view.findViewById(R.id.tvOtaVersionInfo);
        TextView tvChangelog = view.findViewById(R.id.tvOtaChangelog);
        LinearLayout layoutProgress = view.findViewById(R.id.layoutOtaProgress);
        TextView tvProgressStatus = view.findViewById(R.id.tvOtaProgressStatus);
        TextView tvProgressPercent = view.findViewById(R.id.tvOtaProgressPercent);
        ProgressBar progressBar = view.findViewById(R.id.progressOta);

        String updateTitle;
        if (info.forceUpdate) {
            updateTitle = isVi ? "B\u1eaft bu\u1ed9c c\u1eadp nh\u1eadt Nova Market" : "Required Nova Market Update";
        } else {
            updateTitle = isVi ? "C\u00f3 b\u1ea3n c\u1eadp nh\u1eadt m\u1edbi" : "Update Available";
        }
        tvTitle.setText(updateTitle);

        // The size is appended only when it is not blank: versionName "2.0" with fileSize "12 MB"
        // shows the current version, an arrow, "v2.0", a bullet and "12 MB".
        String sizeSuffix = "";
        if (!StringsKt.isBlank(info.fileSize)) {
            sizeSuffix = " \u2022 " + info.fileSize;
        }
        tvDialogVersion.setText("v1.6.7 \u2192 v" + info.versionName + sizeSuffix);

        String changelog = info.changelog;
        if (StringsKt.isBlank(changelog)) {
            changelog = isVi ? "C\u1ea3i thi\u1ec7n hi\u1ec7u n\u0103ng v\u00e0 s\u1eeda l\u1ed7i." : "Performance improvements and bug fixes.";
        }
        tvChangelog.setText(changelog);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(view);
        boolean isCancelable = !info.forceUpdate;
        builder.setCancelable(isCancelable);

        String updateBtnText = isVi ? "C\u1eadp nh\u1eadt ngay" : "Update Now";
        // Both buttons are given null listeners here; their behavior and the progress views are
        // wired in DialogShowListener once the dialog is shown.
        builder.setPositiveButton(updateBtnText, null);

        if (!info.forceUpdate) {
            String laterBtnText = isVi ? "\u0110\u1ec3 sau" : "Later";
            builder.setNegativeButton(laterBtnText, null);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(isCancelable);

        dialog.setOnDismissListener(new DialogDismissListener(this, dialog));
        dialog.setOnShowListener(new DialogShowListener(dialog, this, layoutProgress, progressBar, tvProgressPercent, tvProgressStatus, isVi, info));
        // The dialog is stored before show() so that a quick second call already sees it;
        // DialogDismissListener receives the same instance.
        selfUpdateDialog = dialog;
        dialog.show();
    }

    /**
     * Resuming catches up on changes made while the activity was away: cache cleanup, pruning of
     * finished downloads, refreshed installed versions, the permission card, a restarted archive
     * loop, and pending installs.
     */
    @Override
    public final void onResume() {
        super.onResume();

        BuildersKt.launch(
                LifecycleOwnerKt.getLifecycleScope(this),
                Dispatchers.getIO(),
                CoroutineStart.DEFAULT,
                new ClearCacheTask(this, null)
        );

        pruneFinishedJobs();

        // Packages may have been installed or removed while paused, so installed versions are
        // attached again and the list is refiltered; an empty list is left for the loaders.
        if (!apps.isEmpty()) {
            apps = AppRepositoryKt.attachInstalledVersions(this, apps);
            refreshTexts();
        }
        updatePermissionCard();

        // The previous loop is cancelled before a new one starts, so repeated resumes never leave
        // two loops running.
        Job previousJob = archiveRefreshJob;
        if (previousJob != null) previousJob.cancel((CancellationException) null);
        archiveRefreshJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new ArchiveRefreshLoop(this));

        // Each pending file is cleared before its retry, so a retry that fails again does not
        // loop; a file waits until the permission check passes.
        File installPending = pendingInstallFile;
        if (installPending != null && (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls())) {
            pendingInstallFile = null;
            installFile(installPending);
        }
        File permFile = pendingPermissionFile;
        if (permFile != null && (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls())) {
            pendingPermissionFile = null;
            installApkFile(permFile);
        }
        File pendingFile = pendingArchiveFile;
        String pendingPackage = pendingArchivePackage;
        // Both the file and the package must be present, since the launched task needs each of
        // them.
        if (pendingFile != null && pendingPackage != null) {
            ClearStaleDownload clearTask = new ClearStaleDownload(this, pendingFile, pendingPackage);
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, clearTask);
        }
    }

    public final boolean isTvMode() {
        Object systemService = getSystemService("uimode");
        UiModeManager uiModeManager = systemService instanceof UiModeManager ? (UiModeManager) systemService : null;
        // Checks the mode type reported by UiModeManager and returns false when that service is
        // unavailable.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    // D-pad navigation between the bottom bar and the content on TV devices
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events on TV are handled here; every other event, and any key this method
        // doesn't handle, goes to the default dispatch.
        if (isTvMode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            List<LinearLayout> navViews = Arrays.asList(navDiscover, navInstalled, navArchive, navThemes);

            int currentNavIndex = -1;
            for (int i = 0; i < navViews.size(); i++) {
                if (navViews.get(i).hasFocus()) {
                    currentNavIndex = i;
                    break;
                }
            }

            int keyCode = event.getKeyCode();
            if (currentNavIndex >= 0) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left and right wrap around the bar: left from the first item focuses the
                        // last, and right from the last focuses the first.
                        int prevIdx = (navViews.size() + (currentNavIndex - 1)) % navViews.size();
                        navViews.get(prevIdx).requestFocus();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        int nextIdx = (currentNavIndex + 1) % navViews.size();
                        navViews.get(nextIdx).requestFocus();
                        return true;
                    }
                } else {
                    // Up from the bar goes to the settings dropdown on the settings tab, or to the
                    // first list row elsewhere. If that row isn't laid out, or doesn't take focus,
                    // the key falls through to default handling.
                    View targetView = null;
                    if (currentTab == Section.THEMES) {
                        targetView = layoutThemeDropdown;
                    } else {
                        RecyclerView.ViewHolder vh = rvApps.findViewHolderForAdapterPosition(0);
                        if (vh != null) {
                            targetView = vh.itemView;
                        }
                    }
                    if (targetView != null && targetView.requestFocus()) return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // With nothing focused, down keeps its default behavior. Otherwise down goes to
                // the bar whenever the system search finds nothing, finds the same view, or would
                // land on a nav item.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    View nextFocus = currentFocus.focusSearch(View.FOCUS_DOWN);
                    if (nextFocus != null && nextFocus != currentFocus) {
                        // Let the system move focus unless it would land on the bottom bar
                        boolean landsOnNav = false;
                        for (LinearLayout nav : navViews) {
                            if (nav == nextFocus) {
                                landsOnNav = true;
                                break;
                            }
                        }
                        if (!landsOnNav) {
                            return super.dispatchKeyEvent(event);
                        }
                    }
                    // The bar is always entered at the Discover item, whichever tab is currently
                    // selected.
                    navDiscover.requestFocus();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The spin animator is cancelled so it stops driving a view of a destroyed activity.
        Animator animator = rotationAnimator;
        if (animator != null) animator.cancel();
        // unregisterReceiver throws if the receiver is not registered, so any exception here is
        // swallowed to let destruction finish.
        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception ignored) {}
    }

    @Override
    public final void onPause() {
        // The loop is cancelled and the field cleared before super.onPause, so the loop never runs
        // while the activity is paused.
        Job job = archiveRefreshJob;
        if (job != null) job.cancel((CancellationException) null);
        archiveRefreshJob = null;
        super.onPause();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked exception passes
        // without a throws clause. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)", although the method never returns.
        throw (T) thrown;
    }
}

/*
 * Reacts to a StoreApp chosen in MainActivity, with kind picking the action. Kind 0 starts an APK
 * download for archive apps and otherwise downloads or launches based on the updateStatus ordinal.
 * Kind 1 drops the app's job from downloadJobs and resets its state to Idle. Any other kind opens
 * a dialog whose language comes from the lang preference, or from the device locale. Archive apps
 * get a plain alert with an install button, and other apps get the detail layout, an icon request
 * sent through imageLoader, and buttons that hand DetailDialogActionListener a code from 0 to 4.
 */
package app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.target.ImageViewTarget;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.melmetia.appstore.MainActivity;
import com.melmetia.appstore.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import kotlinx.coroutines.Job;

/**
 * Handles an app picked in the UI: kind 0 downloads or opens it, kind 1
 * cancels its download, any other kind shows its details dialog.
 */
public final class AppActionHandler extends Lambda implements Function1 {
    /**
     * Fixed at construction; onAppAction branches on it, not on the app passed in.
     */
    public final int kind;
    public final MainActivity activity;

    public AppActionHandler(MainActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object item) {
        // Every branch of the switch below calls onAppAction the same way, so all the per-kind
        // logic lives there, and invoke always returns Unit.INSTANCE.
        StoreApp storeApp = (StoreApp) item;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                onAppAction(storeApp);
                break;
            case 1:
                onAppAction(storeApp);
                break;
            default:
                onAppAction(storeApp);
                break;
        }
        return unit;
    }

    /**
     * Acts on one app according to kind.
     */
    public final void onAppAction(StoreApp app) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(app, "app");
                // hasArchive is checked before updateStatus, so archive apps always go to
                // startApkDownload whatever their status.
                if (app.hasArchive()) {
                    mainActivity.startApkDownload(app);
                } else {
                    int updateStatus = app.updateStatus().ordinal();
                    // Ordinals 0 and 1 both call startArchiveDownload and 2 launches the app; any
                    // other ordinal does nothing.
                    if (updateStatus == 0 || updateStatus == 1) {
                        mainActivity.startArchiveDownload(app);
                    } else if (updateStatus == 2) {
                        mainActivity.launchApp(app);
                    }
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(app, "app");
                LinkedHashMap jobs = mainActivity.downloadJobs;
                String appId = app.appId;
                // With no stored job the job.cancel call is skipped, but the id is still removed and
                // the state set to Idle, so repeating this gives the same end state.
                Job job = (Job) jobs.get(appId);
                if (job != null) {
                    job.cancel((CancellationException) null);
                }
                jobs.remove(appId);
                mainActivity.updateDownloadState(appId, IdleState.INSTANCE);
                break;
            default:
                Intrinsics.checkNotNullParameter(app, "app");
                // Only en or vi from the preferences is used. Any other value, including none,
                // falls back to the locale: a language that starts with vi gives vi,
                // and every other one gives en.
                String lang = mainActivity
                        .getSharedPreferences("nova_store_prefs", Context.MODE_PRIVATE).getString("lang", null);
                if (!Intrinsics.areEqual(lang, "en") && !Intrinsics.areEqual(lang, "vi")) {
                    lang = Locale.getDefault().getLanguage().startsWith("vi") ? "vi" : "en";
                }
                boolean vi = Intrinsics.areEqual(lang, "vi");
                // Archive apps skip the detail layout and show archiveFileName (empty if null) and
                // fileSize on two lines.
                if (app.hasArchive()) {
                    MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(mainActivity);
                    alertBuilder.setTitle(app.name);
                    StringBuilder message = new StringBuilder();
                    String archiveFileName = app.archiveFileName;
                    if (archiveFileName == null) {
                        archiveFileName = "";
                    }
                    message.append(archiveFileName);
                    message.append('\n');
                    message.append(app.fileSize);
                    alertBuilder.setMessage(message.toString());
                    String installText = vi ? "Tải và cài APK" : "Download & Install";
                    // The positive button gets InstallClickListener, while Close has no listener.
                    InstallClickListener installListener = new InstallClickListener(mainActivity, app);
                    alertBuilder.setPositiveButton(installText, installListener);
                    alertBuilder.setNegativeButton(vi ? "Đóng" : "Close", null);
                    alertBuilder.create().show();
                } else {
                    View dialogView = LayoutInflater.from(mainActivity)
                            .inflate(R.layout.dialog_app_detail, null);
                    View iconRaw = dialogView.findViewById(R.id.ivDetailIcon);
                    Intrinsics.checkNotNullExpressionValue(iconRaw, "findViewById(...)");
                    ImageView iconView = (ImageView) iconRaw;
                    View titleRaw = dialogView.findViewById(R.id.tvDetailTitle);
                    Intrinsics.checkNotNullExpressionValue(titleRaw, "findViewById(...)");
                    TextView titleView = (TextView) titleRaw;
                    View packageRaw = dialogView.findViewById(R.id.tvDetailPackage);
                    Intrinsics.checkNotNullExpressionValue(packageRaw, "findViewById(...)");
                    TextView packageView = (TextView) packageRaw;
                    View versionsRaw = dialogView.findViewById(R.id.tvDetailVersions);
                    Intrinsics.checkNotNullExpressionValue(versionsRaw, "findViewById(...)");
                    TextView versionsView = (TextView) versionsRaw;
                    View descRaw = dialogView.findViewById(R.id.tvDetailDesc);
                    Intrinsics.checkNotNullExpressionValue(descRaw, "findViewById(...)");
                    TextView descView = (TextView) descRaw;
                    View tagsRaw = dialogView.findViewById(R.id.tvDetailTags);
                    Intrinsics.checkNotNullExpressionValue(tagsRaw, "findViewById(...)");
                    TextView tagsView = (TextView) tagsRaw;
                    View changelogHeaderRaw = dialogView.findViewById(R.id.tvDetailChangelogHeader);
                    Intrinsics.checkNotNullExpressionValue(changelogHeaderRaw, "findViewById(...)");
                    TextView changelogHeaderView = (TextView) changelogHeaderRaw;
                    View changelogRaw = dialogView.findViewById(R.id.tvDetailChangelog);
                    Intrinsics.checkNotNullExpressionValue(changelogRaw, "findViewById(...)");
                    TextView changelogView = (TextView) changelogRaw;
                    View primaryRaw = dialogView.findViewById(R.id.btnDetailPrimary);
                    Intrinsics.checkNotNullExpressionValue(primaryRaw, "findViewById(...)");
                    TextView primaryButton = (TextView) primaryRaw;
                    View uninstallRaw = dialogView.findViewById(R.id.btnDetailUninstall);
                    Intrinsics.checkNotNullExpressionValue(uninstallRaw, "findViewById(...)");
                    TextView uninstallButton = (TextView) uninstallRaw;
                    // The request built here is handed to imageLoader below.
                    ImageRequest.Builder requestBuilder = new ImageRequest.Builder(mainActivity);
                    requestBuilder.data(app.iconUrl);
                    requestBuilder.placeholder(R.drawable.ic_store_logo);
                    requestBuilder.error(R.drawable.ic_store_logo);
                    requestBuilder.target(new ImageViewTarget(iconView));
                    ImageRequest request = requestBuilder.build();
                    ImageLoader loader = mainActivity.imageLoader;
                    // imageLoader must be set before any detail dialog opens; if it is null,
                    // throwUninitializedPropertyAccessException throws, so throw null is never reached.
                    if (loader == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("imageLoader");
                        throw null;
                    }
                    loader.enqueue(request);
                    titleView.setText(app.name);
                    packageView.setText(app.packageName);
                    // The installed line is added only when installedVersionName is non-null, so
                    // the text has two or three lines and ends with minOsLabel and releaseDate.
                    StringBuilder versions = new StringBuilder();
                    String latestVersionName = app.latestVersionName;
                    versions.append((vi ? "Mới nhất: v" : "Latest: v") + latestVersionName);
                    versions.append(" (" + app.fileSize + ")");
                    String installedVersionName = app.installedVersionName;
                    if (installedVersionName != null) {
                        versions.append("\n");
                        versions.append((vi ? "Đã cài: v" : "Installed: v").concat(installedVersionName));
                    }
                    versions.append("\n");
                    versions.append(app.minOsLabel + " • " + app.releaseDate);
                    String versionsText = versions.toString();
                    Intrinsics.checkNotNullExpressionValue(versionsText, "toString(...)");
                    versionsView.setText(versionsText);
                    // Description and tags follow the same vi/en choice as the button labels.
                    descView.setText(vi ? app.descriptionVi : app.descriptionEn);
                    tagsView.setText(CollectionsKt.joinToString(vi ? app.tagsVi : app.tagsEn, "  •  ",
                            "", "", -1, "...", null));
                    changelogHeaderView.setText(vi ? "Nhật ký cập nhật" : "Release Notes");
                    CharSequence changelog = app.changelog;
                    // An empty changelog is replaced with a localized placeholder; AppInfoLoader
                    // stores "" when it has none.
                    if (StringsKt.isBlank(changelog)) {
                        changelog = vi ? "Chưa có ghi chú phát hành." : "No release notes available.";
                    }
                    changelogView.setText(changelog);
                    MaterialAlertDialogBuilder detailBuilder = new MaterialAlertDialogBuilder(mainActivity);
                    detailBuilder.setView(dialogView);
                    detailBuilder.setNegativeButton(vi ? "Đóng" : "Close", null);
                    // The dialog is built before the buttons are wired so that each
                    // DetailDialogActionListener can receive it.
                    AlertDialog dialog = detailBuilder.create();
                    // Ordinal 0 shows Download & Install with code 0 and hides uninstall. Ordinal
                    // 1 shows an update button with code 1 and uninstall with code 2. Ordinal 2
                    // shows Open App with code 3 and uninstall with code 4. Any other ordinal
                    // leaves both buttons as the layout defines them.
                    int status = app.updateStatus().ordinal();
                    if (status != 0) {
                        if (status != 1) {
                            if (status == 2) {
                                primaryButton.setText(vi ? "Mở ứng dụng" : "Open App");
                                primaryButton.setOnClickListener(new DetailDialogActionListener(dialog, mainActivity, app, 3));
                                uninstallButton.setVisibility(View.VISIBLE);
                                uninstallButton.setText(vi ? "Gỡ" : "Uninstall");
                                uninstallButton.setOnClickListener(
                                        new DetailDialogActionListener(dialog, mainActivity, app, 4));
                            }
                        } else {
                            primaryButton.setText((
                                    vi ? "Cập nhật v" : "Update to v") + latestVersionName);
                            primaryButton.setOnClickListener(new DetailDialogActionListener(dialog, mainActivity, app, 1));
                            uninstallButton.setVisibility(View.VISIBLE);
                            uninstallButton.setText(vi ? "Gỡ" : "Uninstall");
                            uninstallButton.setOnClickListener(
                                    new DetailDialogActionListener(dialog, mainActivity, app, 2));
                        }
                    } else {
                        primaryButton.setText(vi ? "Tải & Cài đặt" : "Download & Install");
                        primaryButton.setOnClickListener(new DetailDialogActionListener(dialog, mainActivity, app, 0));
                        uninstallButton.setVisibility(View.GONE);
                    }
                    dialog.show();
                }
                break;
        }
    }
}

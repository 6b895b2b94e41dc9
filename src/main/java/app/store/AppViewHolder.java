/*
 * Caches the views of one app card and restyles them for focus and install state. The adapter
 * calls applyCardFocus when focus changes and calls bindAction on every full or payload bind.
 * bindAction reads the theme from the owning adapter and shows either the progress area with a
 * Cancel button or one of the Install APK, Get, Update or Open buttons. It then attaches an
 * AppActionClickListener that carries a mode number. pendingRequest holds the icon load in flight
 * so the adapter can dispose it before rebinding.
 */
package app.store;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import coil.request.Disposable;

import com.melmetia.appstore.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    /**
     * Owning adapter: its style supplies all colours, and it is passed to every click listener
     * this holder creates.
     */
    public final AppListAdapter adapter;
    public final LinearLayout cardRoot;
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView metaView;
    public final TextView descView;
    public final LinearLayout progressLayout;
    public final TextView statusView;
    public final TextView percentView;
    public final ProgressBar progressBar;
    public final TextView actionView;
    /**
     * Set by the adapter when an icon load is enqueued and disposed on the next bind, so a late
     * result for a previous app does not land in this recycled card.
     */
    public Disposable pendingRequest;

    public AppViewHolder(
            @NonNull AppListAdapter adapter,
            @NonNull View itemView
    ) {
        super(itemView);
        this.adapter = adapter;

        // Every lookup assumes item_app_card contains these ids; a missing id leaves the field
        // null, and later calls on it fail.
        cardRoot = itemView.findViewById(R.id.cardRoot);
        iconView = itemView.findViewById(R.id.ivAppIcon);
        nameView = itemView.findViewById(R.id.tvAppName);
        metaView = itemView.findViewById(R.id.tvAppMeta);
        descView = itemView.findViewById(R.id.tvAppDesc);

        progressLayout = itemView.findViewById(R.id.layoutDownloadProgress);
        statusView = itemView.findViewById(R.id.tvDownloadStatus);
        percentView = itemView.findViewById(R.id.tvDownloadPercent);
        progressBar = itemView.findViewById(R.id.progressDownload);
        actionView = itemView.findViewById(R.id.btnPrimaryAction);

        // Lets the rounded background's outline clip the icon image to the same corners.
        iconView.setClipToOutline(true);
    }

     /**
      * Static and stateless: the result depends only on the theme, the density and the focused
      * flag, so it can be reapplied any number of times.
      */
     public static final void applyCardFocus(
             AppViewHolder holder,
            AppTheme theme, float density,
            boolean focused
    ) {
        LinearLayout card = holder.cardRoot;
        // Khi focus: đổi nền và viền, nổi lên và phóng to nhẹ.
        int fill = focused ? theme.surface : theme.card;
        // Boxed because createBackground also accepts null for no stroke, which the filled action
        // buttons pass.
        Integer stroke = focused ? theme.accent : theme.border;

        float strokeWidth = focused
                ? 2.0F
                : 1.0F;

        card.setBackground(
                AppTheme.createBackground(fill, stroke, 16F, strokeWidth, density)
        );
        // Elevation is given in pixels, so the 8 is scaled by density; for example, density 2.0
        // gives 16 px.
        card.setElevation(focused ? density * 8F : 0F);
        // A 1.5% scale-up makes the focused card stand out, and both axes use the same factor so
        // the card is not distorted.
        card.setScaleX(focused ? 1.015F : 1.0F);
        card.setScaleY(focused ? 1.015F : 1.0F);
    }

    public final void bindAction(
            StoreApp app,
            InstallState state,
            boolean vi
    ) {
        Context context = itemView.getContext();
        // Density converts the radii and stroke widths below from dp-like units to pixels.
        float density = context
                .getResources()
                .getDisplayMetrics()
                .density;
        AppListAdapter adapter = this.adapter;
        AppTheme theme = adapter.style;
        // Only a DownloadProgress shows the progress area. Idle and Error share the button path,
        // and any other state leaves the card untouched.
        boolean downloading = state instanceof DownloadProgress;
        View progress = progressLayout;
        TextView action = actionView;
        AppActionClickListener listener;

        if (downloading) {
            progress.setVisibility(
                    View.VISIBLE
            );
            DownloadProgress progressState = (DownloadProgress) state;
            String percentLabel;

            // A negative percent means the total is unknown, so the bar turns indeterminate and
            // the label shows an ellipsis. For example, 42 shows 42% on a determinate bar.
            if (progressState.percent >= 0) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(
                        progressState.percent
                );
                percentLabel = progressState.percent
                        + "%";
            } else {
                progressBar.setIndeterminate(true);
                percentLabel = "…";
            }
            percentView.setText(
                    percentLabel
            );
            // Builds the text as downloaded / total • speed/s. The total part is dropped when
            // totalBytes is not positive, and the speed part when speedBytesPerSec is not
            // positive. With total 0 and speed above 0, only downloaded • speed/s remains.
            String sizes = InstallCleanupKt.formatSize(
                    progressState.downloadedBytes
            ) + (
                    progressState.totalBytes > 0
                            ? " / "
                            + InstallCleanupKt.formatSize(
                            progressState.totalBytes
                    )
                            : ""
            ) + (
                    progressState.speedBytesPerSec > 0
                            ? " • "
                            + InstallCleanupKt.formatSize(
                            progressState.speedBytesPerSec
                    ) + "/s"
                            : ""
            );
            statusView.setText(sizes);
            action.setText(
                    vi
                            ? "Huỷ"
                            : "Cancel"
            );
            action.setBackground(
                    AppTheme.createBackground(
                            theme.surface,
                            theme.border,
                            18F,
                            1F,
                            density
                    )
            );
            action.setTextColor(
                    ContextCompat.getColor(
                            context,
                            R.color.accent_red
                    )
            );
            // Mode 0 is the listener variant bound to the Cancel button during a download.
            listener = new AppActionClickListener(adapter, app, 0);
        } else {
            // Any state other than Idle or Error returns early and keeps the previous label,
            // visibility and listener.
            if (!(state instanceof IdleState) && !(state instanceof ErrorState)) {
                return;
            }
            progress.setVisibility(
                    View.GONE
            );
            // Archive entries always offer Install APK with mode 1, whatever version is installed.
            if (app.hasArchive()) {
                action.setText(
                        vi
                                ? "Cài APK"
                                : "Install APK"
                );
                action.setBackground(
                        AppTheme.createBackground(
                                theme.accent,
                                null,
                                18F,
                                0F,
                                density
                        )
                );
                action.setTextColor(
                        theme.onAccent
                );
                listener = new AppActionClickListener(adapter, app, 1);
            } else {
                // Branches on the ordinal of updateStatus: 0 gets Get with mode 2, 1 gets Update
                // with mode 3 and 2 gets Open with mode 4. Any other ordinal returns without
                // touching the button.
                int statusOrdinal = app.updateStatus()
                        .ordinal();
                if (statusOrdinal != 0) {
                    if (statusOrdinal != 1) {
                        if (statusOrdinal != 2) {
                            return;
                        }
                        // Open is styled as an outlined button, unlike the filled accent buttons
                        // used for Update and Install APK.
                        action.setBackground(
                                AppTheme.createBackground(
                                        theme.surface,
                                        theme.border,
                                        18F,
                                        1F,
                                        density
                                )
                        );
                        action.setTextColor(
                                theme.textPrimary
                        );
                        action.setText(
                                vi
                                        ? "Mở"
                                        : "Open"
                        );
                        listener = new AppActionClickListener(adapter, app, 4);
                    } else {
                        action.setBackground(
                                AppTheme.createBackground(
                                        theme.accent,
                                        null,
                                        18F,
                                        0F,
                                        density
                                )
                        );
                        action.setTextColor(
                                theme.onAccent
                        );
                        action.setText(
                                vi
                                        ? "Cập nhật"
                                        : "Update"
                        );
                        listener = new AppActionClickListener(adapter, app, 3);
                    }
                } else {
                    action.setBackground(
                            AppTheme.createBackground(
                                    theme.downloadButton,
                                    null,
                                    18F,
                                    0F,
                                    density
                            )
                    );
                    action.setTextColor(
                            theme.downloadButtonText
                    );
                    action.setText(
                            vi
                                    ? "Tải về"
                                    : "Get"
                    );
                    listener = new AppActionClickListener(adapter, app, 2);
                }
            }
        }
        // Reached only after one branch has assigned listener, so each rebind replaces the
        // previous click handler.
        action.setOnClickListener(
                listener
        );
    }
}

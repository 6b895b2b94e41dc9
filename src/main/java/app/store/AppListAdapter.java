/*
 * Shows the catalog as a list of app cards, diffed by AppDiffCallback, and keeps a map from appId
 * to InstallState alongside the list. A full bind applies the theme, localized text, focus
 * styling, the icon through a lazily built SVG-capable image loader, and the action button.
 * updateStates swaps in a new state map and notifies only the rows whose state changed, with a
 * payload, so those rows rebind just their action area. The vietnamese flag and style are read on
 * every bind, so changing them affects a row only when it is next bound.
 */
package app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import coil.ComponentRegistry;
import coil.ImageLoader;
import coil.decode.SvgDecoder;
import coil.request.Disposable;
import coil.request.ImageRequest;
import coil.target.ImageViewTarget;

import com.melmetia.appstore.R;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppListAdapter
        extends ListAdapter<
        StoreApp,
        RecyclerView.ViewHolder
> {
    /**
     * Handlers passed in through the constructor; only this adapter reference reaches the click
     * listeners.
     */
    public final Function1 onItemClick;
    public final Function1 onActionClick;
    public final Function1 onCancelClick;
    public ImageLoader imageLoader;
    public boolean vietnamese;
    /**
     * An appId with no entry is treated as IdleState. This class only ever replaces the map as a
     * whole, in updateStates.
     */
    public Map states = MapsKt.emptyMap();
    /**
     * Theme read on each bind; it stays OBSIDIAN until it is assigned.
     */
    public AppTheme style = AppTheme.OBSIDIAN;

    public AppListAdapter(
            @NonNull AppActionHandler onClick,
            @NonNull AppActionHandler onAction,
            @NonNull AppActionHandler onCancel
    ) {
        super(
                new AppDiffCallback()
        );
        this.onItemClick = onClick;
        this.onActionClick = onAction;
        this.onCancelClick =
                onCancel;
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder viewHolder,
            int index
    ) {
        AppViewHolder holder =
                (AppViewHolder) viewHolder;

        // The position must be valid for the current list; the item's state is then looked up in
        // states by appId.
        StoreApp app = getCurrentList()
                .get(index);

        Intrinsics.checkNotNull(app);

        String appId = app.appId;

        InstallState installState = (InstallState) states.get(appId);

        InstallState state = installState != null
                ? installState
                : IdleState.INSTANCE;

        boolean vietnamese = this.vietnamese;
        ImageLoader imageLoader = this.imageLoader;
        Context context =
                holder.itemView.getContext();
        float density =
                context
                .getResources()
                .getDisplayMetrics()
                .density;
        AppListAdapter adapter = holder.adapter;
        AppTheme theme = adapter.style;

        // Restores focus styling from the card's live focus, because a recycled view may still
        // carry the previous app's look.
        AppViewHolder.applyCardFocus(
                holder,
                theme,
                density,
                holder.cardRoot
                        .hasFocus()
        );
        // The card and its action button get listeners built over one refresher that holds this
        // bind's theme and density; the 0 and 1 tell the two apart.
        FocusRefresher refresher = new FocusRefresher(
                holder,
                theme,
                density
        );
        holder.cardRoot.setOnFocusChangeListener(
                new FocusStyleListener(refresher,0)
        );
        holder.actionView.setOnFocusChangeListener(
                new FocusStyleListener(refresher,1)
        );
        holder.iconView.setBackground(
                AppTheme.createBackground(
                        theme.surface,
                        theme.border,
                        14F,
                        1F,
                        density
                )
        );
        holder.nameView.setTextColor(
                theme.textPrimary
        );
        holder.metaView.setTextColor(
                theme.textSecondary
        );
        holder.descView.setTextColor(
                theme.textSecondary
        );
        holder.progressLayout.setBackground(
                AppTheme.createBackground(
                        theme.surface,
                        theme.border,
                        12F,
                        1F,
                        density
                )
        );
        holder.statusView.setTextColor(
                theme.textSecondary
        );
        holder.percentView.setTextColor(
                theme.textPrimary
        );
        String name = app.name;

        holder.nameView.setText(
                name
        );
        // Picks the category by the language flag; meta then reads category · vVersion · size, for
        // example Tools · v1.2 · 8 MB.
        String category = vietnamese
                ? app.categoryVi
                : app.categoryEn;
        String versionName = app.latestVersionName;

        String fileSize = app.fileSize;

        String meta = app.hasArchive()
                ? category + " · v" + versionName + " · " + fileSize
                : category + " · v" + versionName + " · " + fileSize;
        holder.metaView.setText(
                meta
        );
        String description = vietnamese
                ? app.descriptionVi
                : app.descriptionEn;
        holder.descView.setText(
                description
        );
        String a11yName = name;

        // Archive entries announce the name, the archive file name (empty if null) and the size.
        // Other entries announce the name followed by View details in the chosen language.
        String content = app.hasArchive()
                ? a11yName + ". " + ((app.archiveFileName != null) ? app.archiveFileName : "") + ". " + fileSize
                : a11yName + ". " + (vietnamese
                ? "Xem chi tiết"
                : "View details");
        holder.cardRoot.setContentDescription(
                content
        );
        // Cancels any icon load started for this view's previous app before starting a new one, so
        // a slow response cannot overwrite this app's icon.
        Disposable disposable = holder.pendingRequest;

        if (disposable != null) {
            disposable.dispose();
        }
        holder.pendingRequest = null;
        String iconUrl = app.iconUrl;

        // Archive entries with a blank URL show the monochrome Android icon tinted with the theme.
        // A non-blank URL is fetched when a loader exists, and any other case shows the store
        // logo. The other paths clear the tint because views are recycled.
        if (app.hasArchive() && StringsKt.isBlank(iconUrl)) {
            holder.iconView.setImageResource(R.drawable.ic_android_mono);
            holder.iconView.setColorFilter(
                    theme.textPrimary
            );
        } else if (imageLoader != null && !StringsKt.isBlank(iconUrl)) {
            holder.iconView.clearColorFilter();
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(
                    context
            );

            requestBuilder.data(iconUrl);
            requestBuilder.placeholder(
                    app.hasArchive()
                            ? R.drawable.ic_android_mono
                            : R.drawable.ic_store_logo
            );
            requestBuilder.error(
                    app.hasArchive()
                            ? R.drawable.ic_android_mono
                            : R.drawable.ic_store_logo
            );
            requestBuilder.target(new ImageViewTarget(
                    holder.iconView
            ));
            // Kept so that the next bind can dispose it.
            holder.pendingRequest =
                    imageLoader.enqueue(
                            requestBuilder
                                    .build()
                    );
        } else {
            holder.iconView.clearColorFilter();
            holder.iconView.setImageResource(R.drawable.ic_store_logo);
        }
        // A click on the whole card uses mode 5, which is separate from the action button's modes.
        holder.cardRoot.setOnClickListener(
                new AppActionClickListener(adapter, app, 5)
        );
        holder.bindAction(
                app,
                state,
                vietnamese
        );
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder viewHolder,
            int position,
            List payloads
    ) {

        AppViewHolder holder =
                (AppViewHolder) viewHolder;

        // A download-state payload rebinds only the action area. Any other payload list, including
        // an empty one, falls back to the full bind.
        if (payloads.contains("payload_download_state")) {
            StoreApp app = getCurrentList()
                    .get(position);

            Intrinsics.checkNotNull(app);

            String appId = app.appId;

            InstallState installState = (InstallState) states.get(appId);

            holder.bindAction(
                    app,
                    installState != null
                            ? installState
                            : IdleState.INSTANCE,
                    vietnamese
            );
            return;
        }

        onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // The loader is built once, on the first view creation, from the parent's context with SVG
        // decoding and crossfade, and every row reuses it.
        if (imageLoader == null) {
            Context context = parent.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            ImageLoader.Builder builder = new ImageLoader.Builder(context);

            ComponentRegistry.Builder registryBuilder = new ComponentRegistry.Builder();
            registryBuilder.add(new SvgDecoder.Factory());

            builder.components(registryBuilder.build());

            builder.crossfade(true);
            imageLoader = builder.build();
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView attaches the view itself.
        View itemView = inflater.inflate(R.layout.item_app_card, parent, false);
        Intrinsics.checkNotNull(itemView);

        return new AppViewHolder(this, itemView);
    }

    /**
     * Collects every appId whose state differs between the old and new maps, including ids present
     * in only one of them. It then swaps in the new map and notifies the matching rows with the
     * payload. Example: old {a: progress} and new {b: error} marks both a and b, and those two
     * rows rebind only their buttons.
     */
    public final void updateStates(Map newStates) {
        Set oldKeys = states.keySet();
        Collection newKeys = newStates.keySet();

        // Hợp hai tập khoá, giữ thứ tự: khoá cũ trước, khoá mới sau.
        Integer newSize = newKeys.size();
        int capacity;
        if (newSize != null) {
            capacity = oldKeys.size() + newSize;
        } else {
            capacity = oldKeys.size() * 2;
        }
        // Sized for both key sets so the union does not rehash; old keys come first, then keys
        // that are new.
        LinkedHashSet union = new LinkedHashSet(MapsKt.mapCapacity(capacity));
        union.addAll(oldKeys);
        union.addAll(newKeys);

        ArrayList changedIds = new ArrayList();
        for (Object key : union) {
            String appId = (String) key;
            // A missing key reads as null, so an id removed from the map counts as changed and its
            // row goes back to Idle.
            if (!Intrinsics.areEqual(states.get(appId), newStates.get(appId))) {
                changedIds.add(key);
            }
        }

        // The map must be replaced before notifying, because the payload bind reads states.
        states = newStates;

        Iterable list = getCurrentList();
        Intrinsics.checkNotNullExpressionValue(list, "getCurrentList(...)");
        int index = 0;
        // Turns the changed ids into adapter positions by walking the current list in order.
        for (Object item : list) {
            int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            if (changedIds.contains(((StoreApp) item).appId)) {
                // Notifying one item at a time with the payload leaves unchanged rows, and the
                // icons of changed rows, untouched.
                notifyItemRangeChanged(index, 1, "payload_download_state");
            }
            index = nextIndex;
        }
    }
}

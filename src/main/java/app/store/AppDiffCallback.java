/*
 * Tells the list adapter which catalog entries stay the same row: the same appId is the same item,
 * and equal StoreApp values need no rebind.
 */
package app.store;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

public final class AppDiffCallback extends DiffUtil.ItemCallback<StoreApp> {
    @Override
    public final boolean areItemsTheSame(@NonNull StoreApp oldItem, @NonNull StoreApp newItem) {
        return Intrinsics.areEqual(oldItem.appId, newItem.appId);
    }

    @Override
    public final boolean areContentsTheSame(@NonNull StoreApp oldItem, @NonNull StoreApp newItem) {
        return oldItem.equals(newItem);
    }
}

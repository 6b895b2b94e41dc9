/*
 * Bundles the outcome of a catalog load as an immutable value: the app list, optional self-update
 * info and the CacheSource it came from. Equality and hashing cover all three fields, so two
 * results with the same apps but different sources are not equal.
 */
package app.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kết quả tải catalog — gồm danh sách app, thông tin self-update và nguồn dữ liệu.
 */
public final class StoreCatalogResult {
    @NonNull public final List<StoreApp> apps;
    @Nullable public final SelfUpdateInfo selfUpdate;
    @NonNull public final CacheSource source;

    public StoreCatalogResult(
            @NonNull List<StoreApp> apps,
            @Nullable SelfUpdateInfo selfUpdate,
            @NonNull CacheSource source) {
        this.apps = apps;
        this.selfUpdate = selfUpdate;
        this.source = source;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoreCatalogResult)) {
            return false;
        }
        StoreCatalogResult other = (StoreCatalogResult) o;
        if (!Intrinsics.areEqual(apps, other.apps)) {
            return false;
        }
        // selfUpdate may be null, and Intrinsics.areEqual treats two nulls as equal.
        if (!Intrinsics.areEqual(selfUpdate, other.selfUpdate)) {
            return false;
        }
        // source is compared by reference with ==, not with equals.
        return source == other.source;
    }

    @Override
    public final int hashCode() {
        int result = apps.hashCode() * 31;
        SelfUpdateInfo selfUpdate = this.selfUpdate;
        // A null selfUpdate contributes 0 to the hash.
        result = (result + (selfUpdate == null ? 0 : selfUpdate.hashCode())) * 31;
        return source.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "StoreCatalogResult(apps=" + apps + ", selfUpdate=" + selfUpdate + ", source=" + source + ")";
    }
}

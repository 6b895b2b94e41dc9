/*
 * Checks whether a newer build of the store is published and reports the outcome as UpdateError,
 * UpToDate or UpdateAvailable. The version JSON is loaded through
 * AppRepositoryKt.loadLatestVersionJson from the repository base plus appstore/version.json, then
 * turned into a SelfUpdateInfo by AppRepositoryKt.parseUpdateInfo. A missing document, an unusable
 * manifest or a thrown Exception each become an UpdateError with its own message.
 */
package app.store;

import android.content.Context;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class UpdateCheckTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public UpdateCheckTask(Context context, Continuation completion) {
        super(2, completion);
        this.context = context;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((UpdateCheckTask) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new UpdateCheckTask(this.context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        UpdateCheckResult updateCheckResult;
        SelfUpdateInfo info;
        // This runs before the try, so a failed incoming result is thrown rather than turned into
        // an UpdateError.
        ResultKt.throwOnFailure(result);
        try {
            JSONObject versionJson = AppRepositoryKt.loadLatestVersionJson(this.context,
                    AppRepositoryKt.parseUrlList(AppRepositoryKt.getRepositoryBase() + "appstore/version.json"),
                    true, true);
            if (versionJson == null) {
                return new UpdateError("Network error");
            }
            // Only a version code above 20 counts as an available update
            if (versionJson.optInt("versionCode", 0) <= 20) {
                return new UpToDate();
            }
            // Only reached for versionCode 21 or more; a code of 20, or a missing key read as 0,
            // has already returned UpToDate.
            info = AppRepositoryKt.parseUpdateInfo(versionJson);
            if (info == null) {
                return new UpdateError("Invalid update manifest");
            }
            return new UpdateAvailable(info);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = "Check failed";
            }
            updateCheckResult = new UpdateError(message);
        }
        return updateCheckResult;
    }
}

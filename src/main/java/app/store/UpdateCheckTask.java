package app.store;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class UpdateCheckTask extends b3.i_2 implements h3.p_2 {
    public final Context $context;

    public UpdateCheckTask(Context context2, z2.e_2 completion) {
        super(2, completion);
        this.$context = context2;
    }

    @Override
    public final Object d(Object coroutineScope, Object continuation) {
        return ((UpdateCheckTask) f((p3.x_2) coroutineScope, (z2.e_2) continuation)).h(w2.h_2.a);
    }

    @Override
    public final z2.e_2 f(Object value, z2.e_2 continuation) {
        return new UpdateCheckTask(this.$context, continuation);
    }

    @Override
    public final Object h(Object obj) {
        UpdateCheckResult updateCheckResult;
        SelfUpdateInfo parseUpdateInfo;
        a3.a_2 coroutineSuspended = a3.a_2.COROUTINE_SUSPENDED;
        z2.f_2.I1(obj);
        try {
            ConcurrentHashMap cache = AppRepositoryKt.cache;
            JSONObject loadLatestVersionJson = AppRepositoryKt.loadLatestVersionJson(this.$context,
                    AppRepositoryKt.parseUrlList("https://raw.githubusercontent.com/example-dev/app-store/refs/heads/main/appstore/version.json"),
                    false, true, 4);
            if (loadLatestVersionJson == null) {
                return new UpdateError("Network error");
            }
            // Only a version code above 20 counts as an available update
            if (loadLatestVersionJson.optInt("versionCode", 0) <= 20) {
                return new UpToDate();
            }
            parseUpdateInfo = AppRepositoryKt.parseUpdateInfo(loadLatestVersionJson);
            if (parseUpdateInfo == null) {
                return new UpdateError("Invalid update manifest");
            }
            return new UpdateAvailable(parseUpdateInfo);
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

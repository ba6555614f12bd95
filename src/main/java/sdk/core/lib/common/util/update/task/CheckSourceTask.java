/*
 * Runs one update check for its access key. It reduces each channel's local versions to the
 * highest, posts them as JSON with the key's targets and deployments, and passes the server's
 * package list on down the chain. An unsuccessful HTTP status becomes ServerException and an I/O
 * failure becomes NetworkException.
 */
package sdk.core.lib.common.util.update.task;

import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.CheckRequestBodyModel;
import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.update.UpdateListener;
import gecko.preload.core.internal.pipeline.update.UpdateExceptions.NetworkException;
import gecko.preload.core.internal.pipeline.update.UpdateExceptions.ServerException;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.update.StatisticsHolder;

/**
 * Asks the update server which channels have newer versions than the local ones, and hands on
 * the packages it answers with.
 */
public class CheckSourceTask extends Interceptor<Map<String, List<Pair<String, Long>>>, List<UpdatePackage>> {

    private StatisticsHolder holder;
    private Map<String, Map<String, Object>> deploymentsByAccessKey;
    private Map<String, List<CheckRequestBodyModel.TargetChannel>> targetsByAccessKey;
    private UpdateListener listener;
    private String accessKey;

    @Override
    protected void init(Object... args) {
        super.init(args);
        // init needs five arguments in this order: holder, deployments map, targets map, listener
        // (which may be null) and access key; the map casts are unchecked.
        holder = (StatisticsHolder) args[0];
        deploymentsByAccessKey = (Map<String, Map<String, Object>>) args[1];
        targetsByAccessKey = (Map<String, List<CheckRequestBodyModel.TargetChannel>>) args[2];
        listener = (UpdateListener) args[3];
        accessKey = (String) args[4];
    }

    @Override
    public Object intercept(InterceptorChain<List<UpdatePackage>> chain, Map<String, List<Pair<String, Long>>> localVersions) throws Throwable {
        if (listener != null) {
            listener.onStart();
        }
        // Each channel maps to its highest local version, and a channel with an empty list sends
        // 0; for example, versions 3 and 7 give 7.
        Map<String, Long> newest = new HashMap<>();
        for (Map.Entry<String, List<Pair<String, Long>>> entry : localVersions.entrySet()) {
            long version = 0;
            for (Pair<String, Long> local : entry.getValue()) {
                version = Math.max(version, local.second);
            }
            newest.put(entry.getKey(), version);
        }
        Gson gson = new Gson();
        // A key missing from either map puts null into the request body model.
        String body = gson.toJson(new CheckRequestBodyModel(accessKey, newest,
                targetsByAccessKey.get(accessKey), deploymentsByAccessKey.get(accessKey)));
        Request request = new Request.Builder()
                .url(holder.getHost() + "/update/check")
                .post(RequestBody.create(body, MediaType.get("application/json")))
                .build();
        String answer;
        try (Response response = holder.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ServerException("update check failed: HTTP " + response.code());
            }
            // The body is read inside the try so it is consumed before the response is closed.
            answer = response.body().string();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
        // The TypeToken keeps the element type, so Gson builds UpdatePackage objects rather than
        // generic maps.
        List<UpdatePackage> packages = gson.fromJson(answer, new TypeToken<List<UpdatePackage>>() {
        }.getType());
        // Returns whatever the rest of the chain returns.
        return chain.proceed(packages);
    }
}

package app.update.statistics;

import com.bykv.vk.openvk.preload.geckox.statistic.model.OooO00o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing here removes a store or an entry, so both maps only grow.
 */
class StatisticsStore {
    private static final Map<Long, StatisticsStore> registries = new HashMap<>();
    private final Map<String, OooO00o> entries = new HashMap<>();

    // One store per id, created on first request.
    static StatisticsStore get(long id) {
        // Locking across the get and put means concurrent callers for one id share one store.
        synchronized (registries){
            StatisticsStore sd = registries.get(id);
            if(sd == null){
                sd = new StatisticsStore();
                registries.put(id,sd);
            }
            return sd;
        }
    }

    /**
     * Repeated calls with the same access key return the same OooO00o instance.
     */
    OooO00o getChannelStatistics(String accessKey) {
        synchronized (entries){
            OooO00o model = entries.get(accessKey);
            if (model == null){
                model = new OooO00o();
                entries.put(accessKey,model);
            }
            return model;
        }
    }

    List<OooO00o> snapshot(){
        synchronized (entries){
            // Copies the list under the lock, so callers can iterate it without holding the lock.
            // The OooO00o objects themselves are shared.
            return new ArrayList<>(entries.values());
        }
    }
}

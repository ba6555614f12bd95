package app.update.statistics;

import com.bykv.vk.openvk.preload.geckox.statistic.model.ChannelStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing here removes a store or an entry, so both maps only grow.
 */
class StatisticsStore {
    private static final Map<Long, StatisticsStore> registries = new HashMap<>();
    private final Map<String, ChannelStatistics> entries = new HashMap<>();

    // One store per id, created on first request.
    static StatisticsStore get(long id) {
        // Locking across the get and put means concurrent callers for one id share one store.
        synchronized (registries){
            StatisticsStore store = registries.get(id);
            if(store == null){
                store = new StatisticsStore();
                registries.put(id,store);
            }
            return store;
        }
    }

    /**
     * Repeated calls with the same channel return the same ChannelStatistics instance.
     */
    ChannelStatistics getChannelStatistics(String channel) {
        synchronized (entries){
            ChannelStatistics model = entries.get(channel);
            if (model == null){
                model = new ChannelStatistics();
                entries.put(channel,model);
            }
            return model;
        }
    }

    List<ChannelStatistics> snapshot(){
        synchronized (entries){
            // Copies the list under the lock, so callers can iterate it without holding the lock.
            // The ChannelStatistics objects themselves are shared.
            return new ArrayList<>(entries.values());
        }
    }
}

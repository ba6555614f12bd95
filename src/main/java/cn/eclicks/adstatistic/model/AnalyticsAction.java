package cn.eclicks.adstatistic.model;

/**
 * One stored action: its key and the create time.
 */
public class AnalyticsAction {
    private final String name;
    /**
     * Kept as the string it was stored with; never parsed.
     */
    private final String ctime;

    public AnalyticsAction(String name, String ctime) {
        this.name = name;
        this.ctime = ctime;
    }

    public String getName() {
        return name;
    }

    public String getCtime() {
        return ctime;
    }
}

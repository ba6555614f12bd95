package cn.eclicks.adstatistic.model;

/**
 * One stored ad event: its type, the ad position id and the create time.
 */
public class AnalyticsEvent {
    private final String type;
    private final String posId;
    /**
     * Kept as the string it was given, with no format check. All fields are final and set once.
     */
    private final String createTime;

    public AnalyticsEvent(String type, String posId, String createTime) {
        this.type = type;
        this.posId = posId;
        this.createTime = createTime;
    }

    public String getType() {
        return type;
    }

    public String getPosId() {
        return posId;
    }

    public String getCreateTime() {
        return createTime;
    }
}

package ad.sdk.base.core.request;

/**
 * How the ads of a request are chosen.
 */
public enum AdRequestType {
    Default
}

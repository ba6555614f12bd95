/*
 * Holds a list of access keys; the constructor keeps the given list itself, without copying, in a
 * field aliased gecko_accesskey.
 */
package app.gecko.listener.model;

import app.gecko.preload.core.runtime.common.annotation.FieldAlias;

import java.util.List;

public class AccessKeyHolder {
    @FieldAlias("gecko_accesskey")
    private List<String> accessKeys;

    public AccessKeyHolder(List<String> accessKeys) {
        this.accessKeys = accessKeys;
    }
}

/*
 * Stand-in for the host app's class com.weltetia.common.entity.SourceEntity: where a page was
 * opened from (source name and value), handed to the host's page openers.
 */
package com.weltetia.common.entity;

public class SourceEntity {

    private final String mSourceType;
    private final String mSourceValue;

    public SourceEntity(String sourceType, String sourceValue) {
        mSourceType = sourceType;
        mSourceValue = sourceValue;
    }

    @Override
    public String toString() {
        return mSourceType + ":" + mSourceValue;
    }
}

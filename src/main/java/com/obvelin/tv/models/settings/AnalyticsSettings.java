package com.obvelin.tv.models.settings;

/**
 * Content grouping sent with analytics events: SourceSpec is logged under "contentGroup" plus
 * ContentGroup.
 */
public class AnalyticsSettings {
    public String ContentGroup;
    public String SourceSpec;

    public AnalyticsSettings(String contentGroup, String sourceSpec) {
        ContentGroup = contentGroup;
        SourceSpec = sourceSpec;
    }
}

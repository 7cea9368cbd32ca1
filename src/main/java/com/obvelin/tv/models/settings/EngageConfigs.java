package com.obvelin.tv.models.settings;

/**
 * Engagement block of the config. The app reads none of its values.
 */
public class EngageConfigs {
}

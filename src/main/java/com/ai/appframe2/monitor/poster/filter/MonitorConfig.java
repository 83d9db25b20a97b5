package com.ai.appframe2.monitor.poster.filter;

/**
 * Settings handed to a filter's init; the rule filters take theirs from the rule config instead.
 */
public class MonitorConfig {
}

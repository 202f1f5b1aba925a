/*
 * Collects event fields through chained calls and then turns them into either a metric bundle or a
 * KPI event. The add methods fill the builder's maps and list, and both build methods pass these
 * same collections to the event setters. Each build method fixes its own event type and stamps
 * version 1, whatever setType was given.
 */
package pt.sapo.hp24.site;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.sapo.hp24.site.data.Event;
import pt.sapo.hp24.site.data.EventType;
import pt.sapo.hp24.site.data.KpiEvent;
import pt.sapo.hp24.site.data.MetricBundle;
import pt.sapo.hp24.site.data.MetricItem;

public class EventBuilder {
    private static final int CURRENT_EVENT_VERSION = 1;

    private String domain;
    private EventType eventType;
    /**
     * Null until set, in which case each build method uses the current time in milliseconds at the
     * moment of building.
     */
    private Long timestamp;
    private Long cycle;
    private Map<String, String> stringAttributes = Maps.newHashMap();
    private Map<String, String> distinctAttributes = Maps.newHashMap();
    private Map<String, List<String>> listAttributes = Maps.newHashMap();
    private List<MetricItem> metricItems = new ArrayList<>();
    private Map<String, Double> numericAttributes = Maps.newHashMap();

    /**
     * A repeated name replaces the earlier value. A null name or value throws NullPointerException
     * through Guava's checkNotNull.
     */
    public EventBuilder addStringAttribute(String name, String value) {
        Preconditions.checkNotNull(name, "Property name cannot be null.");
        Preconditions.checkNotNull(value, "Property value cannot be null.");

        stringAttributes.put(name, value);

        return this;
    }

    public EventBuilder addDistinctAttributes(String name, String value) {
        Preconditions.checkNotNull(name, "Property name cannot be null.");
        Preconditions.checkNotNull(value, "Property value cannot be null.");

        distinctAttributes.put(name, value);

        return this;
    }

    /**
     * An empty list fails with IllegalStateException from checkState, and the list is stored as
     * given, not copied here.
     */
    public EventBuilder addListAttributes(String name, List<String> values) {
        Preconditions.checkNotNull(name, "Property name cannot be null.");
        Preconditions.checkNotNull(values, "Property values cannot be null.");
        Preconditions.checkState(values.size() > 0, "Property values cannot be empty.");

        listAttributes.put(name, values);

        return this;
    }

    public EventBuilder addMetricItem(MetricItem item) {
        Preconditions.checkNotNull(item, "Metric item cannot be null.");

        metricItems.add(item);

        return this;
    }

    /**
     * Domain, timestamp and type accept null without any check, unlike the attribute methods and
     * setCycle.
     */
    public EventBuilder setDomain(String domain)
    {
        this.domain = domain;
        return this;
    }

    public EventBuilder setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public EventBuilder setType(EventType eventType) {
        this.eventType = eventType;
        return this;
    }

    public EventBuilder addNumericAttribute(String attributeName, Double value) {
        Preconditions.checkNotNull(attributeName, "Property attributeName cannot be null");
        Preconditions.checkNotNull(value, "Property value cannot be null");

        numericAttributes.put(attributeName, value);

        return this;
    }

    public EventBuilder setCycle(Long cycle) {
        Preconditions.checkNotNull(cycle, "Property cycle cannot be null.");
        this.cycle = cycle;
        return this;
    }

    private Long currentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Carries the string, distinct and list attributes and the metric items. Numeric attributes
     * and cycle do not go into a bundle.
     */
    public Event buildMetricBundle() {
        MetricBundle metricBundle = new MetricBundle();
        metricBundle.setType(EventType.metric);
        metricBundle.setTimestamp(timestamp != null ? timestamp : currentTimestamp());
        metricBundle.setDomain(domain);
        metricBundle.setVersion(CURRENT_EVENT_VERSION);
        metricBundle.setStringAttributes(stringAttributes);
        metricBundle.setDistinctAttributes(distinctAttributes);
        metricBundle.setListAttributes(listAttributes);
        metricBundle.setMetrics(metricItems);
        return metricBundle;
    }

    /**
     * Carries the string, list and numeric attributes, but not the distinct attributes or metric
     * items. Cycle and list attributes are set only when present, so an event without them keeps
     * whatever values KpiEvent starts with.
     */
    public Event buildKpiEvent() {
        KpiEvent kpiEvent = new KpiEvent();

        kpiEvent.setType(EventType.kpi);
        kpiEvent.setTimestamp(timestamp != null ? timestamp : currentTimestamp());
        kpiEvent.setDomain(domain);
        kpiEvent.setVersion(CURRENT_EVENT_VERSION);

        if (cycle != null) {
            kpiEvent.setCycle(cycle);
        }

        kpiEvent.setStringAttributes(stringAttributes);

        if (listAttributes != null && !listAttributes.isEmpty()) {
            kpiEvent.setListAttributes(listAttributes);
        }

        kpiEvent.setNumericAttributes(numericAttributes);
        return kpiEvent;

    }



}

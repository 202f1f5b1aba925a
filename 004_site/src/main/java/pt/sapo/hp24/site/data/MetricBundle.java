package pt.sapo.hp24.site.data;

import java.util.List;
import java.util.Map;

/**
 * A metric event: distinct attributes and metric items on top of the common fields.
 */
public class MetricBundle extends Event
{
	private Map<String, String> distinctAttributes;
	private List<MetricItem> metrics;

	public void setDistinctAttributes(Map<String, String> distinctAttributes)
	{
		this.distinctAttributes = distinctAttributes;
	}

	public void setMetrics(List<MetricItem> metrics)
	{
		this.metrics = metrics;
	}
}

/*
 * Holds one metric's type, name and value in final fields with no getters, which Jackson still
 * writes out because field auto-detection is widened to every visibility.
 */
package pt.sapo.hp24.site.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * One metric of a MetricBundle, written as {"type":"absolute","name":"pageview","value":1.0}.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MetricItem
{
	private final MetricType type;
	private final String name;
	private final double value;

	public MetricItem(MetricType type, String name, double value)
	{
		this.type = type;
		this.name = name;
		this.value = value;
	}
}

package pt.sapo.hp24.site.data;

import java.util.Map;

/**
 * A KPI event: cycle and numeric attributes on top of the common fields.
 */
public class KpiEvent extends Event
{
	private Long cycle;
	private Map<String, Double> numericAttributes;

	public void setCycle(Long cycle)
	{
		this.cycle = cycle;
	}

	public void setNumericAttributes(Map<String, Double> numericAttributes)
	{
		this.numericAttributes = numericAttributes;
	}
}

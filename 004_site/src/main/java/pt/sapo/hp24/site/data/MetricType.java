/*
 * Names three kinds of metric; the constants are lower case, so valueOf needs exact lower-case
 * strings.
 */
package pt.sapo.hp24.site.data;

public enum MetricType {
	counter,
	absolute,
	gauge
}

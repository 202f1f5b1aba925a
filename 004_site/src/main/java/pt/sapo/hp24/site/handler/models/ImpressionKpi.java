/*
 * Bundles request-level data for one impression: tab, tracking value, tld, client ip, version and
 * timestamp. It carries the same Links entries used by EventKpi. Every field is set through the
 * one constructor, and plain setters can replace each value afterwards.
 */
package pt.sapo.hp24.site.handler.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)

public class ImpressionKpi {

	private String _tab;
	private String _tracking;
	private String _tld;
	private String _ip;
	/**
	 * The "" default never survives construction, because the constructor always assigns this
	 * field, even when the value passed is null.
	 */
	private String _version = "";
	/**
	 * Uses the same nested Links type as EventKpi, so link arrays can move between the two objects
	 * unchanged.
	 */
	private EventKpi.Links _links[];
	private Long _timestamp;
    /**
     * Stores each argument as given, without null checks or copying; the links array reference is
     * kept as passed.
     */
    public ImpressionKpi(String tab, String tracking, String tld, String ip, String version, EventKpi.Links[] links, Long timestamp) {
        this._tab = tab;
        this._tracking = tracking;
        this._tld = tld;
        this._ip = ip;
        this._version = version;
        this._links = links;
        this._timestamp = timestamp;
    }

	public EventKpi.Links[] getLinks() {
		return _links;
	}

	public void setLinks(EventKpi.Links[] _links) {
		this._links = _links;
	}
	

	public void setVersion(String v) {
		this._version = v;
	}

	public String getVersion() {
		return _version;
	}

	public void setIp(String v) {
		_ip = v;
	}

	public String getIp() {
		return _ip;
	}

	public void setTld(String v) {
		_tld = v;
	}

	public String getTld() {
		return _tld;
	}

	public void settracking(String v) {
		_tracking = v;
	}

	public String getTracking() {
		return _tracking;
	}

	public void setTab(String v) {
		_tab = v;
	}

	public String getTab() {
		return _tab;
	}

	public Long getTimestamp() {
		return _timestamp;
	}

	public void setTimestamp(Long _timestamp) {
		this._timestamp = _timestamp;
	}
	
	@Override
	public String toString() {
		// Prints only the timestamp and version and leaves out tab, tracking, tld, ip and links.
		return "Events [  _timestamp=" + _timestamp + ", _version=" + _version + "]";
	}

}

/*
 * Holds one client-reported event read from JSON through Jackson, where the setters take
 * single-letter keys such as "e", "t", "u" and "i", and unknown keys are skipped. Nested Links
 * entries use the same short keys for their own zone, type, url and slug. Most string fields start
 * as empty strings, so unset values read back as "" rather than null. The timestamp, links and
 * element type start as null.
 */
package pt.sapo.hp24.site.handler.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventKpi {
	
	
	public static class Links {
		/**
		 * Backs both getSource and getZoneType, so the two getters always return the same value.
		 */
		private String _zonetype;// source
		private String _url;
		private String _zone;
		private String _slug;

		@Override
		public String toString() {
			return "Links [_source=" + _zonetype + ", _url=" + _url + ", _zone=" + _zone + ", _slug=" + _slug + "]";
		}

		@JsonIgnore
		public String getUrl() {
			return _url;
		}

		@JsonIgnore
		public String getSlug() {
			return _slug;
		}

		public String getZone() {
			return _zone;
		}

		@JsonIgnore(true)
		public String getSource() {
			return _zonetype;

		}

		/**
		 * Gives the zone type the same "z" key on output that setZoneType reads on input.
		 */
		@JsonProperty("z")
		public String getZoneType() {
			return _zonetype;

		}

		@JsonProperty("z")
		public void setZoneType(String s) {
			_zonetype = s;
		}

		@JsonProperty("n")
		public void setZone(String z) {
			_zone = z;
		}

		@JsonProperty("u")
		public void setUrl(String s) {
			_url = s;
		}

		@JsonProperty("s")
		public void setSlug(String s) {
			_slug = s;
		}
	}

	/**
	 * These defaults stay in place when a key is absent, but the setters below except setAb store
	 * whatever they receive, null included.
	 */
	private String _event_type = "";
	private Long _timestamp;
	private String _swauv = "";
	private String _ab = "";
	private String _targetUrl = "";
	private String _slug = ""; // s
	
	private String _zonetype = "";
	private String _zone = "";
	/**
	 * Stays null when the input has no "i" key.
	 */
	private Links[] _links;
	
	private String _elementype;
	
	public String getZone() {
		return _zone;
	}
	@JsonProperty("n")
	public void setZone(String zone) {
		this._zone = zone;
	}

	@JsonProperty("m")
	public void setElementType(String _elementType) {
		this._elementype = _elementType;
	}
	
	public String getElementType() {
		return _elementype;
	}

	public String getZoneType() {
		return _zonetype;
	}
	@JsonProperty("z")
	public void setZoneType(String zoneType) {
		this._zonetype = zoneType;
	}

	public String getSlug() {
		return _slug;
	}
	@JsonProperty("s")
	public void setSlug(String slug) {
		this._slug = slug;
	}

	public String getTargetUrl() {
		return _targetUrl;
	}

	@JsonProperty("u")
	public void setTargetUrl(String _targetUrl) {
		this._targetUrl = _targetUrl;
	}

	@JsonProperty("i")
	public void setLinks(Links[] _links) {
		this._links = _links;
	}
	@JsonProperty("c")
	public void setSwauv(String swauv) {
		this._swauv = swauv;
	}
	@JsonProperty("e")
	public void setEventType(String eventType) {
		this._event_type = eventType;
	}
	@JsonProperty("t")
	public void setTimestamp(Long _timestamp) {
		this._timestamp = _timestamp;
	}

	public Links[] getLinks() {
		return _links;
	}

	public String getAb() {
		return _ab;
	}

	/**
	 * The null check keeps the "" default when null is passed, unlike the other setters.
	 */
	public void setAb(String ab) {
		if(ab != null)
			this._ab = ab;
	}

	public String getSwauv() {
		return _swauv;
	}

	public String getEventType() {
		return _event_type;
	}

	public Long getTimestamp() {
		return _timestamp;
	}

	
	@Override
	public String toString() {
		// Arrays.toString prints "null" when no links were set, so this never fails on a missing
		// array.
		return "EventKpi [_event_type=" + _event_type + ", _timestamp=" + _timestamp + ", _swauv=" + _swauv + ", _ab="
				+ _ab + ", _targetUrl=" + _targetUrl + ", _slug=" + _slug + ", _zonetype=" + _zonetype + ", _zone=" + _zone + ", _links="
				+ Arrays.toString(_links) + ", _elementype=" + _elementype + "]";
	}
}

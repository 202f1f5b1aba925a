/*
 * Holds internal reference data for a highlight, bound from JSON by Jackson: a change date, a
 * generated slug and an online flag, each read from the property named in its annotation. The
 * indexer uses the change date for ChangedDate when it is present.
 */
package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Unknown JSON properties are ignored, so extra keys in the input do not fail binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InternalRefs {

	@JsonProperty("ChangeDate")
	private Date changeDate;

	@JsonProperty("GeneratedSlug")
	private String generatedSlug;
	
	/**
	 * A boxed Boolean, so a missing property stays null rather than becoming false.
	 */
	@JsonProperty("canBeOnline")
	private Boolean canBeOnline;
	
	
	public Boolean getCanBeOnline() {
		return canBeOnline;
	}

	public void setCanBeOnline(Boolean canBeOnline) {
		this.canBeOnline = canBeOnline;
	}

	public Date getChangeDate() {
		return changeDate;
	}
	public void setChangeDate(Date changeDate) {
		this.changeDate = changeDate;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("InternalRefs [");
			sb.append("changeDate=").append(this.changeDate);
			sb.append(", generatedSlug=").append(this.generatedSlug);
			sb.append(", canBeOnline=").append(this.canBeOnline);
		sb.append("]");
		
		return sb.toString();
	}
	public String getGeneratedSlug() {
		return generatedSlug;
	}

	public void setGeneratedSlug(String generatedSlug) {
		this.generatedSlug = generatedSlug;
	}
}

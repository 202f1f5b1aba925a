/*
 * Holds a model prediction and its confidence, and replaces weak or opinion predictions with the
 * general section.
 */
package pt.sapo.hp24.classifier;

public class PredictedSection {

	private final String label;
	private final double confidence;

	public PredictedSection(String label, double confidence) {
		this.label = label;
		this.confidence = confidence;
	}

	/**
	 * For example, ("desporto", 0.5) gives "actualidade", ("opiniao", 0.9) gives "actualidade" and
	 * ("desporto", 0.9) gives "desporto".
	 */
	public String getLabel() {
		if (getConfidence() < 0.55) {
			return "actualidade";
		}
		else {
			if ("opiniao".equals(label)) {
				return "actualidade";
			}
			else {
				return label;
			}
		}

	}

	public double getConfidence() {
		return confidence;
	}

	@Override
	public String toString() {
		// Shows the adjusted label next to the raw confidence.
		return String.format("PredictedSection [label=%s, confidence=%s]", getLabel(), confidence);
	}
}

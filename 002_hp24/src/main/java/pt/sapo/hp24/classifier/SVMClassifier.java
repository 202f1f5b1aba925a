/*
 * A static, synchronized wrapper around one libsvm model. Each call reloads the model when none is
 * loaded yet or the file's modification time has changed. It then parses the feature line into
 * svm_node entries, predicts with class probabilities, and maps the numeric label to a ClassLabel
 * paired with its probability.
 */
package pt.sapo.hp24.classifier;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.lang3.StringUtils;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;

/**
 * Classifies an SVM line ("label index:value ...", the label is ignored) with the model in
 * ./classifier.model, loaded again whenever the file changes. The confidence is the probability
 * of the predicted class.
 */
public class SVMClassifier {

	private static svm_model model;
	private static long modelTime;

	/**
	 * Synchronized because model and modelTime are shared static state, and a reload must not
	 * interleave with a prediction.
	 */
	public static synchronized PredictedSection classify(String line) {
		try {
			File file = new File("classifier.model");
			// File.lastModified gives 0 for a missing file, so deleting the file after a load also
			// counts as a change and triggers a reload.
			if (model == null || file.lastModified() != modelTime) {
				modelTime = file.lastModified();
				model = svm.svm_load_model(file.getPath());
			}

			String[] parts = StringUtils.split(line);
			// parts[0] is the label, so n tokens give n-1 nodes. For example, "3 1:0.5 7:1" gives
			// the nodes (1, 0.5) and (7, 1).
			svm_node[] x = new svm_node[parts.length - 1];
			for (int i = 1; i < parts.length; i++) {
				x[i - 1] = new svm_node();
				x[i - 1].index = Integer.parseInt(StringUtils.substringBefore(parts[i], ":"));
				x[i - 1].value = Double.parseDouble(StringUtils.substringAfter(parts[i], ":"));
			}

			int[] labels = new int[svm.svm_get_nr_class(model)];
			svm.svm_get_labels(model, labels);
			double[] probs = new double[labels.length];
			int label = (int) svm.svm_predict_probability(model, x, probs);

			double confidence = 0;
			// probs follows the order of labels from svm_get_labels, so the confidence is found by
			// matching the predicted label. It stays 0 if no label matches.
			for (int i = 0; i < labels.length; i++) {
				if (labels[i] == label) {
					confidence = probs[i];
				}
			}
			return new PredictedSection(ClassLabel.getLabel(label), confidence);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

/*
 * Runs the SVM classifier over each line of the test dump and lists the uncertain predictions.
 * Each line is formatted with the placeholder class 0, the same way SVMTool builds test.dat.
 * Predictions whose confidence is below 0.65 are printed next to the source line and counted, and
 * the count is printed at the end.
 */
package pt.sapo.hp24.classifier;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.Shutdown;

public class Test {

	private static Pattern splitter = Pattern.compile(",|;|\\s");

	public static void main(String[] args) {
		try {
			BufferedReader r = new BufferedReader(new FileReader("./test_dump.txt"));

			String line = null;
			int ix = 0;
			while ((line = r.readLine()) != null) {
				if (StringUtils.isNotBlank(line)) {
					String[] parts = StringUtils.splitPreserveAllTokens(line, '\t');
					String host = parts[1];
					String[] text = splitter.split(parts[2]);
					String[] meta = splitter.split(parts[3]);

					String clazz = ClassLabel.getLabel(0);

					String svm_line = SVMFormatter.getLine(clazz, host, text, meta);

					PredictedSection section = SVMClassifier.classify(svm_line);

					// The printed label is already adjusted, so confidences below 0.55 show
					// "actualidade" while those from 0.55 up to 0.65 show the model's own label.
					if (section.getConfidence() < 0.65D) {
						System.out.print(section);
						System.out.print(" -> ");
						System.out.println(line);
						ix++;
					}
				}
			}
			System.out.println("Total: " + ix);
			r.close();
		}
		catch (Throwable t) {
			Shutdown.now(t);
		}

	}
}

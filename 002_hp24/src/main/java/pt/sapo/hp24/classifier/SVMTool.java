/*
 * Builds SVM training and test files and trains models from them. main turns two tab-separated
 * dumps into train.dat and test.dat and then trains classifier.model from train.dat. createModel
 * does the same from in-memory news items. Both rely on buildSVMLine and SVMFormatter to produce
 * one line per item. Any error in file handling or training ends the process through Shutdown.now.
 */
package pt.sapo.hp24.classifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.Shutdown;

import pt.sapo.hp24.api.NewsItem;

import saposvm.svm_train;

public class SVMTool {

	/**
	 * Splits on a comma, a semicolon or one whitespace character, so tokens keep their case and
	 * punctuation.
	 */
	private static Pattern splitter = Pattern.compile(",|;|\\s");

	public static void main(String[] args) {

		generateFile("./train_dump.txt", "./train.dat", true);

		generateFile("./test_dump.txt", "./test.dat", false);

		svm_train t = new svm_train();

		String[] argv = { "-t", "0", "-b", "1", "train.dat", "classifier.model" };

		try {

			t.run(argv);
		}
		catch (Throwable e) {
			Shutdown.now(e);
		}

	}

	public static void generateFile(String inFile, String outFile, boolean isTrain) {
		try {

			BufferedReader r = new BufferedReader(new FileReader(inFile));
			BufferedWriter w = new BufferedWriter(new FileWriter(outFile));

			String line = null;

			while ((line = r.readLine()) != null) {
				if (StringUtils.isNotBlank(line)) {
					// splitPreserveAllTokens keeps empty columns, so the column indices stay
					// aligned even when a field is empty. The columns read are host (1), text (2),
					// meta (3) and label (4).
					String[] parts = StringUtils.splitPreserveAllTokens(line, '\t');
					String label = parts[4];
					String host = parts[1];
					String[] text = splitter.split(parts[2]);
					String[] meta = splitter.split(parts[3]);

					String clazz;

					// SVMFormatter.getLine expects a label name and maps it to its id
					if (isTrain) {
						clazz = label;
					}
					else {
						// Test rows carry a fixed placeholder class, id 0, because their label is
						// not used when predicting.
						clazz = ClassLabel.getLabel(0);
					}

					String svmLine = SVMFormatter.getLine(clazz, host, text, meta);

					w.write(svmLine);
					w.write("\n");
				}
			}

			r.close();
			w.flush();
			w.close();

			System.out.printf("Generated file: %s%n", outFile);
		}
		catch (Throwable t) {
			Shutdown.now(t);
		}
	}

	public static void createModel(List<NewsItem> articles, String outFile) {
		try {

			// The training data is always written to ./train.dat, overwriting it, whatever outFile
			// is. Only the model goes to outFile.
			BufferedWriter w = new BufferedWriter(new FileWriter("./train.dat"));

			for (NewsItem ni : articles) {
				String svmLine = buildSVMLine(ni);
				w.write(svmLine);
				w.write("\n");
			}

			w.flush();
			w.close();

			svm_train t = new svm_train();

			String[] argv = { "-t", "0", "-b", "1", "./train.dat", outFile };

			t.run(argv);

			System.out.printf("Generated file: %s%n", outFile);
		}
		catch (Throwable t) {
			Shutdown.now(t);
		}

	}

	public static String buildSVMLine(NewsItem ni) {
		String[] text = splitter.split(ni.getLeadText());
		// Categories and topics are joined with commas so that they split into one token list
		// together with any separators inside them.
		String[] meta = splitter.split(StringUtils.join(ni.getCategories(), ",") + "," + StringUtils.join(ni.getTopics(), ","));

		// The item's current section becomes the class label, so it must be a name ClassLabel
		// knows.
		String label = ni.getSection();
		String host = ni.getHost();
		return SVMFormatter.getLine(label, host, text, meta);
	}
}

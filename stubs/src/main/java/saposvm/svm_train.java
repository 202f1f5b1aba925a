/*
 * Stand-in for saposvm.svm_train, a library class that no registry serves: the members the project
 * calls, written from their callers. run hands the work on to libsvm (tw.edu.ntu.csie:libsvm): it
 * reads a training file of lines "label index:value ...", trains a C-SVC and saves the model file.
 * Options taken: -t kernel type, -b 1 for probability estimates; the rest are libsvm's defaults.
 */
package saposvm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import libsvm.svm;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

public class svm_train
{
	public void run(String[] argv) throws IOException
	{
		svm_parameter param = new svm_parameter();
		param.svm_type = svm_parameter.C_SVC;
		param.kernel_type = svm_parameter.RBF;
		param.degree = 3;
		param.coef0 = 0;
		param.nu = 0.5;
		param.cache_size = 100;
		param.C = 1;
		param.eps = 1e-3;
		param.p = 0.1;
		param.shrinking = 1;
		param.probability = 0;
		param.nr_weight = 0;
		param.weight_label = new int[0];
		param.weight = new double[0];

		int i = 0;
		for (; i < argv.length && argv[i].startsWith("-"); i += 2)
		{
			switch (argv[i])
			{
			case "-t":
				param.kernel_type = Integer.parseInt(argv[i + 1]);
				break;
			case "-b":
				param.probability = Integer.parseInt(argv[i + 1]);
				break;
			default:
				throw new IllegalArgumentException("Unknown option: " + argv[i]);
			}
		}
		String input_file = argv[i];
		String model_file = argv[i + 1];

		List<Double> labels = new ArrayList<>();
		List<svm_node[]> vectors = new ArrayList<>();
		int max_index = 0;
		try (BufferedReader r = new BufferedReader(new FileReader(input_file)))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				String[] parts = StringUtils.split(line);
				if (parts.length == 0)
				{
					continue;
				}
				labels.add(Double.parseDouble(parts[0]));
				svm_node[] x = new svm_node[parts.length - 1];
				for (int j = 1; j < parts.length; j++)
				{
					x[j - 1] = new svm_node();
					x[j - 1].index = Integer.parseInt(StringUtils.substringBefore(parts[j], ":"));
					x[j - 1].value = Double.parseDouble(StringUtils.substringAfter(parts[j], ":"));
					max_index = Math.max(max_index, x[j - 1].index);
				}
				vectors.add(x);
			}
		}

		svm_problem prob = new svm_problem();
		prob.l = labels.size();
		prob.y = labels.stream().mapToDouble(Double::doubleValue).toArray();
		prob.x = vectors.toArray(new svm_node[0][]);
		if (max_index > 0)
		{
			param.gamma = 1.0 / max_index;
		}

		String error = svm.svm_check_parameter(prob, param);
		if (error != null)
		{
			throw new IllegalArgumentException(error);
		}
		svm.svm_save_model(model_file, svm.svm_train(prob, param));
	}
}

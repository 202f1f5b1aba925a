/*
 * Keeps a fixed two-way mapping between section names and the integer class ids used in the SVM
 * training lines, reached through static lookups on one shared instance built at class load.
 */
package pt.sapo.hp24.classifier;

import java.util.HashMap;
import java.util.Map;

public class ClassLabel {

	private final static ClassLabel instance = new ClassLabel();

	/**
	 * Both spellings of the opinion section map to id 3, so either form yields the same class id.
	 */
	private final Map<String, Integer> labelToId = new HashMap<>();
	/**
	 * Holds one name per id; id 3 always maps back to the unaccented "opiniao".
	 */
	private final Map<Integer, String> idToLabel;

	public ClassLabel() {

		labelToId.put("actualidade", 0);
		labelToId.put("desporto", 1);
		labelToId.put("economia", 2);
		labelToId.put("opinião", 3);
		labelToId.put("tecnologia", 4);
		labelToId.put("vida", 5);
		labelToId.put("opiniao", 3);
		
		idToLabel = new HashMap<>();
		idToLabel.put(0, "actualidade");
		idToLabel.put(1, "desporto");
		idToLabel.put(2, "economia");
		idToLabel.put(3, "opiniao");
		idToLabel.put(4, "tecnologia");
		idToLabel.put(5, "vida");
	}

	final private String doGetLabel(int id) {
		return idToLabel.get(id);
	}

	final private int doGetId(String label) {
		// An unknown label makes get return null, and unboxing it to int throws
		// NullPointerException.
		return labelToId.get(label);
	}

	final public static String getLabel(int id) {
		return instance.doGetLabel(id);
	}

	public static int getId(String label) {
		return instance.doGetId(label);
	}
}

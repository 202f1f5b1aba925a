/*
 * Holds the fixed section slugs and their display names, filled once in the static block.
 */
package pt.sapo.hp24.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Sections {
	
	
	private final static Set<String> all;

	final static private Map<String, String> sections = new HashMap<>();

	static {
		sections.put("desporto", "Desporto");
		sections.put("economia", "Economia");
		sections.put("vida", "Vida");
		sections.put("tecnologia", "Tecnologia");
		sections.put("opiniao", "Opinião");
		sections.put("actualidade", "Actualidade");
		
		// Read-only view over the map's keys; its order follows HashMap iteration.
		all = Collections.unmodifiableSet(sections.keySet());
	}
	
	public static Set<String> get() {
		return all;
	}
	
	/**
	 * Returns null for any slug not listed; name("vida") gives "Vida".
	 */
	public static String name(final String s) {
		return sections.get(s);
	}
	
}

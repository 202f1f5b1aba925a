/*
 * Immutable holder of three strings, a path, a section and a sub-section, set once in the
 * constructor and read back through getters.
 */
package pt.sapo.hp24.site.handler;

public class Wa {
    private final String path;
    private final String section;
    private final String subSection;

    public Wa(String path, String section, String subSection) {
        this.path = path;
        this.section = section;
        this.subSection = subSection;
    }

    public String getPath() {
        return path;
    }

    public String getSection() {
        return section;
    }

    public String getSubSection() {
        return subSection;
    }
}

/*
 * Pairs a name with a Station group; each setter stores the given reference and each getter
 * returns it unchanged.
 */
package unnamed;

/**
 * Channel group/category entry.
 */
public final class GroupEntry {
    private String name;
    private Station group;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Station getGroup() {
        return group;
    }

    public final void setGroup(Station group) {
        this.group = group;
    }
}

/*
 * Holds one genre entry's id, name and integer size; GenreParser fills it from attributes and
 * PresetParser creates ones whose size is 0.
 */
package unnamed;

public final class Genre {
    private String name;

    private String id;

    private int size;

    public Genre() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

/*
 * Holds one country entry's id, name and integer size, which CountryParser fills from the
 * attributes of a country element.
 */
package unnamed;

public final class Country {
    private String name;

    private String id;

    private int size;

    public Country() {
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

/*
 * Plain mutable holder for a name, a URL and a count; its setters store values as given, without
 * checks.
 */
package unnamed;

public final class Category {

    private String name;

    private String url;

	/**
	 * Stays zero until setCount runs.
	 */
	private int count;
    
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }
}

/*
 * Holds a catalog's name and remarks as given at construction; only the name can be read.
 */
package ZennoDex;

/**
 * A catalog of a data source.
 */
public class CatalogInfo {

	private final String name;
	private final String remarks;

	public CatalogInfo( String name, String remarks ) {
		this.name = name;
		this.remarks = remarks;
	}

	public String getName() {
		return name;
	}
}

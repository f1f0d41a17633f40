/*
 * Holds a schema's catalog, name and remarks as they were passed in; getters give back the catalog
 * and the name.
 */
package ZennoDex;

/**
 * A schema of a catalog.
 */
public class SchemaInfo {

	private final String catalog;
	private final String name;
	private final String remarks;

	public SchemaInfo( String catalog, String name, String remarks ) {
		this.catalog = catalog;
		this.name = name;
		this.remarks = remarks;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getName() {
		return name;
	}
}

/*
 * Adds to a connection a way to return the options it uses for Access files.
 */
package ZennoDex;

/**
 * A connection that brings its own options for Access files; other connections get theirs from
 * their properties.
 */
public interface AccessConnection extends Connection {
	public ConnectionOptions getConnectionOptions();
}

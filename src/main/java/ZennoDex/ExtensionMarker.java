package ZennoDex;

/**
 * Marker interface.
 */
interface ExtensionMarker {

}

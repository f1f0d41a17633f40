/*
 * Listener contract with three callbacks: table and index counts with per-object activity flags, a
 * record change with old and new values, and a user event.
 */
package ZennoDex;

public interface SchemaEventListener
    extends BaseListener
{
    public void onStatusChange( int tableCount, int indexCount, boolean[] activeObjects );
    public void onRecordEvent( String fileName, String fieldName, String recordId, int type, String oldValue, long oldlen, String newValue );
    public void onSimpleEvent( String fileName, String fieldName, String userName, int type );
}

/*
 * A record of indexed slots layered on FieldRecord. Slots 0–7 are read as long values, and slot 8
 * as a boolean, each through getField plus a conversion whose second argument is the fallback
 * value. The isFlag methods test the same slots with isFieldSet instead. The setters box the value
 * and store it with setField. The constructor seeds slots 1 and 4 when the record is built.
 */
package ZennoDex;

class BitFieldRecord
    extends FieldRecord
{
    /**
     * The 0L passed to asLong is the value returned when the slot cannot give a long.
     */
    public long getField0()
        { return asLong( getField( 0 ), 0L ); }
    public long getField1()
        { return asLong( getField( 1 ), 0L ); }
    public long getField2()
        { return asLong( getField( 2 ), 0L ); }
    public long getField3()
        { return asLong( getField( 3 ), 0L ); }
    public long getField4()
        { return asLong( getField( 4 ), 0L ); }
    public long getField5()
        { return asLong( getField( 5 ), 0L ); }
    public long getField6()
        { return asLong( getField( 6 ), 0L ); }
    public long getField7()
        { return asLong( getField( 7 ), 0L ); }
    public boolean getFlag8()
        { return asBoolean( getField( 8 ), false ); }

    /**
     * These ask only whether a slot is set, so isFlag0 and getField0 read the same slot 0 but
     * answer different questions.
     */
    public boolean isFlag0()
        { return isFieldSet( 0 ); }
    public boolean isFlag2()
        { return isFieldSet( 2 ); }
    public boolean isFlag3()
        { return isFieldSet( 3 ); }
    public boolean isFlag5()
        { return isFieldSet( 5 ); }
    public boolean isFlag6()
        { return isFieldSet( 6 ); }
    public boolean isFlag7()
        { return isFieldSet( 7 ); }
    
    /**
     * setField takes the boxed value first and the slot index second.
     */
    public void setField0( long value )
        { setField( boxLong( value ), 0 ); }
    public void setField1( long value )
        { setField( boxLong( value ), 1 ); }   
    public void setField2( long value )
        { setField( boxLong( value ), 2 ); }
    public void setField3( long value )
        { setField( boxLong( value ), 3 ); }
    public void setField4( long value )
        { setField( boxLong( value ), 4 ); }
    public void setField5( long value )
        { setField( boxLong( value ), 5 ); }
    public void setField6( long value )
        { setField( boxLong( value ), 6 ); }
    public void setFlag8( boolean value )
        { setField( boxBoolean( value ), 8 ); }

    /**
     * Slot 1 gets encodeValue of 19, and slot 4 gets the plain value 192.
     */
    public BitFieldRecord()
    {
        setField1( encodeValue( 19L ) );
        setField4( 192 );
    }
}

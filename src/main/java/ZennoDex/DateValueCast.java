/*
 * Turns a date column value into text, using the column's date mask and time zone, or yyyy-MM-dd
 * when no mask is set.
 */
package ZennoDex;

import java.sql.Date;

class DateValueCast implements ValueCast {

    /**
     * @inheritDoc
     */
    @Override
    public Object cast(Object columnData, ColumnAttributes columnAttr) throws Exception {
        Object retObj = null;

        // Return early if data is null
        if( columnData == null ) {
            return null;
        }

        String defaultDateMask = "yyyy-MM-dd";

        if ( !Strings.isEmpty( columnAttr.dateFormat ) ) {
            defaultDateMask = columnAttr.dateFormat;
        }


        // A java.sql.Date is converted through its epoch milliseconds into a DateTimeValue, so
        // both branches format the same way.
        if ( columnData instanceof Date ) {
            retObj =  ( (new DateTimeValue( ((Date)columnData).getTime() )).format( defaultDateMask, columnAttr.timeZone ) );
        }
        else if ( columnData instanceof DateTimeValue ) {
            retObj = ( ( (DateTimeValue)columnData ).format( defaultDateMask, columnAttr.timeZone ) );
        }
        else {
            // Any other type, such as a String, is rejected rather than passed through.
            throw new ServiceException( "DateValueCast", "The column type() is not the same as the object type("+columnData.getClass().getName()+")" );
        }

        return retObj;
    }

}

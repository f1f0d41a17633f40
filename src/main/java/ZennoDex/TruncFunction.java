package ZennoDex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

public class TruncFunction extends ScalarFunction {

    /**
     * Creates the TRUNC function.
     */
    public TruncFunction() {
        super( "TRUNC", Types.DECIMAL, 1, 2 );

    }

    /**
     * Truncates the first parameter toward zero, to the scale given by the optional second parameter.
     *
     * @return The truncated value, or null if the first parameter is null.
     * @throws Exception If the first parameter is not numeric.
     */
    @Override
    public Object evaluate( ExecutionContext conn, Object[] parameters )
            throws Exception {
        // The parameter count is checked before parameters[0] is read.
        checkArguments( parameters );

        if ( isNull( parameters[0] ) ) {
            return null;
        }

        // Scale defaults to 0, dropping the fraction; a negative scale truncates left of the
        // point, so 1234.5 with scale -2 gives 1.2E+3.
        int scale = 0;

        if ( parameters.length > 1 ) {
            scale = converter.toInt( parameters[1], 0 );
        }

        BigDecimal decimalValue;

        if ( parameters[0] instanceof BigDecimal ) {
            decimalValue = (BigDecimal)parameters[0];
        }
        else if ( parameters[0] instanceof String ) {
            // A non-numeric string throws NumberFormatException here, not the localized error
            // below.
            decimalValue = new BigDecimal( (String)parameters[0] );
        }
        else if ( parameters[0] instanceof Double ) {
            // The decimal text of the double, so 2.3 truncated to scale 1 stays 2.3.
            decimalValue = BigDecimal.valueOf( ((Double)parameters[0]).doubleValue() );
        }
        else if ( parameters[0] instanceof Float ) {
            decimalValue = new BigDecimal( parameters[0].toString() );
        }
        else if ( parameters[0] instanceof Long ) {
            decimalValue = new BigDecimal( ((Long)parameters[0]).longValue() );
        }
        else if ( parameters[0] instanceof Integer ) {
            decimalValue = new BigDecimal( ((Integer)parameters[0]).intValue() );
        }
        else if ( parameters[0] instanceof Short ) {
            decimalValue = new BigDecimal( ((Short)parameters[0]).shortValue() );
        }
        else {
            throw ErrorFactory.create( "Function",
                         ErrorFactory.localize( "The parameter is not a numeric." ), new Object[0] );
        }

        // DOWN cuts toward zero: -2.78 at scale 1 becomes -2.7.
        return decimalValue.setScale( scale, RoundingMode.DOWN );
    }
}

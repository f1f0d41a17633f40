package ZennoDex;

import java.util.ArrayList;

/**
 * The arguments of a function call.
 */
public class ExpressionList<T extends Expression> extends ArrayList<T> {
}

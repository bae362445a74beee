/*
 * Builds an Operation over two operands with the fixed code 6 and option 2048 set.
 */
package BraraNex;

public class BufferedOperation extends Operation {
    public BufferedOperation(Object first, Object second) {
        super(first, second, 6);
        setOption(2048);
    }
}

/*
 * Holds two operand objects and a fixed mode, and gathers option flags by OR.
 */
package BraraNex;

/** An operation on two operands, with a mode and option bit flags. */
public class Operation {
    protected final Object first;
    protected final Object second;
    private final int mode;
    private int options;

    public Operation(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    /** Turns on the given option bits; bits set before stay set. */
    public void setOption(int option) { options |= option; }

    public int getMode() { return mode; }

    /**
     * All bits set so far, so setOption(1) followed by setOption(4) gives 5.
     */
    public int getOptions() { return options; }
}

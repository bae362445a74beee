package BraraNex;

public class BufferedOperation extends Operation {
    /**
     * Passes 6 to the base class and sets option 2048 on every instance.
     */
    public BufferedOperation(Object arg1, Object arg2) {
        super(arg1, arg2, 6);
        setOption(2048);
    }
}

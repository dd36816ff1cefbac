package app.error;

/**
 * Back-end Service Error
 */

public class ServiceError {
    private String despatcher = null;
    private String method = null;
    private String code = null;
    private String message = null;
    /**
     * Stays -1 and 0 unless a constructor sets them. Degree is only ever copied from a parent
     * error.
     */
    private int source = -1;
    private int degree = 0;
    private ServiceError parentError = null;
    /**
     *
     * @param clsname the class reporting the error.
     * @param src   the level the error comes from.
     * @param msg   the error message.
     * @param err   the error code.
     */
    public ServiceError(Class clsname, int src, String msg, String err)
    {
        // The frame index counts from the top of the current stack, so the recorded method name is
        // right only when this constructor is called directly by the reporting method. Routing the
        // call through a helper shifts it to another frame.
        this.despatcher = clsname.getName();
        this.method = callerOf(Thread.currentThread().getStackTrace());
        this.code = err;
        this.message = msg;
        this.source = src;
    }

    /**
     * Frame 3 is the reporting method on Android (VMStack, getStackTrace, the constructor, the
     * caller); the JVM has one frame less, so a short stack takes its last frame.
     */
    private static String callerOf(StackTraceElement[] trace)
    {
        return trace[Math.min(3, trace.length - 1)].getMethodName();
    }
    /**
     * Only the five-argument constructor sets this, and toString does not print it.
     */
    private String extra = null;

    @Override
    public String toString()
    {
        String text;
        text = "{";
        text += "\"despatcher\": \""+despatcher+"\", ";
        text += "\"method\": \""+method+"\", ";
        text += "\"source\": "+source+", ";
        text += "\"message\": \""+message+"\", ";
        text += "\"code\": \""+code+"\", ";
        text += "\"degree\": "+degree+", ";
        if ( this.parentError != null)
        {
            // The parent prints through its own toString, so a chain of wrapped errors comes out
            // as nested objects.
            text += "\"parentError\": "+this.parentError;
        }
        else
        {
            text += "\"parentError\": null";
        }
        text += "}";
        return text;
    }
    /**
     *
     * @param clsname the class reporting the error.
     * @param src   the level the error comes from.
     * @param msg   the error message.
     * @param err   the error code.
     * @param extra extra information stored with the error.
     */
    public ServiceError(Class clsname, int src, String msg, String err, String extra)
    {
        this.despatcher = clsname.getName();
        this.method = callerOf(Thread.currentThread().getStackTrace());
        this.code = err;
        this.message = msg;
        this.source = src;
        this.extra = extra;
    }
    /**
     * Takes the method name as given, so no stack lookup is made.
     */
    public ServiceError(String clsname, String  mtd, int src, String msg, String err)
    {
        this.despatcher = clsname;
        this.method = mtd;
        this.code = err;
        this.message = msg;
        this.source = src;
    }
    public ServiceError(Class clsname, String  mtd, int src, String msg, String err)
    {
        this.despatcher = clsname.getName();
        this.method = mtd;
        this.code = err;
        this.message = msg;
        this.source = src;
    }

    /**
     * Wraps an existing error by copying its code, message, source and degree and keeping it as
     * the parent. The parent must not be null, or getCode throws.
     */
    public ServiceError(Class clsname, ServiceError parent)
    {
        this.despatcher = clsname.getName();
        this.method = callerOf(Thread.currentThread().getStackTrace());
        this.code = parent.getCode();
        this.message = parent.getMessage();
        this.source = parent.getSource();
        this.degree = parent.getDegree();
        this.parentError = parent;

    }

    public String getCode()
    {
        return this.code;
    }

    public int getDegree()
    {
        return this.degree;
    }

    public String getMessage()
    {
        return this.message;
    }

    public int getSource()
    {
        return this.source;
    }

    public void setParentError( ServiceError err)
    {
        this.parentError = err;
    }
}

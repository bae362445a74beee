package sendgridcore;

/** The connection side that parameter metadata is made for. */
public interface ParameterContext {
}

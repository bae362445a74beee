package BraraNex;

/** The format handed to a session's output hooks (writeHeader/writeFile/writeFooter), which write nothing. */
public class OutputFormat {
}

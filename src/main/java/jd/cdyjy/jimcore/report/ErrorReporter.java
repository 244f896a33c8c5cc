package jd.cdyjy.jimcore.report;

/**
 * Error reports of the JS bridge; the same reports as BugReporter.
 */
public class ErrorReporter extends BugReporter {
}

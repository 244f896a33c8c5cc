package jd.cdyjy.jimcore.monitor;

/**
 * The reporter under the name MyHandler uses; everything goes to
 * jd.cdyjy.jimcore.report.BugReporter.
 */
public class BugReporter extends jd.cdyjy.jimcore.report.BugReporter {
}

/*
 * Handles SAX parser problems. A warning goes to the reporter with its line and column, and
 * parsing goes on. Errors and fatal errors rethrow the same exception, which stops the parse.
 */
package com.soldanor.init;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reports the parser's warnings and fails the parse on its errors.
 */
public class XmlErrorHandler implements ErrorHandler {

    private final ParseReporter reporter;

    public XmlErrorHandler(ParseReporter reporter) {
        this.reporter = reporter;
    }

    private static String describe(SAXParseException e) {
        return "line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
    }

    @Override
    public void warning(SAXParseException e) {
        reporter.warn(describe(e));
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        // Rethrowing makes recoverable errors, such as validity errors, stop the parse just as
        // malformed XML does.
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}

package com.soldanor.web.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;

/**
 * The answering of an HTTP request: its state, its writer and the body of its response.
 */
public interface RequestListener {

    void setState(int state);

    /**
     * Ends the response.
     */
    void finish();

    ResponseWriter getWriter();

    void setContentType(String type, Charset charset);

    void setContentLength(int length);

    OutputStream getOutputStream();

    PrintWriter getTextOutput();

    /**
     * Writes a response made of a status only; @return whether it was written
     */
    boolean writeStatus(int code) throws IOException;

    /**
     * Forgets what was put in the response so far.
     */
    void reset();
}

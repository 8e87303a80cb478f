package com.soldanor.v.files;

/**
 * A request for a folder without its closing slash: the client is sent to the folder's path.
 */
public class RedirectException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String target;

    public RedirectException(String target) {
        super("Redirected to " + target);
        this.target = target;
    }

    public String target() {
        return target;
    }
}

package com.soldanor.v.files;

import com.soldanor.reflect.AsciiLine;
import com.soldanor.util.log.ResponseSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Finds the files of the static pages in the pages' folder and copies them to the responses.
 */
final class ContentIo {

    private ContentIo() {
    }

    /**
     * @return the file of a request path, the index.html of a folder; null if there is none
     * @throws RedirectException for a folder requested without its closing slash
     */
    static File resolveFile(AsciiLine path, ResponseSink log) throws RedirectException {
        PageRegistry registry = StaticPageHandler.registry;
        String name = path.asString();
        if (registry == null || registry.root == null || name.contains("..")) {
            return null;
        }
        File file = new File(registry.root, name);
        if (file.isDirectory()) {
            if (!name.endsWith("/")) {
                throw new RedirectException(name + "/");
            }
            file = new File(file, "index.html");
        }
        if (log.isDebugEnabled()) {
            log.debug("Page " + name + " is " + file);
        }
        return file.isFile() ? file : null;
    }

    /**
     * @return the content of the file of a request path; null if there is none
     */
    static InputStream open(AsciiLine path, ResponseSink log) throws IOException {
        try {
            File file = resolveFile(path, log);
            return file != null ? new FileInputStream(file) : null;
        } catch (RedirectException e) {
            return null;
        }
    }

    /**
     * @return the content of a resource of the server's class path; null if there is none
     */
    static InputStream openPath(String path) {
        return ContentIo.class.getResourceAsStream(path);
    }

    static String mimeType(AsciiLine path) {
        String type = URLConnection.guessContentTypeFromName(path.asString());
        return type != null ? type : "application/octet-stream";
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}

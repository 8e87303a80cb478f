/*
 * Serves static HTTP responses: file or resource content with status 200, 302 redirects, 304
 * replies to recent If-Modified-Since requests, two configured files, and 404 pages taken from a
 * configured file or from a generated page. The static initializer fills a string table and reads
 * configuration into static fields, and status texts, header names and log messages come from
 * decode, which fills a parallel cache on demand. serveCached and serveFile open a stream and pass
 * it to sendContent, which falls back to serveNotFound when there is no stream or copying fails.
 * streamFile is the shared writer behind serveFromPath, the primary and secondary files and the
 * configured not-found file. Subclasses supply shouldRespond, which process calls after setting
 * the listener's state.
 */
package com.soldanor.v.files;

import com.soldanor.init.Config;
import com.soldanor.init.LogLevel;
import com.soldanor.component.ComponentBase;
import com.soldanor.net.ProductInfo;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ServerConfig;
import com.soldanor.net.channel.Session;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.util.ServiceException;
import com.soldanor.util.log.MessageSupplier;
import com.soldanor.util.log.ResponseSink;
import com.soldanor.util.log.SocketFactory;
import com.soldanor.web.CacheHelper;
import com.soldanor.web.ProcessingException;
import com.soldanor.web.ResponseUtils;
import com.soldanor.web.ServerTime;
import com.soldanor.web.http.RequestListener;
import com.soldanor.web.http.RequestState;
import com.soldanor.web.http.ResponseWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Only the logger is per instance, so all instances share the configuration, the cached 404 page
 * and the string tables. Subclasses must implement shouldRespond.
 */
public abstract class StaticPageHandler {
    /**
     * Created from factory for the session given to the constructor, and passed to the static
     * helpers whenever an instance method uses them.
     */
    protected final ResponseSink logger;
    /**
     * Read once at class load with default false; isVerbose returns it whatever configuration is
     * passed in.
     */
    private static final boolean verbose;
    /**
     * Null when the setting is absent, in which case servePrimaryFile throws ServiceException
     * instead of writing a response.
     */
    private static final File primaryFile;
    /**
     * Read once at class load with default false; isDebug returns it without looking at its
     * argument.
     */
    private static final boolean debug;
    /**
     * Null when the setting is absent, in which case serveSecondaryFile throws ServiceException.
     */
    private static final File secondaryFile;
    /**
     * When non-null, serveNotFound first tries to stream this file with a 404 status and falls
     * back to the generated page only if that throws.
     */
    private static final File notFoundFile;
    /**
     * The generated 404 body, built on the first fallback in serveNotFound and reused by later
     * calls, so its text and padding are fixed after the first build.
     */
    private static String statusPage;
    /**
     * Used only by the constructor to create each instance's logger.
     */
    private static final SocketFactory factory;
    /**
     * Looked up once at class load; its enabled field is the answer of isEnabled.
     */
    public static final PageRegistry registry;
    /**
     * Filled by the static initializer with 42 entries; decode reads entries from it by index.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings; each slot stays null until decode first asks for that index,
     * then holds the result for all later calls.
     */
    private static final String[] decodedStrings;

    // Decodes the string table, then reads the configuration
    static {
        // Room for 42 entries; count is the next free slot and advances by one per chunk.
        String[] table = new String[42];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk's length is fixed here; after that, each chunk length is read from the
        // character that follows the previous chunk.
        int chunkLength = 309;
        // Starting at -1 makes the increment at the top of the loop land on 0 for the first chunk;
        // for later chunks the same increment steps over the length character.
        int position = -1;
        // Each character is XORed with this key combined with a mask chosen by position, and the
        // second segment uses a different key.
        int key = 26;
        boolean lastPart = false;
        while (true) {
            position++;
            // Takes exactly chunkLength characters starting at position, so the data must hold at
            // least that many from there.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask depends on the index modulo 7, so the same seven masks repeat along the
                // chunk in a fixed cycle.
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                // XOR with (key ^ mask) changes the character in place, and the result is kept in
                // the chunk array.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal entries share one String instance.
            table[count++] = new String(chars).intern();
            // Moves position onto the character just after the chunk, which holds the next chunk's
            // length.
            position += chunkLength;
            // While characters remain, that character's value becomes the next chunk length and
            // the loop continues from the top, where position++ skips it.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The first segment ends with lastPart false and switches to the second; the second
            // ends the loop, so at most two segments are read.
            if (lastPart) {
                break;
            }
            // Resets all loop state for the second segment: new data, a first chunk length of 4,
            // position back to -1 and a new key.
            lastPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 4;
            position = -1;
            key = 104;
        }
        // The finished table becomes encodedStrings, and the decode cache is created with the same
        // size before any decode call below, which needs both arrays.
        encodedStrings = table;
        decodedStrings = new String[42];
        // Configuration is read only after both tables exist, because the setting names come from
        // decode; the defaults are false for flags and null for files.
        verbose = Config.getBoolean(decode(14483, -12762), "", false);
        primaryFile = Config.getFile(decode(14517, 30307), (File) null);
        debug = Config.getBoolean(decode(14513, 15691), "", false);
        secondaryFile = Config.getFile(decode(14493, 20262), (File) null);
        notFoundFile = Config.getFile(decode(14516, -28673), (File) null);
        // The logger factory is resolved once here and shared by every instance.
        factory = ResponseSink.getFactory(decode(14464, 31705));
        // The registry component is fetched once at class load; isEnabled then reads its enabled
        // field on every call.
        registry = ComponentBase.get(PageRegistry.class);
    }

    /**
     * Each handler gets its own logger for the given session from the shared factory.
     */
    public StaticPageHandler(Session paramSession) {
        this.logger = factory.create(paramSession);
    }

    /**
     * The configuration argument is not used; the answer comes only from the registry looked up at
     * class load.
     */
    public static boolean isEnabled(ServerConfig paramServerConfig) {
        return registry.enabled;
    }

    /**
     * Delegates the whole decision to RequestMatcher with the same configuration.
     */
    public static boolean matchesRequest(ServerConfig paramServerConfig) {
        return RequestMatcher.matches(paramServerConfig);
    }

    public static boolean isVerbose(ServerConfig paramServerConfig) {
        return verbose;
    }

    public static boolean isDebug(ServerConfig paramServerConfig) {
        return debug;
    }

    /**
     * Returning true makes process call finish on the listener; returning false leaves the
     * listener unfinished.
     */
    public abstract boolean shouldRespond() throws ServiceException, ProcessingException, PageException;

    /**
     * Sets the listener to state 4 first, so that state is in place while shouldRespond runs, then
     * finishes the listener only when shouldRespond returns true.
     */
    public void process(RequestListener paramRequestListener) throws ServiceException, ProcessingException, PageException {
        paramRequestListener.setState(4);
        if (shouldRespond()) paramRequestListener.finish();

    }

    /**
     * The first line names the content to open and picks its MIME type; the second line only
     * appears in debug logs when the content cannot be served; the long is the expiry handed to
     * sendContent.
     */
    public boolean serveCached(AsciiLine paramAsciiLine1, Channel paramChannel, RequestState paramRequestState, RequestListener paramRequestListener, AsciiLine paramAsciiLine2, long paramLong) {
        Date localDate = paramRequestState.getIfModifiedSince();
        // A 304 is sent without a body when If-Modified-Since is at most 1000 ms before now, e.g.
        // header at t=5000 and now at t=5700 gives 700, so 304; now at t=6500 gives 1500, so the
        // content is served; a header later than now gives a negative difference and also yields
        // 304.
        if ((localDate != null) && (ServerTime.NOW.getTime() - localDate.getTime() <= 1000L)) {
            paramRequestListener.getWriter().writeStatusLine(paramRequestState.getProtocol(), 304, decode(14482, 18852));
            return true;
        }
        // try-with-resources closes the stream after sendContent returns; a null stream from
        // ContentIo.open is passed on and leads sendContent to the not-found path.
        try (InputStream localInputStream = ContentIo.open(paramAsciiLine1, this.logger)) {
            return sendContent(localInputStream, paramAsciiLine1, paramChannel, paramRequestState, paramRequestListener, paramAsciiLine2, paramLong);
        } catch (IOException localIOException) {
            this.logger.error(decode(14468, -5433), localIOException);
        }
        return true;
    }

    /**
     * Resolves the request line to a file, answers a RedirectException with 302, and otherwise
     * streams the file through sendContent with an expiry of paramLong; a null or unopenable file
     * ends in the 404 path.
     */
    public boolean serveFile(AsciiLine paramAsciiLine1, Channel paramChannel, RequestState paramRequestState, RequestListener paramRequestListener, long paramLong) throws ProcessingException {
        // Logs the request at debug level before any response line is written.
        logRequestInfo(paramRequestState);
        InputStream localInputStream = null;
        try {
            // A null result leaves localInputStream null, which sendContent turns into a 404.
            File localFile = ContentIo.resolveFile(paramAsciiLine1, this.logger);
            if (localFile != null) {
                try {
                    localInputStream = new FileInputStream(localFile);
                } catch (FileNotFoundException localFileNotFoundException) {
                    this.logger.error(decode(14470, 26319), localFileNotFoundException);
                    localInputStream = null;
                }
            }
        } catch (RedirectException localRedirectException) {
            // Writes a 302 status with the exception's target as a header value and returns true
            // without opening any stream.
            ResponseWriter localResponseWriter = paramRequestListener.getWriter();
            localResponseWriter.writeStatusLine(paramRequestState.getProtocol(), 302, decode(14486, 4771));
            String str = localRedirectException.target();
            if (!str.startsWith("")) str = "" + str;
            localResponseWriter.addHeader(decode(14471, -19661), str);
            return true;
        }
        // A null resource is allowed in try-with-resources and is not closed, so both the found
        // and missing cases go through this block.
        try (InputStream localStream = localInputStream) {
            // The same line is passed as both names, so on failure sendContent takes its two-name
            // debug branch and logs that line twice.
            return sendContent(localStream, paramAsciiLine1, paramChannel, paramRequestState, paramRequestListener, paramAsciiLine1, paramLong);
        } catch (IOException localIOException) {
            // IOExceptions here come from sendContent's block or from closing the file; they are
            // logged and the method still returns true.
            this.logger.error(decode(14469, -4822), localIOException);
        }
        return true;
    }

    /**
     * Returns true when a non-null stream was copied without an IOException; otherwise logs the
     * requested names, writes the 404 response through serveNotFound and returns false.
     */
    protected boolean sendContent(InputStream paramInputStream, AsciiLine paramAsciiLine1, Channel paramChannel, RequestState paramRequestState, RequestListener paramRequestListener, AsciiLine paramAsciiLine2, long paramLong) {
        if (paramInputStream != null) {
            ResponseWriter localResponseWriter = paramRequestListener.getWriter();
            // The 200 status line is written before the content type and the expiry headers.
            localResponseWriter.writeStatusLine(paramRequestState.getProtocol(), 200, decode(14480, 23931));
            String str = ContentIo.mimeType(paramAsciiLine1);
            localResponseWriter.setContentType(str);
            // A non-negative paramLong is used as the expiry; a negative one, e.g. -1, sends a
            // date header set to the current server time.
            if (paramLong >= 0L) localResponseWriter.setExpiry(paramLong);
            else localResponseWriter.addDateHeader(decode(14487, 26595), ServerTime.NOW);
            try {
                // The content length is what available() reports before copying, so it is the
                // number of bytes the stream says can be read at that moment.
                paramRequestListener.setContentLength(paramInputStream.available());
                ContentIo.copy(paramInputStream, paramRequestListener.getOutputStream());
                // After the body is copied, a status from ResponseUtils.statusFor is written only
                // when CacheHelper reports the content as modified, and writeStatusCode skips it
                // if the writer is closed or the request inactive.
                if (CacheHelper.isModified(paramRequestState, paramChannel.getOptions(), paramRequestListener, this.logger)) {
                    writeStatusCode(paramRequestState, paramRequestListener, ResponseUtils.statusFor(paramRequestState, paramChannel.getOptions(), paramRequestListener, this.logger), this.logger);
                }
            } catch (IOException localIOException2) {
                // A failed copy is logged, the listener is reset to drop any partial response, and
                // the stream is set to null so the code below sends a 404 instead of returning
                // true.
                this.logger.error(decode(14494, 24031), localIOException2);
                paramRequestListener.reset();
                paramInputStream = null;
            }
        }
        if (paramInputStream != null) return true;
        // With a second name both names are logged, each cut to 200 characters; otherwise only the
        // requested name is logged.
        if (paramAsciiLine2 != null) {
            this.logger.debug(decode(14491, -2550) + paramAsciiLine1.truncate(200));
            this.logger.debug(decode(14492, 25199) + paramAsciiLine2.truncate(200));
        } else {
            this.logger.debug(decode(14489, -12573) + paramAsciiLine1.truncate(200));
        }
        // The header description is supplied lazily and only when trace is enabled, although the
        // message itself is logged at DEBUG level.
        if (this.logger.isTraceEnabled()) this.logger.log(LogLevel.DEBUG, decode(14467, 28954), (MessageSupplier) () -> paramRequestState.getHeaders().describe());
        // The not-found response goes through the same listener, which was reset above if copying
        // had failed.
        serveNotFound(paramRequestState, paramRequestListener, this.logger);
        return false;
    }

    /**
     * Streams the configured primary file from the file system with status 200, then sets its
     * content type with ISO-8859-1; throws ServiceException when no primary file is configured.
     */
    public void servePrimaryFile(RequestState paramRequestState, RequestListener paramRequestListener) throws ServiceException {
        logRequestInfo(paramRequestState);
        String str = primaryFile != null ? primaryFile.getAbsolutePath() : null;
        if (str != null) {
            // false selects a plain file read from the absolute path rather than
            // ContentIo.openPath.
            serveFromPath(str, paramRequestState, paramRequestListener, false);
            // The content type is set after streamFile has written the status line, headers and
            // body.
            paramRequestListener.setContentType(decode(14518, -15327), StandardCharsets.ISO_8859_1);
        } else throw new ServiceException(decode(14465, 16204), false);
    }

    /**
     * Same sequence as servePrimaryFile but with the secondary file and its own content type and
     * error message.
     */
    public void serveSecondaryFile(RequestState paramRequestState, RequestListener paramRequestListener) throws ServiceException {
        logRequestInfo(paramRequestState);
        String str = secondaryFile != null ? secondaryFile.getAbsolutePath() : null;
        if (str != null) {
            serveFromPath(str, paramRequestState, paramRequestListener, false);
            paramRequestListener.setContentType(decode(14475, 11951), StandardCharsets.ISO_8859_1);
        } else throw new ServiceException(decode(14488, -5448), false);
    }

    /**
     * Always produces a 200 response; the boolean only chooses between ContentIo.openPath and a
     * plain file read.
     */
    public static void serveFromPath(String paramString, RequestState paramRequestState, RequestListener paramRequestListener, boolean paramBoolean) throws ServiceException {
        streamFile(paramString, paramRequestState, paramRequestListener, paramBoolean, false);
    }

    /**
     * paramBoolean1 selects the stream source (ContentIo.openPath when true, a FileInputStream
     * otherwise) and paramBoolean2 selects status 404 instead of 200; any IOException is rethrown
     * as ServiceException.
     */
    public static void streamFile(String paramString, RequestState paramRequestState, RequestListener paramRequestListener, boolean paramBoolean1, boolean paramBoolean2) throws ServiceException {
        // A missing file makes the FileInputStream constructor throw FileNotFoundException, which
        // is caught below, so a null stream can only come from ContentIo.openPath.
        try (InputStream localInputStream = paramBoolean1 ? ContentIo.openPath(paramString) : new FileInputStream(new File(paramString))) {
            if (localInputStream != null) {
                ResponseWriter localResponseWriter = paramRequestListener.getWriter();
                // The 404 branch writes only the status line; the date header is added only for
                // 200 responses.
                if (paramBoolean2) localResponseWriter.writeStatusLine(paramRequestState.getProtocol(), 404, decode(14479, 8733));
                else {
                    localResponseWriter.writeStatusLine(paramRequestState.getProtocol(), 200, decode(14478, -15567));
                    localResponseWriter.addDateHeader(decode(14495, -32477), ServerTime.NOW);
                }
                // The content length is set from available() before the body is copied to the
                // listener's output stream.
                paramRequestListener.setContentLength(localInputStream.available());
                ContentIo.copy(localInputStream, paramRequestListener.getOutputStream());
            } else {
                // only a classpath resource may be missing here
                assert paramBoolean1;
                // The path is placed at the front of the error text so the message names the
                // resource that was not found.
                throw new ServiceException(paramString + decode(14490, -32055), false);
            }
        } catch (IOException localIOException) {
            // Failures to open, copy or close all end here, with the exception's text appended to
            // a fixed prefix.
            throw new ServiceException(decode(14512, -1902) + localIOException.toString(), false);
        }
    }

    /**
     * Instance form of writeStatusCode that supplies this handler's logger.
     */
    public void sendStatusCode(RequestState paramRequestState, RequestListener paramRequestListener, int paramInt) {
        writeStatusCode(paramRequestState, paramRequestListener, paramInt, this.logger);
    }

    /**
     * Does nothing unless the writer is still open and the request is still active, so it is
     * harmless after a connection has closed; an IOException while writing is logged as an error
     * plus a warning and not rethrown.
     */
    public static void writeStatusCode(RequestState paramRequestState, RequestListener paramRequestListener, int paramInt, ResponseSink paramResponseSink) {
        if ((paramRequestListener.getWriter().isOpen()) && (paramRequestState.isActive())) try {
            // The boolean from writeStatus decides whether an info message is logged; its meaning
            // is defined by RequestListener.
            boolean bool = paramRequestListener.writeStatus(paramInt);
            if (bool) paramResponseSink.info(decode(14466, 29450));
        } catch (IOException localIOException) {
            paramResponseSink.error(decode(14473, 16011), localIOException);
            paramResponseSink.warn(decode(14519, 3640));
        }
    }

    /**
     * Instance form of logRequestDetails that uses this handler's logger.
     */
    public void logRequestInfo(RequestState paramRequestState) {
        logRequestDetails(paramRequestState, this.logger);
    }

    /**
     * Builds and writes one debug line from the request's source, target and the two header
     * values; nothing is built when debug logging is off.
     */
    public static void logRequestDetails(RequestState paramRequestState, ResponseSink paramResponseSink) {
        if (paramResponseSink.isDebugEnabled()) {
            // The target is cut to 1000 characters so one long request cannot produce an unbounded
            // log line.
            AsciiLine localAsciiLine1 = AsciiLine.of(decode(14484, -30422)).concat(paramRequestState.getSource()).append(decode(14474, 13941)).append(paramRequestState.getTarget().truncate(1000));
            AsciiLine localAsciiLine2 = paramRequestState.getHeaders().getPrimary();
            // Each header value is added only when it is non-null and not empty, so absent headers
            // leave no separator behind.
            if ((localAsciiLine2 != null) && (localAsciiLine2.length() > 0)) localAsciiLine1 = localAsciiLine1.append("").concat(localAsciiLine2);
            localAsciiLine2 = paramRequestState.getHeaders().getSecondary();
            if ((localAsciiLine2 != null) && (localAsciiLine2.length() > 0)) localAsciiLine1 = localAsciiLine1.append(decode(14520, 24485)).concat(localAsciiLine2);
            // The assembled line is converted to text only once, at the end.
            paramResponseSink.debug(localAsciiLine1.toText());
        }
    }

    /**
     * Tries the configured not-found file first with status 404; if it is absent or fails, writes
     * a 404 status and the generated page with a UTF-8 content type.
     */
    public static void serveNotFound(RequestState paramRequestState, RequestListener paramRequestListener, ResponseSink paramResponseSink) {
        if (notFoundFile != null) try {
            // true as the last argument makes streamFile write status 404 instead of 200 while
            // still copying the file's content.
            streamFile(notFoundFile.getAbsolutePath(), paramRequestState, paramRequestListener, false, true);
            paramRequestListener.setContentType(decode(14477, -9638), StandardCharsets.ISO_8859_1);
            return;
        } catch (Exception localException) {
            paramResponseSink.warn(decode(14485, 11124) + localException.getMessage() + "");
            paramRequestListener.reset();
        }
        ResponseWriter localResponseWriter = paramRequestListener.getWriter();
        localResponseWriter.writeStatusLine(paramRequestState.getProtocol(), 404, decode(14472, -24628));
        paramRequestListener.setContentType(decode(14515, -16921), StandardCharsets.UTF_8);
        // The page is generated only once; later calls reuse statusPage unchanged.
        if (statusPage == null) {
            Object localObject;
            // Compares ResponseWriter.METHOD with a decoded string to choose the label: the names
            // of the primary and secondary labels joined by a space, or the default label's name.
            if (ResponseWriter.METHOD.equalsIgnoreCase(decode(14521, 10590))) localObject = ProductInfo.Labels.primary().getName() + " " + ProductInfo.Labels.secondary().getName();
            else localObject = ProductInfo.Labels.of(ProductInfo.DEFAULT).getName();
            // The page text is assembled from decoded parts, the charset name and the chosen
            // label.
            String page = decode(14476, -19826) + StandardCharsets.UTF_8.name() + decode(14481, -18180) + (String) localObject + decode(14514, 24861);
            // pads the page to a fixed minimum length
            for (int i = 512 - page.length() + 20; i > 0; i--) page += " ";
            statusPage = page;
        }
        // The length given is the page's character count, which matches the UTF-8 byte count only
        // when every character is ASCII.
        paramRequestListener.setContentLength(statusPage.length());
        paramRequestListener.getTextOutput().write(statusPage);
    }

    // Decodes an entry of the string table once and caches the result
    private static String decode(int paramInt1, int paramInt2) {
        // XOR with 0x3891 maps the caller's first argument to a table index, e.g. 14483 gives 2
        // and 14521 gives 40; callers must pass values that map below 42.
        int index = (paramInt1 ^ 0x3891) & 0xFFFF;
        // Each index is decoded only once; later calls return the cached entry.
        if (decodedStrings[index] == null) {
            char[] arrayOfChar = encodedStrings[index].toCharArray();
            int j;
            // The low byte of the entry's first character selects j from a fixed mapping that
            // gives a different value for each of the 256 cases, and j offsets both starting keys
            // below.
            switch (arrayOfChar[0] & 0xFF) {
                case 0:
                    j = 55;
                    break;
                case 1:
                    j = 251;
                    break;
                case 2:
                    j = 81;
                    break;
                case 3:
                    j = 82;
                    break;
                case 4:
                    j = 10;
                    break;
                case 5:
                    j = 202;
                    break;
                case 6:
                    j = 221;
                    break;
                case 7:
                    j = 44;
                    break;
                case 8:
                    j = 16;
                    break;
                case 9:
                    j = 37;
                    break;
                case 10:
                    j = 58;
                    break;
                case 11:
                    j = 135;
                    break;
                case 12:
                    j = 209;
                    break;
                case 13:
                    j = 50;
                    break;
                case 14:
                    j = 120;
                    break;
                case 15:
                    j = 53;
                    break;
                case 16:
                    j = 250;
                    break;
                case 17:
                    j = 4;
                    break;
                case 18:
                    j = 182;
                    break;
                case 19:
                    j = 212;
                    break;
                case 20:
                    j = 141;
                    break;
                case 21:
                    j = 143;
                    break;
                case 22:
                    j = 198;
                    break;
                case 23:
                    j = 207;
                    break;
                case 24:
                    j = 39;
                    break;
                case 25:
                    j = 222;
                    break;
                case 26:
                    j = 190;
                    break;
                case 27:
                    j = 106;
                    break;
                case 28:
                    j = 129;
                    break;
                case 29:
                    j = 125;
                    break;
                case 30:
                    j = 252;
                    break;
                case 31:
                    j = 208;
                    break;
                case 32:
                    j = 27;
                    break;
                case 33:
                    j = 241;
                    break;
                case 34:
                    j = 60;
                    break;
                case 35:
                    j = 84;
                    break;
                case 36:
                    j = 151;
                    break;
                case 37:
                    j = 112;
                    break;
                case 38:
                    j = 156;
                    break;
                case 39:
                    j = 1;
                    break;
                case 40:
                    j = 232;
                    break;
                case 41:
                    j = 217;
                    break;
                case 42:
                    j = 223;
                    break;
                case 43:
                    j = 67;
                    break;
                case 44:
                    j = 95;
                    break;
                case 45:
                    j = 243;
                    break;
                case 46:
                    j = 130;
                    break;
                case 47:
                    j = 48;
                    break;
                case 48:
                    j = 38;
                    break;
                case 49:
                    j = 8;
                    break;
                case 50:
                    j = 83;
                    break;
                case 51:
                    j = 29;
                    break;
                case 52:
                    j = 164;
                    break;
                case 53:
                    j = 244;
                    break;
                case 54:
                    j = 101;
                    break;
                case 55:
                    j = 181;
                    break;
                case 56:
                    j = 176;
                    break;
                case 57:
                    j = 92;
                    break;
                case 58:
                    j = 140;
                    break;
                case 59:
                    j = 108;
                    break;
                case 60:
                    j = 74;
                    break;
                case 61:
                    j = 194;
                    break;
                case 62:
                    j = 231;
                    break;
                case 63:
                    j = 204;
                    break;
                case 64:
                    j = 149;
                    break;
                case 65:
                    j = 174;
                    break;
                case 66:
                    j = 219;
                    break;
                case 67:
                    j = 245;
                    break;
                case 68:
                    j = 248;
                    break;
                case 69:
                    j = 12;
                    break;
                case 70:
                    j = 68;
                    break;
                case 71:
                    j = 62;
                    break;
                case 72:
                    j = 54;
                    break;
                case 73:
                    j = 237;
                    break;
                case 74:
                    j = 76;
                    break;
                case 75:
                    j = 122;
                    break;
                case 76:
                    j = 18;
                    break;
                case 77:
                    j = 33;
                    break;
                case 78:
                    j = 242;
                    break;
                case 79:
                    j = 183;
                    break;
                case 80:
                    j = 171;
                    break;
                case 81:
                    j = 86;
                    break;
                case 82:
                    j = 227;
                    break;
                case 83:
                    j = 216;
                    break;
                case 84:
                    j = 14;
                    break;
                case 85:
                    j = 150;
                    break;
                case 86:
                    j = 161;
                    break;
                case 87:
                    j = 93;
                    break;
                case 88:
                    j = 197;
                    break;
                case 89:
                    j = 49;
                    break;
                case 90:
                    j = 98;
                    break;
                case 91:
                    j = 121;
                    break;
                case 92:
                    j = 32;
                    break;
                case 93:
                    j = 169;
                    break;
                case 94:
                    j = 200;
                    break;
                case 95:
                    j = 24;
                    break;
                case 96:
                    j = 185;
                    break;
                case 97:
                    j = 104;
                    break;
                case 98:
                    j = 79;
                    break;
                case 99:
                    j = 199;
                    break;
                case 100:
                    j = 157;
                    break;
                case 101:
                    j = 56;
                    break;
                case 102:
                    j = 187;
                    break;
                case 103:
                    j = 111;
                    break;
                case 104:
                    j = 154;
                    break;
                case 105:
                    j = 11;
                    break;
                case 106:
                    j = 127;
                    break;
                case 107:
                    j = 2;
                    break;
                case 108:
                    j = 72;
                    break;
                case 109:
                    j = 137;
                    break;
                case 110:
                    j = 85;
                    break;
                case 111:
                    j = 142;
                    break;
                case 112:
                    j = 206;
                    break;
                case 113:
                    j = 162;
                    break;
                case 114:
                    j = 246;
                    break;
                case 115:
                    j = 42;
                    break;
                case 116:
                    j = 5;
                    break;
                case 117:
                    j = 41;
                    break;
                case 118:
                    j = 215;
                    break;
                case 119:
                    j = 31;
                    break;
                case 120:
                    j = 168;
                    break;
                case 121:
                    j = 3;
                    break;
                case 122:
                    j = 19;
                    break;
                case 123:
                    j = 253;
                    break;
                case 124:
                    j = 7;
                    break;
                case 125:
                    j = 166;
                    break;
                case 126:
                    j = 21;
                    break;
                case 127:
                    j = 75;
                    break;
                case 128:
                    j = 65;
                    break;
                case 129:
                    j = 233;
                    break;
                case 130:
                    j = 131;
                    break;
                case 131:
                    j = 40;
                    break;
                case 132:
                    j = 51;
                    break;
                case 133:
                    j = 138;
                    break;
                case 134:
                    j = 153;
                    break;
                case 135:
                    j = 193;
                    break;
                case 136:
                    j = 20;
                    break;
                case 137:
                    j = 43;
                    break;
                case 138:
                    j = 113;
                    break;
                case 139:
                    j = 249;
                    break;
                case 140:
                    j = 203;
                    break;
                case 141:
                    j = 25;
                    break;
                case 142:
                    j = 205;
                    break;
                case 143:
                    j = 26;
                    break;
                case 144:
                    j = 148;
                    break;
                case 145:
                    j = 133;
                    break;
                case 146:
                    j = 91;
                    break;
                case 147:
                    j = 63;
                    break;
                case 148:
                    j = 145;
                    break;
                case 149:
                    j = 224;
                    break;
                case 150:
                    j = 186;
                    break;
                case 151:
                    j = 235;
                    break;
                case 152:
                    j = 178;
                    break;
                case 153:
                    j = 177;
                    break;
                case 154:
                    j = 34;
                    break;
                case 155:
                    j = 240;
                    break;
                case 156:
                    j = 234;
                    break;
                case 157:
                    j = 247;
                    break;
                case 158:
                    j = 226;
                    break;
                case 159:
                    j = 167;
                    break;
                case 160:
                    j = 189;
                    break;
                case 161:
                    j = 88;
                    break;
                case 162:
                    j = 230;
                    break;
                case 163:
                    j = 47;
                    break;
                case 164:
                    j = 0;
                    break;
                case 165:
                    j = 107;
                    break;
                case 166:
                    j = 102;
                    break;
                case 167:
                    j = 69;
                    break;
                case 168:
                    j = 57;
                    break;
                case 169:
                    j = 36;
                    break;
                case 170:
                    j = 116;
                    break;
                case 171:
                    j = 201;
                    break;
                case 172:
                    j = 73;
                    break;
                case 173:
                    j = 134;
                    break;
                case 174:
                    j = 196;
                    break;
                case 175:
                    j = 87;
                    break;
                case 176:
                    j = 80;
                    break;
                case 177:
                    j = 124;
                    break;
                case 178:
                    j = 173;
                    break;
                case 179:
                    j = 94;
                    break;
                case 180:
                    j = 100;
                    break;
                case 181:
                    j = 155;
                    break;
                case 182:
                    j = 195;
                    break;
                case 183:
                    j = 109;
                    break;
                case 184:
                    j = 30;
                    break;
                case 185:
                    j = 96;
                    break;
                case 186:
                    j = 191;
                    break;
                case 187:
                    j = 139;
                    break;
                case 188:
                    j = 59;
                    break;
                case 189:
                    j = 70;
                    break;
                case 190:
                    j = 89;
                    break;
                case 191:
                    j = 17;
                    break;
                case 192:
                    j = 77;
                    break;
                case 193:
                    j = 61;
                    break;
                case 194:
                    j = 46;
                    break;
                case 195:
                    j = 97;
                    break;
                case 196:
                    j = 105;
                    break;
                case 197:
                    j = 115;
                    break;
                case 198:
                    j = 152;
                    break;
                case 199:
                    j = 123;
                    break;
                case 200:
                    j = 99;
                    break;
                case 201:
                    j = 214;
                    break;
                case 202:
                    j = 172;
                    break;
                case 203:
                    j = 225;
                    break;
                case 204:
                    j = 128;
                    break;
                case 205:
                    j = 147;
                    break;
                case 206:
                    j = 64;
                    break;
                case 207:
                    j = 220;
                    break;
                case 208:
                    j = 146;
                    break;
                case 209:
                    j = 119;
                    break;
                case 210:
                    j = 254;
                    break;
                case 211:
                    j = 175;
                    break;
                case 212:
                    j = 236;
                    break;
                case 213:
                    j = 210;
                    break;
                case 214:
                    j = 110;
                    break;
                case 215:
                    j = 22;
                    break;
                case 216:
                    j = 192;
                    break;
                case 217:
                    j = 78;
                    break;
                case 218:
                    j = 136;
                    break;
                case 219:
                    j = 188;
                    break;
                case 220:
                    j = 159;
                    break;
                case 221:
                    j = 23;
                    break;
                case 222:
                    j = 238;
                    break;
                case 223:
                    j = 255;
                    break;
                case 224:
                    j = 90;
                    break;
                case 225:
                    j = 9;
                    break;
                case 226:
                    j = 165;
                    break;
                case 227:
                    j = 218;
                    break;
                case 228:
                    j = 184;
                    break;
                case 229:
                    j = 160;
                    break;
                case 230:
                    j = 117;
                    break;
                case 231:
                    j = 35;
                    break;
                case 232:
                    j = 229;
                    break;
                case 233:
                    j = 213;
                    break;
                case 234:
                    j = 28;
                    break;
                case 235:
                    j = 228;
                    break;
                case 236:
                    j = 52;
                    break;
                case 237:
                    j = 211;
                    break;
                case 238:
                    j = 15;
                    break;
                case 239:
                    j = 144;
                    break;
                case 240:
                    j = 45;
                    break;
                case 241:
                    j = 13;
                    break;
                case 242:
                    j = 179;
                    break;
                case 243:
                    j = 66;
                    break;
                case 244:
                    j = 71;
                    break;
                case 245:
                    j = 239;
                    break;
                case 246:
                    j = 132;
                    break;
                case 247:
                    j = 158;
                    break;
                case 248:
                    j = 163;
                    break;
                case 249:
                    j = 114;
                    break;
                case 250:
                    j = 6;
                    break;
                case 251:
                    j = 180;
                    break;
                case 252:
                    j = 103;
                    break;
                case 253:
                    j = 170;
                    break;
                case 254:
                    j = 126;
                    break;
                default:
                    j = 118;
                    break;
            }
            // The two starting keys come from the two bytes of paramInt2 minus j, wrapped into
            // 0..255; e.g. paramInt2 -12762 has bytes 0x26 (38) and 0xCE (206), and with j=50 this
            // gives k=244 and m=156.
            int k = (paramInt2 & 0xFF) - j;
            if (k < 0) k += 256;
            int m = ((paramInt2 & 0xFFFF) >>> 8) - j;
            if (m < 0) m += 256;
            int n = 0;
            while (n < arrayOfChar.length) {
                // Even positions use k and odd positions use m, so each key only follows the
                // characters of its own parity.
                if (n % 2 == 0) {
                    arrayOfChar[n] = ((char) (arrayOfChar[n] ^ k));
                    // After each step the key is rotated right by 3 within 8 bits and XORed with
                    // the new character, so every result depends on all earlier characters of the
                    // same parity.
                    k = ((k >>> 3 | k << 5) ^ arrayOfChar[n]) & 0xFF;
                } else {
                    arrayOfChar[n] = ((char) (arrayOfChar[n] ^ m));
                    m = ((m >>> 3 | m << 5) ^ arrayOfChar[n]) & 0xFF;
                }
                n++;
            }
            // The result is interned and stored, so repeated calls for one index return the same
            // String instance.
            decodedStrings[index] = new String(arrayOfChar).intern();
        }
        return decodedStrings[index];
    }
}

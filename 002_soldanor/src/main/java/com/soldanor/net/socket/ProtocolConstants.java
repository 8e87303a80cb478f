package com.soldanor.net.socket;

/**
 * The parsing modes of the PROXY-protocol header reader.
 */
final class ProtocolConstants {

    private ProtocolConstants() {
    }

    /**
     * @return the mode of the binary (v2) header: 0, every byte of it is checked
     */
    static int binaryFlags() {
        return 0;
    }

    /**
     * @return the mode of the text (v1) header: 1, the line is scanned up to its end
     */
    static int textFlags() {
        return 1;
    }
}

/*
 * Exception carrying an integer status code alongside its message, read back through getCode.
 */
package com.soldanor.rope;

import com.soldanor.init.BaseException;

public class StatusException extends BaseException {
    private final int code;
    
    public StatusException(int code, String message) {
        super(message);
        this.code = code;
        
    }

    public int getCode() {
        return code;
    }

}

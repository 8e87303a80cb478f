/*
 * Runs once on a Timer to report that the timeout for a token has been reached. An optional
 * listener is first told the current time and how long has passed since startTime. The target's
 * onTimeout is then called with the token, unless the target is a ConditionalTimeoutTarget that
 * rejects it. A RuntimeException or Error from the target goes to ErrorReporter, so it does not
 * reach the timer thread, where an uncaught exception would end the Timer.
 */
package com.soldanor.threading;

import java.util.TimerTask;

/**
 * Timer task that notifies a {@link TimeoutTarget} of the timeout of a token;
 * when the target is a {@link ConditionalTimeoutTarget}, only if it accepts the token.
 */
class TimeoutTask extends TimerTask {
	
    private static final String logTag = decodeString("");
    
	private final TimeoutTarget target;
	
	private final ConditionalTimeoutTarget fastTarget;
	
	private final long token;
	
	private final long startTime;
	
	private TimerTaskListener listener;
	
    public TimeoutTask(TimeoutTarget dispatcher, long token, long startTime) {
        this.token = token;
        this.target = dispatcher;
        this.startTime = startTime;
        
        // The cast is done once here so that run needs no instanceof check. A null fastTarget
        // means the token is never filtered.
        if (target instanceof ConditionalTimeoutTarget) {
        	fastTarget = (ConditionalTimeoutTarget)target;
        } else {
        	fastTarget = null;
        }
    }
    
    public void setListener(TimerTaskListener listener) {
    	this.listener = listener;
    }
    
    @Override
    public final void run() {
        if (listener != null) {
        	final long current = System.currentTimeMillis();
        	// For example, a startTime of 1000 and a run at 1250 give an elapsed time of 250 ms.
        	final long elapsed = current - startTime;
        	// This call sits outside the try block, so only exceptions from the target are passed
        	// to ErrorReporter.
        	listener.onTaskRun(elapsed, current, this);
        }
        
        try {
        	if (fastTarget == null || fastTarget.acceptsTimeout(token)) {
                target.onTimeout(token);
        	}
        } catch (final RuntimeException | Error e) {
        	ErrorReporter.getInstance().report(logTag, e);
        }
    }
    
    /**
     * Restores an encoded string constant.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 68;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 26;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (11 ^ mask));
        }
        return new String(chars).intern();
    }
    
}

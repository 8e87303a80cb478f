/*
 * Thread that, when run, passes a string built once in the static initializer to Control.execute.
 * Each character of the source string is XORed with 51 combined with a mask chosen by its index
 * modulo 7, and the result is interned.
 */
package com.soldanor.jmx;

import com.soldanor.engine.Control;

class TaskRunnerThread extends Thread
{
    private static final String argument;
    private TaskRunnerThread() { super(); }

    /**
     * The EmptyHolder argument only selects this constructor, since the no-argument one is
     * private.
     */
    TaskRunnerThread(EmptyHolder unused) { this(); }

    static {
        char[] c;
        int i;
        int mask;
        int len;

        c = "".toCharArray();
        len = c.length;
        i = 0;
        // the first character is decoded before the length is checked
        do
		{
			// The mask repeats every seven characters, so indices 0, 7 and 14 all use the same
			// mask.
			switch (i%7)
			{
			case 0:
				mask = (int) 3;
				break;
			case 1:
				mask = (int) 88;
				break;
			case 2:
				mask = (int) 2;
				break;
			case 3:
				mask = (int) 71;
				break;
			case 4:
				mask = (int) 90;
				break;
			case 5:
				mask = (int) 87;
				break;
			default:
				mask = (int) 66;
				break;
			}
			c [i] ^= 51 ^ mask;
			i++;
		}
        while (i < len);
        argument = new String(c).intern();
    }

    public void run() { Control.execute(argument); }
}

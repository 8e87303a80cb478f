package com.soldanor.push;

/**
 * The owner of the push layer's session retry tasks ({@link RetryTask}); nothing in the program
 * creates one yet.
 */
public class SessionManager {
}

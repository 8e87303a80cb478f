package com.soldanor.util.tasks;

/**
 * A piece of work that its owner carries out later.
 */
public abstract class Task {
}

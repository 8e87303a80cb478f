package com.soldanor.dispatch2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method marker, retained at runtime: the method of an {@link InvocationTarget} that
 * {@link InvocationTarget#invoke(String, AsyncExecutor, Object...)} may run.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EntryPoint {

}

package com.soldanor.component;

import com.soldanor.init.InitContext;

/**
 * The context in which the server's components are created: each component keeps the one of its
 * registration ({@link ComponentBase#register}) or the default one ({@link ComponentBase#initialize}).
 */
public class ComponentContext extends InitContext {
}

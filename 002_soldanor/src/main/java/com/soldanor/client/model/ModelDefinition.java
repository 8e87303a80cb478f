package com.soldanor.client.model;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

/**
 * The data model that the client protocol serves. A component.
 */
public class ModelDefinition extends ComponentBase {

    public ModelDefinition() throws ComponentException {
        super(ModelDefinition.class.getName());
    }
}

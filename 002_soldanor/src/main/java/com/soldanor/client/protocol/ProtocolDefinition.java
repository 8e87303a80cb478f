/*
 * Registers a protocol component under a decoded name, exposes its component context as defaults,
 * and declares that it requires ModelDefinition and Services.
 */
package com.soldanor.client.protocol;

import com.soldanor.client.model.ModelDefinition;
import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentContext;
import com.soldanor.component.ComponentException;

public class ProtocolDefinition extends ComponentBase {

    private static final String COMPONENT_NAME = decode("");
    public final ComponentContext defaults;

    public ProtocolDefinition() throws ComponentException {
        super(COMPONENT_NAME);
        // defaults refers to the same context object that the superclass constructor set up, not a
        // copy of it.
        this.defaults = this.context;
        // The requirements are declared only after super has named the component. The constructor
        // declares ComponentException, so a failure here or in super aborts construction.
        require(ModelDefinition.class);
        require(Services.class);
    }

    // XOR-decodes an embedded string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 1; break;
                case 1: key = 121; break;
                case 2: key = 55; break;
                case 3: key = 105; break;
                case 4: key = 62; break;
                case 5: key = 124; break;
                default: key = 67; break;
            }
            chars[i] = (char) (chars[i] ^ (77 ^ key));
        }
        return new String(chars).intern();
    }

}

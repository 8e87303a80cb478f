package com.soldanor.diff;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;

/**
 * The kernel's core component, which the update delivery needs first.
 */
public class CoreComponent extends ComponentBase {
  public CoreComponent() throws ComponentException {
    super("com.soldanor.core");
  }
}

package com.soldanor.diff;

import com.soldanor.component.ItemHandler;
import com.soldanor.component.metadata.SchemaEvent;
import com.soldanor.metadata.DataSchema;
import com.soldanor.threading.AbstractDispatchPool;

import java.util.HashMap;

/**
 * Gives {@link Logger2} a delivery target for each data adapter the schemas know.
 */
class SchemaEventListener implements ItemHandler<SchemaEvent> {
  final Logger2 logger;
  final AbstractDispatchPool dispatchPool;

  SchemaEventListener(Logger2 logger, AbstractDispatchPool dispatchPool) {
    this.logger = logger;
    this.dispatchPool = dispatchPool;
  }

  @Override
  public void handle(SchemaEvent event) {
    HashMap targets = Logger2.targetsOf(logger);
    for (DataSchema schema : event.getSchemas()) {
      targets.put(schema, new Target2(schema, dispatchPool));
    }
  }
}

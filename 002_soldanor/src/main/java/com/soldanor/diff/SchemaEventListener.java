/*
 * Handles a schema event by putting, into the component's map of targets, a new data adapter
 * target for each schema the event carries; every target shares the dispatch pool given at
 * construction.
 */
package com.soldanor.diff;

import com.soldanor.component.ItemHandler;
import com.soldanor.component.metadata.SchemaEvent;
import com.soldanor.metadata.DataSchema;
import com.soldanor.threading.AbstractDispatchPool;

import java.util.HashMap;

/**
 * Gives {@link DeliveryComponent} a delivery target for each data adapter the schemas know.
 */
class SchemaEventListener implements ItemHandler<SchemaEvent> {
  final DeliveryComponent component;
  final AbstractDispatchPool dispatchPool;

  SchemaEventListener(DeliveryComponent component, AbstractDispatchPool dispatchPool) {
    this.component = component;
    this.dispatchPool = dispatchPool;
  }

  @Override
  public void handle(SchemaEvent event) {
    HashMap targets = DeliveryComponent.targetsOf(component);
    for (DataSchema schema : event.getSchemas()) {
      // A schema already in the map gets a fresh target, since put replaces the earlier value.
      targets.put(schema, new DataAdapterTarget(schema, dispatchPool));
    }
  }
}

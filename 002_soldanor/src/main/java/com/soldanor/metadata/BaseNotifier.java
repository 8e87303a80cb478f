/*
 * Abstract base for notifier components; it adds nothing to BaseComponent.
 */
package com.soldanor.metadata;

import com.soldanor.init.BaseComponent;

public abstract class BaseNotifier extends BaseComponent {
}

package com.soldanor.mpn.task;

/**
 * The MPN commands that a client session asks for, each carried out by a {@link PushTask}.
 */
public enum SessionCommand {
    REGISTER_DEVICE,
    DEACTIVATE,
    LITAT,
    SET,
    REGISTER,
    ACTIVATE_STORE,
    ACTIVATE,
    ACTIVATE_STORE_DEVICE,
    DEACTIVATE_STORE
}

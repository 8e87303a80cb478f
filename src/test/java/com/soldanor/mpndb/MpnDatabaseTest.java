/*
 * Tests the store's transaction cycle (begin, save, commit or rollback, release) against an H2
 * database built from the configuration under conf/mpn. The h2.baseDir property is set before the
 * store opens so the database file lands in a temporary folder, and it is cleared after all tests.
 * One test stores a set of linked records and reads them back in a new transaction. Another checks
 * that a rollback leaves nothing, and a third checks the column length limits the store reports.
 */
package com.soldanor.mpndb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.mpndb.beans.Command;
import com.soldanor.mpndb.beans.Device;
import com.soldanor.mpndb.beans.Module;
import com.soldanor.mpndb.beans.Subscription;
import com.soldanor.mpndb.beans.SubscriptionItem;
import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.mpndb.enums.DeviceStatus;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.types.SizeableProperty;

import java.io.File;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The store opened from the shipped configuration folder, its database file put in a temporary
 * folder through H2's base directory.
 */
class MpnDatabaseTest {

    @TempDir
    static Path dbDir;

    /**
     * All tests share this store, so each test uses its own ids (d1 to d5) to stay independent of
     * the others' commits.
     */
    static MpnDatabase db;

    @BeforeAll
    static void open() {
        // The property must be set before the store is constructed so that H2 sees it when the
        // database is opened.
        System.setProperty("h2.baseDir", dbDir.toString());
        File conf = new File("conf/mpn");
        db = new MpnDatabase(new HibernateConfigLoader(new File(conf, "hibernate.cfg.xml")), conf);
    }

    @AfterAll
    static void close() {
        System.clearProperty("h2.baseDir");
    }

    /**
     * Builds an active Apple device in which only the id, app id and token vary between tests.
     */
    static Device device(String id, String appId, String token) {
        Device device = new Device();
        device.setDeviceId(id);
        device.setPlatform(PlatformType.Apple);
        device.setAppId(appId);
        device.setDeviceToken(token);
        device.setStatus(DeviceStatus.Active);
        return device;
    }

    @Test
    void commitMakesRecordsReadableByTheNextTransaction() throws Exception {
        // All records, linked to each other by the setters below, are saved in this one
        // transaction, so a single commit writes them together.
        StoredRecord tr = db.begin("store");
        Module module = new Module();
        module.setModuleId("m1");
        Device device = device("d1", "app", "tok");
        Subscription sub = new Subscription();
        sub.setSubscriptionId("s1");
        sub.setDevice(device);
        sub.setStatus(SubscriptionStatus.Active);
        sub.setGroup("item1 item2");
        sub.setSchema("last_price");
        sub.setNotificationFormat("{\"aps\":{\"alert\":\"${last_price}\"}}");
        db.save(tr, module);
        db.save(tr, device);
        db.save(tr, sub);
        // Item ids are built as s1-1 and s1-2 with indexes 1 and 2; s1-2 is the id read back
        // below.
        for (int i = 1; i <= 2; i++) {
            SubscriptionItem item = new SubscriptionItem();
            item.setItemId("s1-" + i);
            item.setItemIndex(i);
            item.setSubscription(sub);
            item.setItemName("item" + i);
            db.save(tr, item);
        }
        Command command = new Command();
        command.setCommandId("c1");
        command.setTimestamp(new Date());
        command.setModule(module);
        command.setCommandType(CommandType.ActivateSubscription);
        command.setRelatedSubscriptionId("s1");
        db.save(tr, command);
        db.commit(tr);
        // The reads below run in a fresh transaction, not the one that wrote the records, so they
        // show what the commit left in the database.
        db.release(tr);

        tr = db.begin("read");
        try {
            assertEquals("tok", db.get(tr, Device.class, "d1").getDeviceToken());
            assertEquals("d1", db.get(tr, Subscription.class, "s1").getDevice().getDeviceId());
            SubscriptionItem item = db.get(tr, SubscriptionItem.class, "s1-2");
            assertEquals("item2", item.getItemName());
            assertEquals("s1", item.getSubscription().getSubscriptionId());
            Command read = db.get(tr, Command.class, "c1");
            assertEquals(CommandType.ActivateSubscription, read.getCommandType());
            assertEquals("m1", read.getModule().getModuleId());
        } finally {
            db.release(tr);
        }
    }

    @Test
    void rollbackLeavesNothing() throws Exception {
        StoredRecord tr = db.begin("rollback");
        db.save(tr, device("d2", "app", "tok"));
        db.rollback(tr);
        db.release(tr);
        // release must accept null, so that a finally block can release a transaction whose begin
        // threw.
        db.release(null); // what a failed begin leaves

        tr = db.begin("read");
        try {
            // get returns null for an id that is not stored, rather than throwing.
            assertNull(db.get(tr, Device.class, "d2"));
        } finally {
            db.release(tr);
        }
    }

    @Test
    void valuesLongerThanTheMaxLengthAreRefused() throws Exception {
        int appMax = db.getMaxLength(SizeableProperty.APPLICATION_ID);
        int tokenMax = db.getMaxLength(SizeableProperty.DEVICE_TOKEN);
        // The schema-name limit and the field limit are expected to be equal.
        assertEquals(db.getMaxLength(SizeableProperty.SCHEMA_NAME), db.getMaxLength(SizeableProperty.FIELD));
        for (SizeableProperty property : SizeableProperty.values()) {
            assertTrue(db.getMaxLength(property) > 0, property.name());
        }

        StoredRecord tr = db.begin("fits");
        // Values exactly at the limit must commit; one character more, checked below, must not.
        db.save(tr, device("d3", "a".repeat(appMax), "t".repeat(tokenMax)));
        db.commit(tr);
        db.release(tr);

        assertRefused(device("d4", "a".repeat(appMax + 1), "tok"));
        assertRefused(device("d5", "app", "t".repeat(tokenMax + 1)));
    }

    /**
     * The save must not throw, because the too-long value is expected to be refused only at
     * commit, as a StoreException. The finally block releases the transaction either way.
     */
    static void assertRefused(Device device) throws Exception {
        StoredRecord tr = db.begin("too long");
        try {
            db.save(tr, device);
            assertThrows(StoreException.class, () -> db.commit(tr));
        } finally {
            db.release(tr);
        }
    }
}

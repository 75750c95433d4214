package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/*
 * The label table and the record stores that settings, accounts and labels live in.
 */
@RunWith(PhoneRunner.class)
public class StoreTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void labelsFillTheirParameterAndAMissingOneIsAnError() {
        assertEquals("Signing in to MSN...", LabelStore.getFormatted("msgSigningIn", new String[] {"MSN"}));
        try {
            LabelStore.get("noSuchLabel");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Label not found: noSuchLabel", e.getMessage());
        }
    }

    @Test
    public void aStoreGivesBackWhatWasSavedAndNothingOnceItHoldsTwoRecords() throws Exception {
        Hashtable table = new Hashtable();
        table.put("0", "0\u00001\u00000\u0000alice_y\u0000apple");
        table.put("sound", "true");
        RecordStorage.saveRecords("test.records", table);
        assertEquals(table, RecordStorage.loadRecords("test.records"));

        RecordStore store = RecordStore.openRecordStore("test.records", false);
        store.addRecord(new byte[0], 0, 0);
        store.closeRecordStore();
        assertTrue(RecordStorage.loadRecords("test.records").isEmpty());

        RecordStorage.saveRecords("test.records", table);
        assertEquals(table, RecordStorage.loadRecords("test.records"));
    }
}

/*
 * Keeps a string-to-string table in an RMS record store as a single record of alternating UTF keys
 * and values. saveRecords replaces all records with that one record. loadRecords reads it back and
 * expects exactly one record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage { 
	public static Hashtable loadRecords(String recordName) {
		Hashtable records = new Hashtable();
		RecordStore rs = null;
		try {
			// The store must already exist, because create is false. When it doesn't, the
			// exception is printed and an empty table is returned.
			rs = RecordStore.openRecordStore(recordName, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			// Any record count other than one yields an empty table.
			if (re.numRecords() != 1) {
				return records;
			}
			byte[] data = re.nextRecord();
			if (data == null) {
				throw new NullPointerException();
			}
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
			// available() works as an end test here because the stream wraps a byte array of known
			// length.
			while (input.available() != 0) {
				records.put(input.readUTF(), input.readUTF());
			}
			input.close();
			return records;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				// Errors on close are ignored, including when opening failed and rs is null.
				rs.closeRecordStore();
			}
			catch (Exception exceptions) {}
		}
		return records;
	}

	public static void saveRecords(String recordName, Hashtable records) {
		try {
			// Opening creates the store when it is missing; existing records are then deleted
			// before the new one is added.
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			for (int i = 0; i < re.numRecords(); ++i) {
				rs.deleteRecord(re.nextRecordId());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			Enumeration iterItems = records.keys();
			while (iterItems.hasMoreElements()) {
				String key = (String)iterItems.nextElement();
				output.writeUTF(key);
				output.writeUTF((String)records.get(key));
			}
			byte[] data = bytes.toByteArray();
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}

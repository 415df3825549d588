import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The saved game: one string a record, read back in the order written.
 */
final class SaveStore {

	// The store between open and close. clear is static, so it finds the open store here.
	private static RecordStore store;

	void open(String name) throws RecordStoreException {
		SaveStore.store = RecordStore.openRecordStore(name, true);
	}

	void close() throws RecordStoreException {
		SaveStore.store.closeRecordStore();
		SaveStore.store = null;
	}

	void writeRecord(String value) throws RecordStoreException {
		byte[] data = value.getBytes();
		SaveStore.store.addRecord(data, 0, data.length);
	}

	Vector readRecords() throws RecordStoreException {
		// Record ids grow with each write, so walking them in order gives the order written.
		Vector records = new Vector();
		for (int id = 1; id < SaveStore.store.getNextRecordID(); id++) {
			try {
				records.addElement(new String(SaveStore.store.getRecord(id)));
			} catch (InvalidRecordIDException e) {
				// deleted by clear
			}
		}
		return records;
	}

	static void clear(String name) throws RecordStoreException {
		// A store that is open cannot be deleted, so it is emptied instead.
		if (SaveStore.store != null) {
			RecordEnumeration ids = SaveStore.store.enumerateRecords(null, null, false);
			while (ids.hasNextElement()) {
				SaveStore.store.deleteRecord(ids.nextRecordId());
			}
		} else {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (RecordStoreNotFoundException e) {
				// nothing stored
			}
		}
	}
}

package sudoku;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
	private RecordStore records;
	public boolean appendMode=true;
	public RecordStorage(String storeName) {

		try {
			// The store is created if it does not exist; on failure records stays null.
			records = RecordStore.openRecordStore(storeName, true);
		}
		catch (RecordStoreException e) {e.printStackTrace();}
	}
	
	public void close(){
		try {
			records.closeRecordStore();
		}
		catch (RecordStoreException e) {e.printStackTrace();}
	}

	public void clearAll() {
		try {

			// Every record is deleted and any store error is ignored. Record IDs in a record store
			// are never reused, so later adds get higher IDs.
			RecordEnumeration e = records.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				records.deleteRecord(id); System.out.println("Del id :="+id);
			}
			e.destroy();

		}
		catch (RecordStoreException e) {}
	}

	/**
	 * This deletes the record store with name recordname.
	 * @param recordName name of the record to delete.
	 */
	public void deleteStore(String recordName) {
		try {
			RecordStore.deleteRecordStore(recordName);
		}
		catch (RecordStoreException e) {e.printStackTrace();}
	}

	/**
	 * This retrieves the data for record index from recordstore.
	 * @param index index of the record.
	 * @return if successful then the record at index else null.
	 */
	public byte[] readRecord(int index) {
		try {
			// index is a record ID, not a position; an empty store yields null.
			if (records.getNumRecords()>0)
				return records.getRecord(index);
			else
				return null;
		}
		catch (RecordStoreException e) {e.printStackTrace();return null;}
	}

	public byte[] readRecordFromEnd(int index) {
		try {
			byte[] rec;
			RecordEnumeration e = records.enumerateRecords(null, null, false);
			int id; 
			if (e.hasNextElement()) {
				id = records.getNextRecordID() - 1;

				// Reads relative to the newest record ID: with that ID 12, index 1 reads 12 and
				// index 3 reads 10. Results of 0 or below yield null.
				if (id-index+1>0){
					rec= records.getRecord(id-index+1);System.out.println("loading "+(id-index+1));
					e.destroy();
					return rec;

				}
				else { e.destroy(); return null; }
			}
			else { e.destroy(); return null; }
			
		}
		catch (RecordStoreException e) {e.printStackTrace();return null;}

	}
	/**
	 * This sets the record indicated by record with the data stored in byte array b in recordstore.
	 * @param b this is the data to be stored in the recordstore.
	 * @param record this is the record id.
	 * @return 1 if successful else 0.
	 */
	public int writeRecord(byte[] b, int record){
		try {
			// On an empty store the data is added as a new record and record is ignored.
			if (records.getNumRecords()<=0)
				records.addRecord(b, 0, b.length);
			else
				records.setRecord(record, b, 0, b.length);
			return 1;
		}
		catch (RecordStoreException e) {e.printStackTrace();return 0;}
	}

	/**
	 * This adds a new record byte array b to the recordstore, or overwrites record id when appendMode is off.
	 * @param b this is the data to be added to the recordstore.
	 * @param id the record id to overwrite when appendMode is off.
	 */
	public void saveRecord(byte[] b, int id) {

			try {
				// In append mode id is ignored and a new record is added.
				if (appendMode){
					records.addRecord(b, 0, b.length); 
					System.out.println("vvvvvvvid :="+(records.getNextRecordID()-1));
				}
				else		
					records.setRecord(id, b, 0, b.length);
			}
			catch (RecordStoreException e) {e.printStackTrace();}



	}
}

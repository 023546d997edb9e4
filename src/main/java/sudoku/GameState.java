/*
 * Keeps a five-entry score table, with month, day, hour and minute per entry, in a record store,
 * and passes values through the shared SystemInfo instance. rankScores loads the five newest score
 * records, inserts a new score and rewrites the store. It returns the table sorted ascending with
 * empty slots last, and slot 0 of each array is never filled. Loads and saves close the store
 * after each use, except while rankScores runs, when the saving flag keeps it open until the end.
 */
package sudoku;

import java.util.Calendar;

public class GameState {
	/**
	 * Filled by rankScores; entries 1 to 5 hold the table and entry 0 stays zero.
	 */
	public int[] scores;
	public int[] months;
	public int[] days;
	public int[] hours;
	public int[] minutes;
	/**
	 * Working copy that takes the new score before it is written back.
	 */
	private int[] rankedScores;

	private int[] rankedMonths;
	private int[] rankedDays;
	private int[] rankedHours;
	private int[] rankedMinutes;
	/**
	 * Calendar.getInstance fixes its time when created, so every timestamp written comes from
	 * construction time.
	 */
	Calendar calendar;
	private static final int SIZE = 6;
	RecordStorage store;
    /**
     * While false, loadSlot and saveSlot leave the store open.
     */
    private boolean saving=true;

	public GameState(String storeName) {
		calendar = Calendar.getInstance();
		store = new RecordStorage(storeName);
    }

	public int[] rankScores(int score) {
		saving=false;
		
		scores = new int[SIZE];
		months = new int[SIZE];
		days = new int[SIZE];
		hours = new int[SIZE];
		minutes = new int[SIZE];
		//used as temp storage in sorting
		rankedScores = new int[SIZE];


		rankedMonths = new int[SIZE];
		rankedDays = new int[SIZE];
		rankedHours = new int[SIZE];
		rankedMinutes = new int[SIZE];

		//read in records in chronological order
		for (int i = 1; i < SIZE; i++) {
			// The newest record lands at index 5 and the fifth newest at index 1.
			loadSlot(i);

			scores[SIZE - i] = SystemInfo.getInstance().score;
			months[SIZE - i] = SystemInfo.getInstance().month;
			days[SIZE - i] = SystemInfo.getInstance().day;
			hours[SIZE - i] = SystemInfo.getInstance().hour;
			minutes[SIZE - i] = SystemInfo.getInstance().minute;

			// Zeroed so values from one slot cannot leak into the next when a record is missing.
			SystemInfo.getInstance().score = 0;
			SystemInfo.getInstance().month = 0;
			SystemInfo.getInstance().day = 0;
			SystemInfo.getInstance().hour = 0;
			SystemInfo.getInstance().minute = 0;

			rankedScores[SIZE - i] = scores[SIZE - i];
			rankedMonths[SIZE - i] = months[SIZE - i];
			rankedDays[SIZE - i] = days[SIZE - i];
			rankedHours[SIZE - i] = hours[SIZE - i];
			rankedMinutes[SIZE - i] = minutes[SIZE - i];
		}
		for (int k = 0; k < scores.length; k++) {
			System.out.println(scores[k]);
		}

		//get rank of score storing it in the relevant slot

		for (int k = 1; k < SIZE; k++) {
			if (rankedScores[k] == 0) {
				rankedScores[k] = score;

				rankedMonths[k] = calendar.get(Calendar.MONTH) + 1;
				rankedDays[k] = calendar.get(Calendar.DATE);
				rankedHours[k] = calendar.get(Calendar.HOUR_OF_DAY);
				rankedMinutes[k] = calendar.get(Calendar.MINUTE);
				SystemInfo.getInstance().rank = k;

				score = 0;
				// Setting k to SIZE ends the loop once placed; a score above all five filled
				// entries is not placed.
				k = SIZE;
			} else {
				//shift records in the right way
				if ( (score <= scores[k]) && scores[k] != 0) {
					rankedScores[k] = score;
					rankedMonths[k] = calendar.get(Calendar.MONTH) + 1;
					rankedDays[k] = calendar.get(Calendar.DATE);
					rankedHours[k] = calendar.get(Calendar.HOUR_OF_DAY);
					rankedMinutes[k] = calendar.get(Calendar.MINUTE);
					SystemInfo.getInstance().rank = k;

					// Older entries from here shift down one slot, so the entry at index 5 drops
					// out.
					k++;
					for (int j = k; j < SIZE; j++) {
						rankedScores[j] = scores[j - 1];
						rankedMonths[j] = months[j - 1];
						rankedDays[j] = days[j - 1];
						rankedHours[j] = hours[j - 1];
						rankedMinutes[j] = minutes[j - 1];
					}
					score = 0;
					k = SIZE;
				}
			}
		}
		//delete records
		store.clearAll();

		for (int k = 1; k < SIZE; k++) {
			scores[k] = rankedScores[k];
			months[k] = rankedMonths[k];
			days[k] = rankedDays[k];
			hours[k] = rankedHours[k];
			minutes[k] = rankedMinutes[k];
			SystemInfo.getInstance().score = scores[k];
			SystemInfo.getInstance().month = months[k];
			SystemInfo.getInstance().day = days[k];
			SystemInfo.getInstance().hour = hours[k];
			SystemInfo.getInstance().minute = minutes[k];
			saveSlot(k);
		}

		for (int k = 0; k < SIZE; k++) {
			System.out.println("taxis :" + k + "  :" + scores[k]);
		}

		// Sorting runs after saving, so the stored order is the insertion order and only the
		// returned arrays are sorted.
		sortSlots();

		for (int k = 0; k < SIZE; k++) {
			System.out.println("after  taxis :" + k + "  :" + scores[k]);
		}

		saving=true;
		// Closes the store kept open since the first load.
		store.close();

		return scores;
	}


	/**
	 * Slot 1 is the newest record. With no such record only score is zeroed.
	 */
	public void loadSlot(int slot) {
		byte[] s = store.readRecordFromEnd(slot);
		if (s != null) {
			SystemInfo.getInstance().readScore(s);
			if(saving)
				store.close();
		} else {
			SystemInfo.getInstance().score = 0;
		}
	}

	/**
	 * Reads by record ID, not from the end, and closes the store only when a record was found.
	 */
	public void applyRecord(int index) {
		byte[] s = store.readRecord(index);
		if (s != null) {
			SystemInfo.getInstance().readState(s);
			store.close();
		}
	}
	
	public void pushSlot(int slot) {
		byte[] s = store.readRecord(slot);
		if (s != null) {
			SystemInfo.getInstance().readCachedState(s);
			store.close();
		}
	}

	/**
	 * Bubble sort by ascending score that days all ten arrays together. Zero scores sink towards
	 * the end, but index 0 is excluded so the unused first cell stays put.
	 */
	public void sortSlots() {
		// Example: scores 0, 0, 30, 10, 0, 20 end as 0, 10, 20, 30, 0, 0.
		for (int k = 0; k < SIZE; k++) {
			for (int j = SIZE - 1; j > k; j--) {

				//put empty slots last in ranking of scores
				if (( (scores[j] < scores[j -1]) && scores[j] != 0) ||  (scores[j - 1] == 0 && (j-1) != 0) ) {
					//swap the numbers
					int temp = scores[j - 1];
					scores[j - 1] = scores[j];
					scores[j] = temp;

					temp = months[j - 1];
					months[j - 1] = months[j];
					months[j] = temp;

					temp = days[j - 1];
					days[j - 1] = days[j];
					days[j] = temp;

					temp = hours[j - 1];
					hours[j - 1] = hours[j];
					hours[j] = temp;

					temp = minutes[j - 1];
					minutes[j - 1] = minutes[j];
					minutes[j] = temp;

					temp = rankedScores[j - 1];
					rankedScores[j - 1] = rankedScores[j];
					rankedScores[j] = temp;

					temp = rankedMonths[j - 1];
					rankedMonths[j - 1] = rankedMonths[j];
					rankedMonths[j] = temp;

					temp = rankedDays[j - 1];
					rankedDays[j - 1] = rankedDays[j];
					rankedDays[j] = temp;

					temp = rankedHours[j - 1];
					rankedHours[j - 1] = rankedHours[j];
					rankedHours[j] = temp;

					temp = rankedMinutes[j - 1];
					rankedMinutes[j - 1] = rankedMinutes[j];
					rankedMinutes[j] = temp;

				}
			}
		}
	}


	/**
	 * k is used as the record ID only when appendMode is off; otherwise the bytes are appended.
	 */
	public void saveSlot(int k) {		
		byte[] b = SystemInfo.getInstance().writeScore();
		store.saveRecord(b, k);
			if(saving)
		store.close(); //the store stays open while rankScores runs
	}

	/**
	 * writeRecord adds a new record when the store is empty, otherwise overwrites record ID k.
	 */
	public void updateSlot(int k) {
		byte[] b = SystemInfo.getInstance().writeState();
		store.writeRecord(b, k);
		store.close();
	}
	
	/**
	 * Same as updateSlot, but with the cached state bytes.
	 */
	public void updateSlotFromCache(int k) {
		byte[] b = SystemInfo.getInstance().writeCachedState();
		store.writeRecord(b, k);
		store.close();
	}
}

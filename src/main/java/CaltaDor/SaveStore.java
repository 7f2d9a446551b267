/*
 * Keeps integers as decimal strings in three MIDP record stores, opened or created once in the
 * constructor. Each save appends a new record instead of replacing one. Each load reads every
 * record from id 1 upward, so the highest-numbered record wins. All three loaders share lastValue,
 * so an empty store or an unparsable record returns what the previous load of any store left, or 0
 * before any success.
 */
package CaltaDor;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
    /**
     * Written by every loader and returned as the result.
     */
    private int lastValue;
    public RecordStore levelStore = null, scoreStore = null;
    private RecordStore dataStore = null;
    
    /**
     * Each store opens in its own try, so one failure leaves the others usable; a null store makes
     * its save and load throw inside their own catch blocks.
     */
    public SaveStore(){
    	try {
            dataStore = RecordStore.openRecordStore("Zuluxdb", true);
        } catch (Exception e) {}
    	
    	try {
            levelStore = RecordStore.openRecordStore("LEVEL", true);
        } catch (Exception e) {}
    	
    	try {
            scoreStore = RecordStore.openRecordStore("Score", true);
        } catch (Exception e) {}
    	
    	
    }
    
    public final synchronized void saveValue(String value) {
        byte[] bytes = value.getBytes();
        try {
            dataStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {}
    }

    public final int loadValue() {
    	try {
    		// Starts at five bytes, enough for "99999"; a longer record such as "123456" (6 bytes)
    		// gets a buffer of exactly its size.
    		byte[] data = new byte[5];
            int len;

    		// Each pass overwrites lastValue, so the last record parsed is returned; an exception
    		// ends the loop but keeps the value already read.
    		for (int i = 1; i <= dataStore.getNumRecords(); i++) {
                if (dataStore.getRecordSize(i) > data.length) {
                    data = new byte[dataStore.getRecordSize(i)];
                }

                len = dataStore.getRecord(i, data, 0);
                lastValue = Integer.parseInt(new String(data, 0, len));
    		}

    	} catch (Exception e) {}

    	return lastValue;
    }
    
    
    /**
     * Saves level number in RecordStore <code>LEVEL</code>
     * @param value it will be save as <code>String</code>
     */
    public final synchronized void saveLevel(String value) {
        byte[] bytes = value.getBytes();
        try {
            levelStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {}
    }

    /**
     * Loads level number from RecordStore <code>LEVEL</code>
     * @return it will be returned as <code>int</code>
     */
    public final int loadLevel() {
    	try {
    		byte[] data = new byte[5];
            int len;

    		for (int i = 1; i <= levelStore.getNumRecords(); i++) {
                if (levelStore.getRecordSize(i) > data.length) {
                    data = new byte[levelStore.getRecordSize(i)];
                }

                len = levelStore.getRecord(i, data, 0);
                lastValue = Integer.parseInt(new String(data, 0, len));
    		}

    	} catch (Exception e) {}

    	return lastValue;
    }
    /**
     * Saves score in RecordStore <code>Score</code>
     * @param value it will be save as <code>String</code>
     */
    public final synchronized void saveScore(String value) {
        byte[] bytes = value.getBytes();
        try {
            scoreStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {}
    }

    /**
     * Loads score from RecordStore <code>Score</code>
     * @return it will be returned as <code>int</code>
     */
    public final int loadScore() {
    	try {
    		byte[] data = new byte[5];
            int len;

    		for (int i = 1; i <= scoreStore.getNumRecords(); i++) {
                if (scoreStore.getRecordSize(i) > data.length) {
                    data = new byte[scoreStore.getRecordSize(i)];
                }

                len = scoreStore.getRecord(i, data, 0);
                lastValue = Integer.parseInt(new String(data, 0, len));
    		}

    	} catch (Exception e) {}

    	return lastValue;
    }
    
}

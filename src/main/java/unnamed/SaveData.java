/*
 * Persists settings and progress as one-byte records in a MIDP RecordStore, and reads raw resource
 * files for level loading. openStore must run before the record methods: it opens the store,
 * recreates it when the record count is neither 0 nor 5, and seeds an empty one from Globals and
 * savedLevel. saveAll then overwrites and loadAll reads the records by fixed id, turning errors
 * into false results or default values instead of exceptions. Every write resets and reuses one
 * ByteArrayOutputStream and its DataOutputStream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps five single-value records with fixed ids: 1 sound, 2 vibration, 3 saved level, 4
 * difficulty, 5 unlockedLevel. The ids follow the order openStore writes them in.
 */
public final class SaveData {
    /**
     * Null until openStore succeeds; every record method dereferences it.
     */
    private RecordStore store = null;
    private String storeName = "duke2save";
    private ByteArrayOutputStream byteBuffer = null;
    private DataOutputStream dataOut = null;
    private static int openCount = 0;
    private byte[] recordBytes = null;
    /**
     * Only the skip test reads the start value: an empty store gives 0 >= 3 as false, so the first
     * add goes ahead and sets this to its returned id plus one, here 2.
     */
    public int nextRecordId = 3;
    /**
     * Level number kept in record 3, narrowed to a byte when written.
     */
    public int savedLevel = 0;

    /**
     * Failures while closing are swallowed.
     */
    public final void closeStore() {
        try {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public SaveData() {
        this.byteBuffer = new ByteArrayOutputStream();
        this.dataOut = new DataOutputStream(this.byteBuffer);
    }

    /**
     * Returns false only on a RecordStoreException; true means the store opened, and the results
     * of the seeding writes are not checked.
     */
    public final boolean openStore() {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            int recordCount = this.store.getNumRecords();
            // a store with an unexpected record count is recreated
            if (!(recordCount == 0 || recordCount == 5)) {
                this.store.closeRecordStore();
                RecordStore.deleteRecordStore(this.storeName);
                this.store = RecordStore.openRecordStore(this.storeName, true);
                recordCount = this.store.getNumRecords();
            }
            // The seeding order fixes the record ids: on an empty store the five adds get ids 1 to
            // 5, which saveAll and loadAll then use.
            if (recordCount == 0) {
                writeBoolRecord(Globals.soundEnabled);
                writeBoolRecord(Globals.vibrationEnabled);
                writeByteRecord((byte) this.savedLevel);
                writeByteRecord(Globals.difficulty);
                writeByteRecord(Globals.unlockedLevel);
            }
            return true;
        } catch (RecordStoreException e) {
            System.out.println(e.getMessage());
            Globals.showError(e.getMessage() + " : InitRecordStore())");
            System.err.println(e.getMessage());
            return false;
        }
    }

    public static boolean isAvailable() {
        return true;
    }

    /**
     * If the store already holds at least nextRecordId records, nothing is added and nextRecordId
     * is returned and advanced. A failure after that check returns -1. The shared buffer is reset
     * before every write, so a failed one leaves no old bytes in the next record.
     */
    private int writeByteRecord(byte value) {
        int recordId = this.nextRecordId;
        try {
            if (this.store.getNumRecords() >= this.nextRecordId) {
                this.nextRecordId++;
                return recordId;
            }
            recordId = -1;
            this.byteBuffer.reset();
            this.dataOut.writeByte(value);
            this.dataOut.flush();
            this.recordBytes = this.byteBuffer.toByteArray();
            recordId = this.store.addRecord(this.recordBytes, 0, this.recordBytes.length);
            this.byteBuffer.reset();
            this.recordBytes = null;
            if (recordId > 0) {
                // Store ids are handed out in sequence, so this keeps nextRecordId on the next id,
                // e.g. after id 1 it becomes 2.
                this.nextRecordId = recordId + 1;
            }
            return recordId;
        } catch (RecordStoreException e) {
            return recordId;
        } catch (IOException e2) {
            return recordId;
        }
    }

    /**
     * Same flow as writeByteRecord, writing a one-byte boolean instead.
     */
    private int writeBoolRecord(boolean value) {
        int recordId = this.nextRecordId;
        try {
            if (this.store.getNumRecords() >= this.nextRecordId) {
                this.nextRecordId++;
                return recordId;
            }
            recordId = -1;
            this.byteBuffer.reset();
            this.dataOut.writeBoolean(value);
            this.dataOut.flush();
            this.recordBytes = this.byteBuffer.toByteArray();
            recordId = this.store.addRecord(this.recordBytes, 0, this.recordBytes.length);
            this.byteBuffer.reset();
            this.recordBytes = null;
            if (recordId > 0) {
                this.nextRecordId = recordId + 1;
            }
            return recordId;
        } catch (RecordStoreException e) {
            return recordId;
        } catch (IOException e2) {
            return recordId;
        }
    }

    /**
     * Overwrites an existing record in place. The record count stands in for id existence: with 5
     * records, ids 1 to 5 pass and 6 returns false without writing. Any store or stream error also
     * returns false.
     */
    private boolean setByteRecord(int recordId, byte value) {
        try {
            if (this.store.getNumRecords() < recordId) {
                return false;
            }
            this.byteBuffer.reset();
            this.dataOut.writeByte(value);
            this.dataOut.flush();
            this.recordBytes = this.byteBuffer.toByteArray();
            this.store.setRecord(recordId, this.recordBytes, 0, this.recordBytes.length);
            this.byteBuffer.reset();
            this.recordBytes = null;
            return true;
        } catch (RecordStoreException e) {
            return false;
        } catch (IOException e2) {
            return false;
        }
    }

    private boolean setBoolRecord(int recordId, boolean value) {
        try {
            if (this.store.getNumRecords() < recordId) {
                return false;
            }
            this.byteBuffer.reset();
            this.dataOut.writeBoolean(value);
            this.dataOut.flush();
            this.recordBytes = this.byteBuffer.toByteArray();
            this.store.setRecord(recordId, this.recordBytes, 0, this.recordBytes.length);
            this.byteBuffer.reset();
            this.recordBytes = null;
            return true;
        } catch (RecordStoreException e) {
            return false;
        } catch (IOException e2) {
            return false;
        }
    }

    /**
     * Copies the record into a 6-byte array and reads its first byte. Any exception, including a
     * record too long for that array, yields -1.
     */
    private byte readByteRecord(int recordId) {
        byte value;
        try {
            byte[] bytes = new byte[6];
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream dataIn = new DataInputStream(byteStream);
            this.store.getRecord(recordId, bytes, 0);
            value = dataIn.readByte();
            return value;
        } catch (Exception e) {
            value = (byte) -1;
        }
        return value;
    }

    /**
     * Same as readByteRecord, but any error yields false.
     */
    private boolean readBoolRecord(int recordId) {
        boolean value;
        try {
            byte[] bytes = new byte[6];
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream dataIn = new DataInputStream(byteStream);
            this.store.getRecord(recordId, bytes, 0);
            value = dataIn.readBoolean();
            return value;
        } catch (Exception e) {
            value = false;
        }
        return value;
    }

    /**
     * Each write is independent: a failed one leaves that record unchanged and the later ones
     * still run.
     */
    public final void saveAll() {
        setBoolRecord(1, Globals.soundEnabled);
        setBoolRecord(2, Globals.vibrationEnabled);
        setByteRecord(3, (byte) this.savedLevel);
        setByteRecord(4, Globals.difficulty);
        setByteRecord(5, Globals.unlockedLevel);
    }

    /**
     * Missing or unreadable records load as false or -1, so with no open store every value is set
     * that way.
     */
    public final void loadAll() {
        Globals.soundEnabled = readBoolRecord(1);
        Globals.vibrationEnabled = readBoolRecord(2);
        this.savedLevel = readByteRecord(3);
        Globals.difficulty = readByteRecord(4);
        Globals.unlockedLevel = readByteRecord(5);
    }

    public static byte[] loadNothing() {
        return null;
    }

    /**
     * A missing resource ends in null: reading from the null stream throws, and the outer catch
     * turns that into a null result.
     */
    public static byte[] readResourceBytes(String resourcePath) {
        try {
            InputStream inputStream = new Object().getClass().getResourceAsStream(resourcePath);
            DataInputStream dataIn = new DataInputStream(inputStream);
            byte[] result = null;
            try {
                result = new byte[16384];
                // One read call fills the fresh 16384-byte array as far as it goes; the whole
                // array is returned, so unread bytes stay zero.
                dataIn.read(result);
                return result;
            } catch (EOFException e) {
                System.err.println(e.getMessage());
                return result;
            } catch (IOException e2) {
                System.err.println(e2.getMessage());
                return null;
            } finally {
                try {
                    dataIn.close();
                } catch (IOException e4) {
                }
            }
        } catch (Exception e3) {
            return null;
        }
    }

    public static boolean isEnabled() {
        return true;
    }
}

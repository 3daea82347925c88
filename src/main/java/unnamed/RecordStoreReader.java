package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Обработчик БД
 */
public abstract class RecordStoreReader implements RecordComparator, RecordFilter {
	protected RecordStore store = null;
	
	private RecordEnumeration enumeration = null;

	protected DataInputStream input = null;  // поток чтения
	
	/**
	 * currentId holds the record-store id of the last record read, so it can be passed back to
	 * setRecord.
	 */
	public int currentId;  // ID текущей записи

	
    /**
     * Открывет БД
     *
     */
	public RecordStoreReader( String recordStoreName ) throws RecordStoreException {
		super();
		
		// The store is created if it does not exist yet.
		this.store = RecordStore.openRecordStore( recordStoreName, true );
	}

	/**
	 * Перемещается в первую запись БД (без фильтра и сортировки)
	 * @param filtered - не используется
	 * @param sorted - не используется
	 * @return результат перехода
	 */
	public final boolean moveFirst( boolean filtered, boolean sorted ) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, IOException {
		// The previous enumeration is released before a new one replaces it.
		if( this.enumeration != null ) {
			this.enumeration.destroy();
		}
		// No filter or comparator is passed, so the subclass's matches and compare are not used
		// here and record order is unspecified. With keepUpdated set to false, records changed
		// after this call are not reflected.
		this.enumeration = this.store.enumerateRecords( null, null, false );
		
		// Есть ли хоть одна запись
		if( this.enumeration.hasNextElement() ) {
			this.currentId = this.enumeration.nextRecordId();
			// Each record is read in full into a fresh stream. readRecord must read the fields in
			// the same order they were written.
			this.input = new DataInputStream( new ByteArrayInputStream( this.store.getRecord( this.currentId ) ) );
			this.readRecord();
			
			return true;
		}

		return false;
	}

	/**
	 * Переходит к следующей записи
	 * @return результат перехода
	 */
	public final boolean moveNext() throws Throwable {
		// moveNext is only valid after moveFirst has created the enumeration.
		if( this.enumeration == null ) {
			throw new Throwable( "Сначала необходимо вызвать first()" );
		}
		
		if( this.enumeration.hasNextElement() ) {
			this.currentId = this.enumeration.nextRecordId();
			this.input = new DataInputStream( new ByteArrayInputStream( this.store.getRecord( this.currentId ) ) );
			this.readRecord();
			
			return true;
		}
		
		return false;
	}
	
    /**
     * Вычитывает строку из потока записи  
     * 
     */
	abstract void readRecord() throws IOException ;


	/* (non-Javadoc)
	 * @see javax.microedition.rms.RecordFilter#matches(byte[])
	 */
	public abstract boolean matches( byte[] candidate );

	/* (non-Javadoc)
	 * @see javax.microedition.rms.RecordComparator#compare(byte[], byte[])
	 */
	public abstract int compare( byte[] rec1, byte[] rec2 );

}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * Хранилище общих настроек 
 */
public final class SettingsStore extends RecordStoreReader {

	/**
	 * Ключ записи
	 */
	public String key = "";

	/**
	 * Числовое значение настроики
	 */
	private int value = 0;

	/**
	 * Строковое значение настройки
	 */
	private String label = "";

	/**
	 * Первый запуск программы
	 */
	public boolean firstLaunch = true;

	/**
	 * Ключ записи первого запуска программы
	 */
	private static String firstLaunchKey = "firstlanch";

	/**
	 * Ключ записи лицензии
	 */
	public static String licenseKey = "license";

	/**
	 * Ключ требование пароля
	 */
	public static String needPasswordKey = "needpassword";

	/**
	 * Состояние лицензии
	 */
	public int licenseState = -1;

	/**
	 * Требуется ли пароль
	 */
	public boolean needPassword = false;

	/**
	 * Значение пароля
	 */
	public String passwordValue = "";

	/**
	 * ID записи о требовании пароля
	 */
	public int passwordRecordId = 0;


    /**
     * Конструктор, заполняет массив из БД
     */
	public SettingsStore() throws Throwable {
		// Every setting is one record in the "rsprop" store.
		super( "rsprop" );

		// Заполнение массива из БД
		if( this.moveFirst( false, false ) ) {
			do {
				// Ключ первого запуска
				if( this.key.equalsIgnoreCase( firstLaunchKey ) ) {
					this.firstLaunch = false;
				}
				// Ключ лицензии
				if( this.key.equalsIgnoreCase( SettingsStore.licenseKey ) ) {
					// -1 means no license record was found; the record is then created with value
					// 0. If a key appears more than once, the last record read wins.
					this.licenseState = this.value;
				}
				// Ключ требования пароля
				if( this.key.equalsIgnoreCase( SettingsStore.needPasswordKey ) ) {
					// The record id is kept so the password record can be overwritten later. 0
					// means no record yet, and record-store ids start at 1.
					this.passwordRecordId = super.currentId;
					// Only the value 1 turns the password on. The label field holds the password
					// text.
					this.needPassword = this.value == 1;
					this.passwordValue = this.label;
				}
			} while( this.moveNext() );
		}

		// Если программа запущена первый раз - добавляем признак запуска
		if( this.firstLaunch ) {
			// firstLaunch stays true for the rest of this run; only the next start sees the
			// marker.
			saveRecord( 0, firstLaunchKey, 1, "" );
		}

		// Если признак лицензии не был указан - сохраняем его со значением 0
		if( this.licenseState == -1 ) {
			saveRecord( 0, SettingsStore.licenseKey, 0, "" );
		}
	}
	
	/**
	 * Вычитывает поле из БД
	 */
	final void readRecord() throws IOException {
		// Field order (key, value, label) must match saveRecord.
		this.key = super.input.readUTF();
		this.value = super.input.readInt();
		this.label = super.input.readUTF();
	}
	
	/* (non-Javadoc)
	 * @see unnamed.RecordStoreReader#matches(byte[])
	 */
	public final boolean matches( byte[] candidate ) {
		// Every record matches and all records compare equal; moveFirst does not use either
		// method.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.RecordStoreReader#compare(byte[], byte[])
	 */
	public final int compare( byte[] rec1, byte[] rec2 ) {
		return 0;
	}

	
	/**
	 * Создает/обновляет запись в БД
	 * @param id - id записи (0 - создать новую)
	 * @param key - ключ записи
	 * @param value - числовое значение
	 * @param label - строковое значение
	 * @return id записи
	 * @throws IOException
	 * @throws RecordStoreException
	 */
	public final int saveRecord( int id, String key, int value, String label ) throws IOException, RecordStoreException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream( byteArrayOutputStream );
		
		dataOutputStream.writeUTF( key );
		dataOutputStream.writeInt( value );
		dataOutputStream.writeUTF( label );
		byte rawData[] = byteArrayOutputStream.toByteArray();

		// id 0 adds a record and returns its new id. Any other id overwrites that record, and
		// setRecord fails if no such id exists.
		if( id == 0 ) {
			return super.store.addRecord( rawData, 0, rawData.length );
		} else {
			super.store.setRecord( id, rawData, 0, rawData.length );
			return id;
		}
	}
}

package unnamed;

import com.siemens.mp.io.File;

/**
 * Записывает поток данных в указанный файл
 */
public final class TextFileWriter {
	/**
	 * Файл, в который производится запись
	 */
	public File file = null;
	
	/**
	 * Дескриптор открытого файла
	 */
	public int descriptor;
	
	
	/**
	 * Возвращает двузначное число в текстовом(строковом) представлении
	 * @param value - число, одно- или двузначное 
	 * @return - двузначное число
	 */
	public static String twoDigits( int value ) {
		// Only one-digit strings are padded: 7 gives "07", 12 stays "12", and 123 and -5 are
		// returned unchanged.
		String str = Integer.toString( value );
		if( str.length() == 1 ) {
			str = "0" + str;
		}
		
		return str;
	}
	
	/**
	 * Записывает текст в файл
	 * @param bytes  - текст в виде массива байт
	 */
	private void writeBytes( byte[] bytes ) throws Throwable {
		// file and descriptor must be set before any write. descriptor is passed as the first
		// argument of File.write.
		this.file.write( this.descriptor, bytes, 0, bytes.length );
	}	

	/**
	 * Записывает целое число в файл
	 * @param value - запиываемое число
	 */
	public final void writeInt( int value ) throws Throwable {
		// Numbers are written as decimal text in UTF-8, not as binary.
		this.writeBytes( Integer.toString( value ).getBytes( "UTF-8" ) );
	}

	/**
	 * Записывает дробное число в файл
	 * @param value - запиываемое число
	 */
	public final void writeDouble( double value ) throws Throwable {
		this.writeBytes( Double.toString( value ).getBytes( "UTF-8" ) );
	}
	
	/**
	 * Записывает текст в файл
	 * @param text  - текст, который записывается
	 */
	public final void writeString( String text ) throws Throwable {
		this.writeBytes( text.getBytes( "UTF-8" ) );
	}
	
	/**
	 * Записывает значение "true" или "false" в файл
	 * @param value - значение, которое записывается
	 */
	public final void writeBoolean( boolean value ) throws Throwable {
		// Booleans are written as the digit 1 or 0, not as words.
		if( value ) {
			this.writeInt( 1 );
		} else {
			this.writeInt( 0 );
		}
	}
}

/*
 * Stand-in for the Siemens phone file API (com.siemens.mp.io.File), which no registry serves.
 * Only the members DraleTro calls are here. It writes real files: a name on drive "a:/" is mapped
 * to the folder named by the system property siemens.drive.a (the current folder when unset).
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.FileOutputStream;
import java.util.Hashtable;

public class File {

	private static final Hashtable openFiles = new Hashtable();
	private static int lastDescriptor = 0;

	public File() {
	}

	/**
	 * Creates (or empties) a file for writing; returns its descriptor.
	 */
	public int open( String fileName ) throws IOException {
		String name = fileName;
		if( name.toLowerCase().startsWith( "a:/" ) ) {
			name = name.substring( 3 );
		}
		// one-argument getProperty: MicroEmulator's class loader maps only that form
		String folder = System.getProperty( "siemens.drive.a" );
		java.io.File file = new java.io.File( folder != null ? folder : ".", name );
		if( file.getParentFile() != null ) {
			file.getParentFile().mkdirs();
		}
		synchronized( openFiles ) {
			openFiles.put( new Integer( ++lastDescriptor ), new FileOutputStream( file ) );
			return lastDescriptor;
		}
	}

	/**
	 * Appends length bytes of buffer from offset to the open file; returns the count.
	 */
	public int write( int descriptor, byte[] buffer, int offset, int length ) throws IOException {
		opened( descriptor ).write( buffer, offset, length );
		return length;
	}

	public int close( int descriptor ) throws IOException {
		opened( descriptor ).close();
		openFiles.remove( new Integer( descriptor ) );
		return 0;
	}

	private static FileOutputStream opened( int descriptor ) throws IOException {
		FileOutputStream file = (FileOutputStream) openFiles.get( new Integer( descriptor ) );
		if( file == null ) {
			throw new IOException( "File descriptor " + descriptor + " is not open" );
		}
		return file;
	}
}

/*
 * Decides where downloaded files go. A lazily created shared instance reads the directory from
 * Indigitall.Setting once, falling back to an indigitall folder on external storage. getNewFile
 * names files inside that folder and creates the folder when storage is mounted.
 */
package com.lanrelor.indigitall.helper;

import android.content.Context;
import android.os.Environment;

import com.lanrelor.indigitall.Indigitall;

import java.io.File;

public class FileHelper {

	private static FileHelper instance;

	private String dir;

	public static FileHelper getInstance( Context ctx ) {
		if ( instance == null )
			instance = new FileHelper( ctx );
		return instance;
	}

	public FileHelper( Context ctx ){
		dir = Indigitall.Setting.getInstance(ctx).getDirectory();
		if (dir == null || dir.equals("")) {
			dir = new File(Environment.getExternalStorageDirectory(), "indigitall").getAbsolutePath();
		}
	}

	/**
	 * Returns null when external storage isn't mounted, and getNewFile then yields a bare relative
	 * name.
	 */
	private File getDirectory() {
		File dir = null;
		boolean canWriteInExternalStorage = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
		if ( !canWriteInExternalStorage ) {
			dir = null;
		} else {
			dir = new File( this.dir );
			if ( !dir.exists() ) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	public File getNewFile( String name ) {
		File file = new File( getDirectory(), name );
		return file;
	}
}

/*
 * Deletes files or whole directory trees depth-first, and sums the sizes of the plain files in an
 * array.
 */
package ru.pelraro.webimage;

import java.io.File;

public class FileUtils {

	/**
	 * delete file or directory
	 * @param file or directory
	 * @return true if success
	 */
	public static boolean delete(File file) { 
		if (file.isDirectory()) { 
			// Children are removed first because a directory can only be deleted once it is empty;
			// the first failure stops the walk and returns false.
			for (File f : file.listFiles()) {
				if (f.isDirectory()) { 
					if (!delete(f))  { 
						return false; 
					} 
				} else { 
					if (!f.delete()) { 
						return false; 
					} 
				} 
			} 
			return file.delete(); 
		} 
		return file.delete(); 
	} 	
	
	public static long getFilesSize(File[] files) {        
	    long sz = 0; 	    
	    if (files != null) {
	    	for (File f : files) { 
	    		if (!f.isDirectory()) { 
			    	sz += f.length(); 
			    } 
		    }     
	    }
	    return sz;
	}	
	
}

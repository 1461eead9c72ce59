/*
 * Deletes a file or a whole directory tree given as a path string. DeleteFolder is the entry
 * point: it returns false for a missing path, passes a file to deleteFile and passes a directory
 * to deleteDirectory. deleteDirectory removes the contents depth-first and then removes the folder
 * itself.
 */
package com.lanlazo.studio.qdm;

import java.io.File;

public class DeleteFiles {
	private boolean deleteDirectory(String dirPath) {
		if(!dirPath.endsWith(File.separator)){
			dirPath = dirPath + File.separator;
		}
		//1、判断文件是否存在
		File dirFile = new File(dirPath);
		if(!dirFile.exists() || !dirFile.isDirectory()){
			return false; 
		}
		boolean flag = true;
		//2、删除当前目录下所有文件和文件夹
		File[] files = dirFile.listFiles();
		// The loop stops at the first entry that fails, which leaves the remaining entries and the
		// folder in place, and the method returns false.
		for(int i=0; i<files.length; i++){
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if(!flag) break;
			}else {
			    flag = deleteDirectory(files[i].getAbsolutePath());  //重新返回deleteDirectory方法，并递归
			    if(!flag) break;
			}
		}
		if(!flag) return false;
		
		//3、删除指定文件夹
		 /* The directory is now empty so delete it */
		if(dirFile.delete()){ 
			return true;
		}else{
			return false;
		}  
	}

	private boolean deleteFile(String filePath) {
		boolean flag = false;
		//判斷文件是否存在，如果存在就删除
		File file = new File(filePath);
		if(file.isFile()&&file.exists()){
			file.delete();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns true only when the file, or every entry of the tree and the folder, was removed.
	 */
	public boolean DeleteFolder(String sPath) {
		boolean flag = false; 
         File file = new File(sPath); 
         // 判断目录或文件是否存在
         if (!file.exists()) {  // 不存在返回 false
             return flag;
         } else {
             // 判断是否为文件
             if (file.isFile()) {  // 为文件时调用删除文件方法             
                 return deleteFile(sPath);
             } else {  // 为目录时调用删除目录方法
           return deleteDirectory(sPath);
         }
     }
}
}

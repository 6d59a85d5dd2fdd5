package com.IXTATIX.OLA.Common;

import java.io.File;

/**
 * 文件工具类
 */
public class OLAFile
	{
	/**
	 * 删除目录中超过指定天数未修改的文件
	 * 
	 * @param dir
	 *  目录
	 * @param nameSuffix
	 *  文件名后缀 ""为全部文件
	 * @param amount
	 *  天数
	 * @param type
	 *  计量单位 1为天
	 */
	public static void DeleteFileWhichconformTheDifTime(String dir,
			String nameSuffix, int amount, int type)
		{
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		long limit = System.currentTimeMillis() - amount * 24L * 3600 * 1000;
		for (File file : files)
			{
			if (file.isFile() && file.getName().endsWith(nameSuffix)
					&& file.lastModified() < limit)
				file.delete();
			}
		}

	// 删除文件
	public boolean deleteFileByPath(String path)
		{
		File file = new File(path);
		return file.isFile() && file.delete();
		}
	}

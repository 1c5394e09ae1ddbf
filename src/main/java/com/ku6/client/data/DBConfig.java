/*
 * Names the columns of the two tables built in DB, so schema creation, ContentValues keys and
 * cursor lookups all use the same strings.
 */
package com.ku6.client.data;

public class DBConfig {
	
	/**
	 * Columns of the download list table: autoincrement row id, download URL and an integer type.
	 */
	public static final class DownloadColumns {
	   public static final String _ID      	= "id";
       public static final String URL      	= "url";
       public static final String TYPE    	= "type";
    }
	
	/**
	 * ID and DownloadColumns._ID are both "id".
	 */
	public static final class VideoColumns {
		   /**
		    * Autoincrement primary key used by the lookups and deletes by id in DBOperator; VID is
		    * a separate text column that is not declared unique.
		    */
		   public static final String ID      		= "id";
	       public static final String TITLE      	= "title";
	       public static final String DESC    		= "desc";
	       public static final String UPLOADED    	= "uploaded";
	       public static final String URL			= "url";
	       public static final String FILEPATH		= "filepath";
	       public static final String PICPATH		= "picpath";
	       public static final String CREATETIME	= "createtime";
	       public static final String DURATION		= "duration";
	       public static final String VID			= "vid";
	       public static final String UID			= "uid";
	       public static final String ISPRIVATE		= "isprivate";
	}
}

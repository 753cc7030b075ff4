/*
 * Describes one local file to send as a form upload part. The constructor derives the file name
 * after the last slash, picks a MIME type by looking the extension up in two parallel arrays, and
 * reads the file length once. sendByte is a public counter that getSendScale turns into a
 * percentage of that stored length.
 */
package com.zenvarex.qunawan.util;

import java.io.File;
import java.io.Serializable;

public class FormFile implements Serializable{

	private static final long serialVersionUID = 1L;
	/** 上传的文件 */
	public File file;

	/**
	 * Read once in the constructor through File.length(), which gives 0 for a missing file; later
	 * changes to the file on disk are not picked up.
	 */
	private long fileLength;
	/**
	 * Held as an int, so it cannot count past Integer.MAX_VALUE bytes.
	 */
	public int sendByte;

	/**
	 * Index i here pairs with index i of contentTypes, so both arrays must keep the same order;
	 * entries are lowercase and matched exactly.
	 */
	private String[] extensionNames = { "ai", "aif", "aifc", "aiff", "asc",
			"au", "avi", "bcpio", "bin", "bmp", "cdf", "class", "cpio", "cpt",
			"csh", "css", "dcr", "dir", "djv", "djvu", "dll", "dms", "doc",
			"dvi", "dxr", "eps", "etx", "exe", "ez", "gif", "gtar", "hdf",
			"hqx", "htm", "html", "ice", "ief", "iges", "igs", "jpe", "jpeg",
			"jpg", "js", "kar", "latex", "lha", "lzh", "m3u", "man", "me",
			"mesh", "mid", "midi", "mif", "mov", "movie", "mp2", "mp3", "mpe",
			"mpeg", "mpg", "mpga", "ms", "msh", "mxu", "nc", "oda", "pbm",
			"pdb", "pdf", "pgm", "pgn", "png", "pnm", "ppm", "ppt", "ps",
			"qt", "ra", "ram", "ras", "rgb", "rm", "roff", "rpm", "rtf",
			"rtx", "sgm", "sgml", "sh", "shar", "silo", "sit", "skd", "skm",
			"skp", "skt", "smi", "smil", "snd", "so", "spl", "src", "sv4cpio",
			"sv4crc", "swf", "t", "tar", "tcl", "tex", "texi", "texinfo",
			"tif", "tiff", "tr", "tsv", "txt", "ustar", "vcd", "vrml", "wav",
			"wbmp", "wbxml", "wml", "wmlc", "wmls", "wmlsc", "wrl", "xbm",
			"xht", "xhtml", "xls", "xml", "xpm", "xsl", "xwd", "xyz", "zip",
			"amr" };

	private String[] contentTypes = { "application/postscript",
			"audio/x-aiff", "audio/x-aiff", "audio/x-aiff", "text/plain",
			"audio/basic", "video/x-msvideo", "application/x-bcpio",
			"application/octet-stream", "image/bmp", "application/x-netcdf",
			"application/octet-stream", "application/x-cpio",
			"application/mac-compactpro", "application/x-csh", "text/css",
			"application/x-director", "application/x-director",
			"image/vnd.djvu", "image/vnd.djvu", "application/octet-stream",
			"application/octet-stream", "application/msword",
			"application/x-dvi", "application/x-director",
			"application/postscript", "text/x-setext",
			"application/octet-stream", "application/andrew-inset",
			"image/gif", "application/x-gtar", "application/x-hdf",
			"application/mac-binhex40", "text/html", "text/html",
			"x-conference/x-cooltalk", "image/ief", "model/iges",
			"model/iges", "image/jpeg", "image/jpeg", "image/jpeg",
			"application/x-javascript", "audio/midi", "application/x-latex",
			"application/octet-stream", "application/octet-stream",
			"audio/x-mpegurl", "application/x-troff-man",
			"application/x-troff-me", "model/mesh", "audio/midi",
			"audio/midi", "application/vnd.mif", "video/quicktime",
			"video/x-sgi-movie", "audio/mpeg", "audio/mpeg", "video/mpeg",
			"video/mpeg", "video/mpeg", "audio/mpeg", "application/x-troff-ms",
			"model/mesh", "video/vnd.mpegurl", "application/x-netcdf",
			"application/oda", "image/x-portable-bitmap", "chemical/x-pdb",
			"application/pdf", "image/x-portable-graymap",
			"application/x-chess-pgn", "image/png",
			"image/x-portable-anymap", "image/x-portable-pixmap",
			"application/vnd.ms-powerpoint", "application/postscript",
			"video/quicktime", "audio/x-realaudio", "audio/x-pn-realaudio",
			"image/x-cmu-raster", "image/x-rgb", "audio/x-pn-realaudio",
			"application/x-troff", "audio/x-pn-realaudio-plugin", "text/rtf",
			"text/richtext", "text/sgml", "text/sgml", "application/x-sh",
			"application/x-shar", "model/mesh", "application/x-stuffit",
			"application/x-koan", "application/x-koan", "application/x-koan",
			"application/x-koan", "application/smil", "application/smil",
			"audio/basic", "application/octet-stream",
			"application/x-futuresplash", "application/x-wais-source",
			"application/x-sv4cpio", "application/x-sv4crc",
			"application/x-shockwave-flash", "application/x-troff",
			"application/x-tar", "application/x-tcl", "application/x-tex",
			"application/x-texinfo", "application/x-texinfo", "image/tiff",
			"image/tiff", "application/x-troff",
			"text/tab-separated-values", "text/plain", "application/x-ustar",
			"application/x-cdlink", "model/vrml", "audio/x-wav",
			"image/vnd.wap.wbmp", "application/vnd.wap.wbxml", "text/vnd.wap.wml",
			"application/vnd.wap.wmlc", "text/vnd.wap.wmlscript",
			"application/vnd.wap.wmlscriptc", "model/vrml", "image/x-xbitmap",
			"application/xhtml+xml", "application/xhtml+xml",
			"application/vnd.ms-excel", "text/xml", "image/x-xpixmap",
			"text/xml", "image/x-xwindowdump", "chemical/x-xyz",
			"application/zip", "audio/amr" };
	/** 文件内容类型 */
	public String contentType;
	/** post表单上指定的文件名 */
	public String formName;
	/** 发送文件的名称 */
	public String fileName;
	/**
	 * 文件完整路径
	 */
	public String fileFullName;

	/**
	 * 创建一个FormFile用来保存上传的文件
	 * 
	 * @param fileFullName
	 *            文件完整路径
	 * @param formName
	 *            表单中的名称
	 */
	public FormFile(String fileFullName, String formName) {
		this.fileFullName = fileFullName;
		// lastIndexOf gives -1 when there is no slash, so the +1 makes the whole string the name;
		// "/sdcard/a.jpg" yields "a.jpg".
		this.fileName = fileFullName.substring(fileFullName
				.lastIndexOf("/") + 1);
		this.formName = formName;
		this.file = new File(fileFullName);
		// Must follow the fileFullName assignment, because getContentType reads that field; the
		// lookup arrays are already set by their field initializers.
		this.contentType = getContentType();
		fileLength = file.length();
	}

	public long getFileLength() {
		return fileLength;
	}

	public int getSendScale() {
		// Multiplying by 100L widens to long before dividing, so large byte counts don't overflow
		// int; sendByte 512,000 of 2,048,000 gives 25. A zero fileLength makes this throw
		// ArithmeticException.
		return (int) (sendByte * 100L / fileLength);
	}

	/**
	 * 根据文件扩展名获得类型，未知时为application/zip
	 * 
	 * @return 内容类型
	 */
	private String getContentType() {
		String type = "application/zip";
		// The extension is the text after the last dot of the full path, compared
		// case-sensitively: "pic.JPG" gives "JPG", which misses "jpg" and falls back to
		// application/zip, and "a.tar.gz" gives "gz", which is also unlisted.
		String endFix = fileFullName.substring(fileFullName
				.lastIndexOf(".") + 1);
		int len = extensionNames.length;
		for (int i = 0; i < len; i++) {
			// The break keeps the first matching index, so a later duplicate extension would never
			// be reached.
			if (extensionNames[i].equals(endFix)) {
				type = contentTypes[i];
				break;
			}
		}
		return type;
	}
}

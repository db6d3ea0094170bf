/*
 * Carries one submitted request parameter as raw bytes. The four-argument constructor flags it as
 * a file and also records the file name and path.
 */
package evreren.common;

public class RequestParam {

	 byte[] value=null;
	 private boolean isFile=false;
	 private String fileName=null;
	 private String filePath=null;
	 private String name=null;	

	 public RequestParam(String name,byte[] value)
	 {
		 super();
		 this.isFile=false;
		 this.name=name;
		 this.value=value;
	 }
	 
	 public RequestParam(String name,byte[] value,String fileName,String filePath)
	 {
		 super();
		 this.isFile=true;
		 this.name=name;
		 this.value=value;
		 this.fileName=fileName;
		 this.filePath=filePath;
	 }

	public String getName() {
		return name;
	}
	
	public boolean isFile() {
		return isFile;
	}	


	public String getFileName() {
		return fileName;
	}


	public String getFilePath() {
		return filePath;
	}


	/**
	 * Decodes with the platform default charset. value must be non-null here, and it is null after
	 * clear.
	 */
	public String getValue() {
		return (new String(value));
	}
	
	public byte[] getValueAsBytes() {
		return value;
	}
	
	public void clear()
	{
		name = null;
		value = null;
		isFile = false;
		fileName = null;
		filePath = null;
	}
	
}

/*
 * Contract for a request that gathers named string values and named files, then exposes each set
 * as a map.
 */
package cn.com.calrezo.patient.yanhuatalk.tools;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
	void addStringUpload( String name, String contents );

	Map<String, String> getStringUploads();
	
	void addFileUpload( String param, File file );
	
	Map<String, File> getFileUploads();
}

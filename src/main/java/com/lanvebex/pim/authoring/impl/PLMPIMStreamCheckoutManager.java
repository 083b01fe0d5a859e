/*
 * Finds which stored stream file of an object can be checked out and reports whether it may be
 * edited, then turns that into checkout details. getCheckOutInfo calls isEditable and reads the
 * isEditable, fileFormat and fileName entries from its JSON response. It builds a
 * BusinessObjectProxy from the object id, format and file name, and appends the proxy's id,
 * format, file name and store to its own result. Both methods query through the context taken from
 * the user context at construction. Both report failures as an "error" entry in the result instead
 * of throwing.
 */
package com.lanvebex.pim.authoring.impl;

import static com.lanvebex.pim.authoring.impl.PLMPIMConsts.SELECT_FILE_FORMAT;
import static com.lanvebex.pim.authoring.impl.PLMPIMConsts.SELECT_FILE_NAME;
import static com.lanvebex.pim.authoring.impl.PLMPIMConsts.SELECT_FORMAT_HASFILE;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.pim.authoring.itf.PLMIPIMStreamCheckoutManager;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.Iterator;

import matrix.db.BusinessObjectProxy;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class PLMPIMStreamCheckoutManager implements PLMIPIMStreamCheckoutManager{

	private static final XLogger _xLogger 	= XLoggerFactory.getXLogger(PLMPIMStreamCheckoutManager.class);
	/**
	 * Package-private and set only in the constructor; every query in isEditable runs through this
	 * context.
	 */
	Context _context 						= null;
	
	public PLMPIMStreamCheckoutManager(DMUUserContext userContext){
		_context = userContext.get();
	}
	
/**
 * The result carries either proxy fields (specID, format, fileName, store) or an "error" entry,
 * plus any error copied from isEditable. A proxy is built only when isEditable supplied both a
 * format and a file name.
 */
@Override
    public DMUResult getCheckOutInfo(String requestedObjectId) {

        DMUResult responseObject = new DMUResult();
        // Defaults to false when isEditable's response has no isEditable key; its value is read
        // below but not added to this result.
        Boolean isEditable = false;
        String fileFormat = null;
        String fileName = null;


        try {
        	JsonObject repStreamResponseContent = isEditable(requestedObjectId).getResponse();
            // An error from isEditable is copied across and the file fields stay null. The proxy
            // is then skipped, and the "empty format or filename" error is logged.
            if(repStreamResponseContent.get("error") instanceof JsonString) {
                	responseObject.append("error", repStreamResponseContent.getString("error"));
            }else {
                isEditable = repStreamResponseContent.containsKey("isEditable") ? repStreamResponseContent.getBoolean("isEditable")  : isEditable;
                // A missing or non-string entry becomes null instead of throwing, so a half-filled
                // response skips the proxy instead of failing.
                fileFormat = repStreamResponseContent.get("fileFormat") instanceof JsonString ? repStreamResponseContent.getString("fileFormat")  : null;
                fileName = repStreamResponseContent.get("fileName") instanceof JsonString ? repStreamResponseContent.getString("fileName")  : null;            	
            }
			BusinessObjectProxy bopObj = null;
			
			if(fileFormat !=null && fileName!=null) {
				_xLogger.debug("Reading JSON for object {}" + requestedObjectId + " from file {}..." +fileName+"."+fileFormat);
				bopObj = new BusinessObjectProxy(requestedObjectId, fileFormat, fileName, false, false);
			}
			else {
				_xLogger.error("Repref has empty format or filename, format : "+fileFormat+" filename : "+fileName);
			}
            
            if (bopObj != null){

				_xLogger.debug(" BusinessObjectProxy.toString : " + bopObj.toString());
				// Each proxy field is appended only when it is non-null, so callers must handle
				// any of these keys being absent.
				if (bopObj.getOID() != null) {

					responseObject.append("specID", bopObj.getOID());
				}
				if (bopObj.getFormat() != null) {

					
					responseObject.append("format", bopObj.getFormat());
				}
				if (bopObj.getFileName() != null) {

					responseObject.append("fileName", bopObj.getFileName());
				}
				if (bopObj.getStore() != null) {

					responseObject.append("store", bopObj.getStore());
				}

			} else {

				_xLogger.error("Create BusinessObjectProxy from file failed");

			}

        } catch (Exception e) {

            // Any exception, including one from the proxy constructor, is reduced to its toString
            // in the "error" entry, so the method always returns normally.
            _xLogger.error(" Get checkout ticket failure in : " + e.toString());
            responseObject.append("error", e.toString());
        }
        return responseObject;

    }

/**
 * Queries the object's has-file, file-name and file-format selects and chooses a stream file by
 * name. A name containing "WebFormat" is read-only; otherwise a name containing
 * "WebIsrScenarioContent" is editable. The result always has isEditable, and has fileFormat and
 * fileName only when a file and its matching format were found.
 */
@Override
public DMUResult isEditable(String requestedObjectId) {
	DMUResult responseObject 	= new DMUResult();
	Boolean repStreamIsEditable = false;
	String repStreamFileFormat 	= null;
	String repStreamFileName 	= null;	
	// Starting with empty lists lets a null id, or an object without these select keys, flow
	// through the selection loops without matching anything.
	StringList fileFormatList 	= new StringList();
	StringList fileNameList 	= new StringList();
	// Stays -1 unless a matching file name is found; the format lookup below depends on it.
	int fileNameIndex			=-1;	
	_xLogger.debug("isEditable");
    try {
        // A null id skips the query entirely, so the result is just isEditable false with no file
        // fields and no error.
        if (requestedObjectId != null) {
        	QueryParams rsiRepQueryParams = QueryParams.getParams();
        	rsiRepQueryParams.setIds(StringList.create(requestedObjectId));
        	rsiRepQueryParams.setSelectStatements(
        			StringList.create(SELECT_FORMAT_HASFILE, SELECT_FILE_FORMAT, SELECT_FILE_NAME));
            
        	// Try-with-resources closes the query iterator even when one of the MatrixExceptions
        	// below is thrown out of the loop.
        	try (QueryIterator rsiRepObj = rsiRepQueryParams.exec(_context)) {
            Iterator<BusinessObjectWithSelect> objectIterator = rsiRepObj.iterator();
            while (objectIterator.hasNext()) {
                BusinessObjectWithSelect rsi_objBOWS = objectIterator.next();
                if (rsi_objBOWS != null) {
                	if(rsi_objBOWS.getSelectKeys().contains(SELECT_FORMAT_HASFILE)){
	                	StringList rsi_rep_HasFileStrList = rsi_objBOWS.getSelectDataList(SELECT_FORMAT_HASFILE);
	                	// The object needs at least one "TRUE" has-file value; otherwise the
	                	// exception jumps to the outer catch and leaves no file chosen.
	                	if (!rsi_rep_HasFileStrList.contains("TRUE")){
	                		throw new MatrixException("Simulation has no specification data");
	                	}
		                    // A missing select key leaves the list from before unchanged, which is
		                    // empty unless an earlier object in the iteration set it.
		                    if (rsi_objBOWS.getSelectKeys().contains(SELECT_FILE_NAME)) {
		                    	fileNameList = rsi_objBOWS.getSelectDataList(SELECT_FILE_NAME);
		                    }
		                    if (rsi_objBOWS.getSelectKeys().contains(SELECT_FILE_FORMAT)) {
		                    	fileFormatList = rsi_objBOWS.getSelectDataList(SELECT_FILE_FORMAT);
		                    } 
		                    
		                    _xLogger.debug("Rep has files named :"+String.join(",", fileNameList));       
		                    if (fileNameList == null) {
		                    	throw new MatrixException("Simulation has no specification data");
		                    }
		                    
		                    // With two or more files, the names are not checked here, and a set
		                    // with no web stream simply leaves no file chosen.
		                    if (fileNameList.size() == 1) {
		                    	// a single file that is neither web stream means pre-web data
		    					if (!fileNameList.get(0).contains("WebFormat") )
		    						if (!fileNameList.get(0).contains("WebIsrScenarioContent") )
		    							throw new MatrixException("Simulation is legacy data and not web compatible");
		                   }	                    
                	}                    
                }
            }
        	}
        }
            
            // the native WebFormat stream is preferred and read-only; otherwise the web scenario stream is used and editable
            Iterator<String> repFileIterator = fileNameList.iterator();
            // The loop does not stop at a match, so if several names contain "WebFormat" the last
            // one wins. indexOf returns the first position of that exact name.
            while (repFileIterator.hasNext()) {            	
                String nextString = repFileIterator.next();
                if (nextString.contains("WebFormat")) {
                	repStreamFileName = nextString;
                	fileNameIndex=fileNameList.indexOf(nextString);
                	repStreamIsEditable = false;
                	_xLogger.debug("Checking out native secondary stream file :" + repStreamFileName);
                }
            }
            // The editable stream is looked for only when no WebFormat file was found. For
            // example, with names [x.WebIsrScenarioContent, y.WebFormat], y at index 1 is chosen
            // and isEditable stays false.
            if( repStreamFileName == null && fileNameIndex==-1) {
            	 repFileIterator = fileNameList.iterator();
                 while (repFileIterator.hasNext()) {            	
                     String nextString = repFileIterator.next();
                     if (nextString.contains("WebIsrScenarioContent")) {
                     	repStreamFileName = nextString;
                     	fileNameIndex=fileNameList.indexOf(nextString);
                     	repStreamIsEditable = true;
                     	_xLogger.debug("Checking out web stream file :" + repStreamFileName);
                     }
                 }
            	
            }
            if(fileFormatList != null) {            	
            	_xLogger.debug("Rep has formats :"+String.join(",", fileFormatList));
            	// The format is taken from the same position as the chosen name, so this treats
            	// the two lists as parallel. With formats [f1, f2] and index 1, the format is f2;
            	// an out-of-range index leaves it null.
            	if (fileNameIndex >-1 && fileFormatList.size() > fileNameIndex)
            	repStreamFileFormat = fileFormatList.get(fileNameIndex);	
            	
            }
    } catch (Exception e) {
        _xLogger.error("Check isEditable failure in : " + e.toString());
        responseObject.append("error", e.toString());
    }
    // isEditable is added even after an error; in that case it is false, because every exception
    // is thrown before a file is chosen.
    JsonObjectBuilder jsonResponse 	= Json.createObjectBuilder();
	jsonResponse.add("isEditable", repStreamIsEditable ? JsonValue.TRUE : JsonValue.FALSE);
	responseObject.append(jsonResponse.build());
	// Only set values are added, and getCheckOutInfo treats a missing fileFormat or fileName as
	// the signal not to build a proxy.
	if (repStreamFileFormat != null) {
		responseObject.append("fileFormat", repStreamFileFormat);
	}
	
	if (repStreamFileName != null) {
		responseObject.append("fileName", repStreamFileName);
	}	
	return responseObject;

}

}

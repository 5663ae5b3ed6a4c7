/*
 * Connects to an FTP server, lists the root directory and finds the highest directory whose name
 * parses as an integer. It returns that number plus one, zero-padded to six digits, and can also
 * create that directory. main runs this with creation turned on and prints the result. The finally
 * block disconnects on every path, including failed login, listing or directory creation.
 */
package com.evlavel.ant;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;

/**
 * Used to communicate with the version FTP server
 *
 */
public class FTPUtil 
{
	public static void main(String []argv)
	{
		try
		{
			logln("nextVersion: " + getNextVersion(true));
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public static String getNextVersion(boolean createDir) throws IOException
	{
		String nextVersion = null;
		
		FTPClient ftp = new FTPClient();
		try
		{
			ftp.connect("ftp.builds.example");
			if(!ftp.login("versions", "FTP_PASSWORD_PLACEHOLDER"))
				throw new IOException("login failed: " + ftp.getReplyString());
			FTPListParseEngine engine = ftp.initiateListParsing("/");
			int dirNumber = 0;
			int maxValue = 0;
			while (engine.hasNext()) 
			{
			    // Entries are read in pages of 25 until the engine reports no more.
			    FTPFile[] files = engine.getNext(25);  // "page size" you want
			    for(int i = 0; i < files.length; i++)
			    {
			    	if(files[i].isDirectory())
			    	{
			    		try
			    		{
			    			// Names that are not integers throw NumberFormatException and are
			    			// skipped. Negative numbers parse but can never beat the starting
			    			// maximum of 0.
			    			dirNumber = Integer.parseInt(files[i].getName());
			    			if(dirNumber > maxValue)
			    				maxValue = dirNumber;
			    		}
			    		catch(NumberFormatException ne){}
			    	}
			    }
			}
		
			// If no directory was found, or only "0", maxValue stays 0 and this counts as no
			// version.
			if(maxValue > 0)
			{
				// For example, a maximum of 41 gives "42", which is padded to "000042". Values of
				// six or more digits are left unpadded.
				nextVersion = "" + (maxValue + 1);
				while(nextVersion.length() < 6)
					nextVersion = "0" + nextVersion;

				if(createDir && !ftp.makeDirectory("/" + nextVersion))
					throw new IOException("could not create directory /" + nextVersion + ": " + ftp.getReplyString());
			}
			else
				throw new IOException("no numbered version directory found");
		}
		finally
		{
			ftp.disconnect();
		}
		
		return nextVersion;
	}
	
	private static void logln(String msg)
	{
		System.out.println("[GetUploadVersion] " + msg);
	}

}
